/*
 * Hosts the photo editor screen and hands each lifecycle step, the back key, new intents and
 * effect-product events to one controller picked at creation from the intent's entry type. The
 * controller gets the activity before its own onCreate runs, and the activity joins the event bus
 * only after that, so bus events reach a controller that has already been set up.
 */
package us.renbenix.androidsdk.pgedit;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.camera360.shop.event.EffectProductChangeEvent;
import com.renbenix.lib.ApiHelper;
import com.renbenix.lib.eventbus.PGEventBus;

import us.renbenix.androidsdk.pgedit.controller.PGEditCamera360Controller;
import us.renbenix.androidsdk.pgedit.controller.PGEditCamera360PreviewController;
import us.renbenix.androidsdk.pgedit.controller.PGEditController;
import us.renbenix.androidsdk.pgedit.controller.PGEditFaceController;

public class PGEditActivity extends FragmentActivity {
    private PGEditController mPGEditController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PGEditTools.getLayout(getApplicationContext(), PGEditConstants.MAIN_LAYOUT));
        ImageLoader.getInstance().clearMemoryCache();
        // A missing extra falls back to the normal entry, and any value other than 1, 2 or 3 also
        // lands in the final else and gets the base controller.
        final int entryType = getIntent().getIntExtra(PGEditConstants.ENTRY_TYPE, PGEditConstants.ENTRY_TYPE_FOR_NORMAL);
        if (entryType == PGEditConstants.ENTRY_TYPE_FOR_CAMERA360) {
            mPGEditController = new PGEditCamera360Controller();
        } else if (entryType == PGEditConstants.ENTRY_TYPE_FOR_PREVIEW) {
            mPGEditController = new PGEditCamera360PreviewController();
        } else if (entryType == PGEditConstants.ENTRY_TYPE_FOR_FACE) {
            mPGEditController = new PGEditFaceController();
        } else {
            mPGEditController = new PGEditController();
        }
        // Order matters here: the controller receives the activity first, then its onCreate is
        // called.
        mPGEditController.setActivity(this);
        mPGEditController.onCreate();
        PGEventBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before the controller's onDestroy stops bus events from reaching a
        // controller that is being torn down.
        PGEventBus.getInstance().unregister(this);
        mPGEditController.onDestroy();
    }

    public void onEvent(EffectProductChangeEvent event) {
        mPGEditController.effectProductChangeEvent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default back handling is skipped and the controller
        // alone decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPGEditController.keyBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String selEffect = intent.getStringExtra(PGEditConstants.EFFECT_TYPE_KEY);
        // Only intents carrying an effect type, such as the clear-top intent from
        // PGEditApi.startEditFromShop, switch the shown effect; other new intents are ignored.
        if (selEffect != null) {
            mPGEditController.showEffectFromShop(selEffect);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPGEditController.onPause();
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            // The keep-screen-on flag is cleared while the editor is hidden, and the low-profile
            // system UI is set again on each resume.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @TargetApi(14)
    @Override
    protected void onResume() {
        super.onResume();
        mPGEditController.onResume();
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
