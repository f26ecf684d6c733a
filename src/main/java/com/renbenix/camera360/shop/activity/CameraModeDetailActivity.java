/*
 * Shows the detail screen of one shop product and lets the user use it. onCreate looks the product
 * up in CameraShopModel by the "name_product_id" extra and finishes at once if none is found.
 * Otherwise it fills in the name, description and image banner, and the use button's action
 * depends on the product type. For one product guid, the loaded images are scanned for embedded
 * audio, which is saved as an .mp3 beside the cached image and played through a MediaPlayer
 * guarded by a lock. An install listener and a destroy receiver are registered in onCreate and
 * released in onDestroy, and leaving via back returns the product guid as the result.
 */
package com.renbenix.camera360.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.camera360.ActivityDestroyReceiver;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adv.interaction.InteractionFactory;
import com.renbenix.camera360.camera.model.plugin.CameraPluginManager;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.adapter.DetailPicAdapter;
import com.renbenix.camera360.shop.model.CameraShopModel;
import com.renbenix.camera360.shop.model.IShopModel;
import com.renbenix.camera360.shop.model.entity.ProductCategoryV2;
import com.renbenix.camera360.shop.view.BannerView;
import com.renbenix.camera360.sony.SonyGuideActivity;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.renbenix.richpicture.AudioInfo;
import org.renbenix.richpicture.RichPictureInterface;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraMainActivity;

public class CameraModeDetailActivity extends Activity {
    /**
     * Request code for the guide activity; onActivityResult acts only on this code combined with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_SONY_GUIDE = 1000;
    //导航返回条目对应控件
    private View mBackButton;
    //详情条目对应控件
    //=============================================================
    //详情图控件
    private BannerView mDetailPicView;
    //详情图adapter
    private DetailPicAdapter mDetailPicAdapter;

    /**
     * Kept in a field so that onDestroy can unregister the same instance it registered.
     */
    private IShopModel.IShopOperationCallback mInstallCallback;

    //详情界面启用按钮
    private Button mUseButton;
    //详情 名称
    private TextView mNameText;
    //详情 描述
    private TextView mSummaryText;
    //点击描述触发的显示window
    private PopupWindow mPopupWindow;
    //对应的产品数据
    private ProductCategoryV2 mProduct;

    //=============================================================
    //交互处理
    private InteractionFactory mInteractionFactory;
    //是否是短图（宽高比大于1.1）
    private boolean mShortPicFlag;

    //audio player
    private ImageView mPlaySoundBtn;
    private AnimationDrawable mAnimDrawable;
    /**
     * Maps a banner position to the .mp3 path extracted from that image. It is filled as images
     * finish loading, so a position has no entry until its image loads, or ever if the image
     * carries no audio.
     */
    private SparseArray<String> mSoundMap = new SparseArray<String>();
    private MediaPlayer mPlayer = null;
    /**
     * Empty array used only as a monitor around creating and releasing mPlayer.
     */
    private final byte[] mMp3Lock = new byte[0]; // 播放Mp3对象锁

    /**
     * Set just before playback starts and cleared when it stops; page changes, the sound button
     * and onPause read it to decide whether to stop.
     */
    private boolean mIsPlaying = false;
    // 退出界面动作接受广播
    private ActivityDestroyReceiver mActivityDestroyReceiver;

    /**
     * Must run after setContentView, otherwise every lookup returns null.
     */
    private void findViews() {
        mBackButton = findViewById(R.id.title_back_btn);
        mDetailPicView = (BannerView) findViewById(R.id.detail_gallery);
        mUseButton = (Button) findViewById(R.id.detail_use_btn);
        mNameText = (TextView) findViewById(R.id.camera_detail_name);
        mSummaryText = (TextView) findViewById(R.id.camera_detail_summary);
        mPlaySoundBtn = (ImageView) findViewById(R.id.btn_play_sound);
    }

    /**
     * Needs mProduct and the views from findViews; onCreate calls it only after the product lookup
     * succeeded.
     */
    private void initViews() {
        //标题
        final TextView title = (TextView) findViewById(R.id.title_text_title);
        title.setText(R.string.camera_mode_details);
        mDetailPicView.setBackgroundColor(0xffe8e8e8);

        mDetailPicView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Swiping to another image stops the sound of the previous one.
                if (mIsPlaying) {
                    stopMp3();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mNameText.setText(mProduct.name);
        mSummaryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailPopupWindow();
            }
        });

        mSummaryText.setText(mProduct.detail);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackResult();
                finish();
            }
        });

        mDetailPicAdapter = new DetailPicAdapter(1);
        // Width and height are 0 until the first layout, so the images are added from a layout
        // listener. The listener removes itself so the images are added only once.
        mDetailPicView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = mDetailPicView.getWidth();
                int h = mDetailPicView.getHeight();
                // Uses float division: a 720 × 600 banner gives 1.2 > 1.1, so the flag is true. A
                // height of 0 gives Infinity (true), or NaN (false) when the width is 0 too.
                mShortPicFlag = (float) w / h > 1.1f ? true : false;
                //短图
                if (mShortPicFlag) {
                    mDetailPicAdapter.addAll(mProduct.imageList);
                    mDetailPicView.updateIndicator();
                } else {
                    mDetailPicAdapter.addAll(mProduct.imageList);
                    mDetailPicView.updateIndicator();
                }
                mDetailPicView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });
        mDetailPicView.setAdapter(mDetailPicAdapter);
        //相机使用按钮
        mUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product type picks the action; types other than these two do nothing.
                if ("APP".equals(mProduct.type)) {
                    // Store statistics are written to static fields before the link is handed to
                    // the interaction created for it.
                    UmengStatistics.Store.mGUid = mProduct.guid;
                    UmengStatistics.Store.mFromStoreWhere = 1;
                    mInteractionFactory.create(mProduct.link).onClick(mProduct.link, 0);
                } else if ("CAMERA".equals(mProduct.type)) {
                    // This guid opens the guide activity for a result instead of the camera; the
                    // return keeps this activity alive so that onActivityResult can start the
                    // camera.
                    if (mProduct.guid.equals("7b3b6b04486f12d95690f533f5253a74")) {
                        Intent startSonyGuideIntent = new Intent(CameraModeDetailActivity.this, SonyGuideActivity.class);
                        startActivityForResult(startSonyGuideIntent,
                                REQUEST_CODE_SONY_GUIDE);
                        return;
                    }
                    /* 跳转到相机开始拍摄界面 */
                    CameraPluginManager.getInstance().clearNewFlagInDB(mProduct.guid);
                    // The new flag is cleared before the camera starts with this guid; this screen
                    // then finishes so that back doesn't return to it.
                    CameraMainActivity.startActivityFromStore(CameraModeDetailActivity.this,mProduct.guid);
                    UmengStatistics.Store.storeModeMoreLayOpen(mProduct.guid);
                    finish();
                }
            }
        });
        // Audio playback is wired only for this product guid; for other products the sound button
        // keeps its layout visibility.
        if(mProduct.guid.equals("bb1b1f0e37114931914b579bdd1bbcf0")){
            mDetailPicAdapter.setListener(new DetailPicAdapter.OnPictureLoadingFinishListener() {
                @Override
                public void onLoadingFinish(int position, String key) {
                    // Runs for each loaded picture: the disc-cached file is read for embedded
                    // audio and only the first entry is used. That entry is written to "<image
                    // name>.mp3" beside the image unless the file already exists, so reloads reuse
                    // it. If saving throws, the position stays unmapped.
                    File file = ImageLoader.getInstance().getDiscCache().get(key);
                    List<AudioInfo> audioInfoList = new RichPictureInterface().getAudioInfosFromFile(file.getAbsolutePath());
                    if(audioInfoList.size() >0) {
                        String audioPath = null;
                        try {
                            audioPath = file.getParent() + File.separator + file.getName() + ".mp3";
                            File audioFile = new File(audioPath);
                            if (!audioFile.exists()) {
                                FileUtils.saveFile(audioInfoList.get(0).getData(), audioPath);
                            }
                            if (mSoundMap != null) {
                                mSoundMap.put(position, audioPath);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mPlaySoundBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSoundMap != null) {
                        // Uses the banner's current page, so the button plays the sound of the
                        // visible image. A page with no path does nothing; otherwise the button
                        // toggles playback.
                        int pos = mDetailPicView.getCurrentItem();
                        String path = mSoundMap.get(pos);
                        if (path != null) {
                            if(mIsPlaying){
                                stopMp3();
                            }else{
                                playMp3(path);
                            }
                        }
                    }
                }
            });
            mPlaySoundBtn.setVisibility(View.VISIBLE);
        }
        mUseButton.setText(R.string.camera_store_use);
    }

    /**
     * Starts the button animation before creating the player; if MediaPlayer.create returns null,
     * stopMp3 resets the icon and nothing plays.
     */
    private void playMp3(String path) {

        mAnimDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.sound_pic_anim);
        mPlaySoundBtn.setImageDrawable(mAnimDrawable);
        mAnimDrawable.start();
        synchronized (mMp3Lock) {
            mPlayer = MediaPlayer.create(this, Uri.fromFile(new File(path)));
            if (mPlayer == null) {
                stopMp3();
                return;
            }
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // mp is mPlayer: a new player is made only once mIsPlaying is false, that is
                    // after the last one was released, and a released player reports nothing.
                    stopMp3();
                    // stopMp3 clears the flag only while isPlaying() is true, which no longer
                    // holds after completion, so the flag is cleared here.
                    mIsPlaying = false;
                }
            });
            try {
                if (mPlayer != null) {
                    mIsPlaying = true;
                    mPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the guid under the same extra key used to start this screen.
     */
    private void setBackResult() {
        Intent data = new Intent();
        data.putExtra("name_product_id", mProduct.guid);
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * 显示名称描述的弹出window
     */
    private void showDetailPopupWindow() {
        // The popup is built once and reused; tapping anywhere in it or on its close button
        // dismisses it.
        if (null == mPopupWindow) {
            View windowView = View.inflate(this, R.layout.layout_camera_detail_window, null);
            windowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
            TextView name = (TextView) windowView.findViewById(R.id.camera_detail_pop_name);
            TextView summary = (TextView) windowView.findViewById(R.id.camera_detail_pop_desc);
            View close = windowView.findViewById(R.id.camera_detail_pop_close);
            name.setText(mProduct.name);
            summary.setText(mProduct.detail);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });

            mPopupWindow = new PopupWindow(windowView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            mPopupWindow.setAnimationStyle(R.style.popup_window_animation);
            // With a background drawable set, the focusable, outside-touchable popup also closes
            // on outside touches and on the back key.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
        }
        mPopupWindow.showAtLocation(mNameText, Gravity.CENTER, 0, 0);
    }

    public static void startActivity(Context context, String productId) {
        Intent intent = new Intent(context, CameraModeDetailActivity.class);
        intent.putExtra("name_product_id", productId);
        context.startActivity(intent);
    }

    /**
     * Uses request code 0; the caller gets RESULT_OK with the guid when the user leaves via back
     * or the title back button.
     */
    public static void startActivityForResult(Activity activity, String productId) {
        Intent intent = new Intent(activity, CameraModeDetailActivity.class);
        intent.putExtra("name_product_id", productId);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Unlike startActivity, this checks for the product first. If the product is missing and the
     * caller is the camera-type store, nothing happens. Any other caller still starts the screen,
     * and its onCreate finishes at once if the lookup fails again.
     */
    public static void startActivityFromBanner(Context context, String productId) {

        if (null != CameraShopModel.getInstance().getProductByKeyV2(productId)) {
            Intent intent = new Intent(context, CameraModeDetailActivity.class);
            intent.putExtra("name_product_id", productId);
            context.startActivity(intent);
        } else {
            GLogger.e("startActivityFromBanner", "can not find the product from guid:" + productId);
            if (context instanceof StoreActivity
                    && ((StoreActivity) context).getStoreType() == StoreActivity.TYPE_CAMERA) {
                return;

            } else {
                Intent intent = new Intent(context, CameraModeDetailActivity.class);
                intent.putExtra("name_product_id", productId);
                context.startActivity(intent);
            }

        }
    }

    /**
     * Requires mAnimDrawable to have been set by playMp3, since it is stopped without a null
     * check; callers guard with mIsPlaying or call it right after playMp3 set it.
     */
    private void stopMp3() {
        // 停止播放动画
        mAnimDrawable.stop();
        mAnimDrawable = null;
        mPlaySoundBtn.setImageResource(R.drawable.sound_pic_play);

        // 停止并释放播放器
        synchronized (mMp3Lock) {
            // The player is released even when not playing, so a finished player doesn't linger;
            // the keep-screen-on flag and mIsPlaying are cleared only if it was still playing.
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    mPlayer.stop();
                    mIsPlaying = false;
                }
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK from the guide, the camera is started with the same guid as its mode and this
        // screen finishes; other results only reach super.
        if (requestCode == REQUEST_CODE_SONY_GUIDE
                && resultCode == RESULT_OK) {
            Intent intent = PgCameraApplication.getStartCameraIntent(this);
            intent.putExtra("bundle_key_mode", "7b3b6b04486f12d95690f533f5253a74");
            this.startActivity(intent);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, which finishes the activity.
        setBackResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra("name_product_id");
        mProduct = CameraShopModel.getInstance().getProductByKeyV2(key);
        // Created before the null check; a missing product finishes the screen before any view or
        // listener is set up.
        mInteractionFactory = new InteractionFactory(this);
        if (mProduct == null) {
            finish();
            return;
        }
        setContentView(R.layout.layout_camera_detail_activity);
        findViews();
        initViews();

        mInstallCallback = new IShopModel.IShopOperationCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onPostExecute(boolean result) {
                if (result) {
                    UmengStatistics.Store.storeModeMoreLayInstall(mProduct.guid);
                }
            }
        };
        // Install results for this guid are counted for statistics while this screen is alive.
        CameraShopModel.getInstance().registListener(mProduct.guid, IShopModel.SHOP_OPERATION.install, mInstallCallback);

        UmengStatistics.Store.storeModeMoreLay();
        UmengStatistics.Store.storeModeMoreLayShow(mProduct.guid);
        //收到广播，finish Activity
        mActivityDestroyReceiver = new ActivityDestroyReceiver();
        // A broadcast delivered through ActivityDestroyReceiver closes this screen.
        mActivityDestroyReceiver.registerCallback(this, new ActivityDestroyReceiver.IActivityDestroyObserver() {
            @Override
            public void onActivityDestroy(Intent intent) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both checks cover an onCreate that finished early and registered nothing.
        if (mActivityDestroyReceiver != null) {
            mActivityDestroyReceiver.unregisterCallback(this);
            mActivityDestroyReceiver = null;
        }
        if (mProduct != null) {
            CameraShopModel.getInstance().unregistListener(mProduct.guid, IShopModel.SHOP_OPERATION.install, mInstallCallback);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground.
        if (mIsPlaying) {
            stopMp3();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
