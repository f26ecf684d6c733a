/*
 * Shows the detail page of one shop effect product, looked up by the id in the intent, and runs
 * its try, install, uninstall and use flows. onCreate registers mTryCallback and mInstallCallback
 * with EffectShopModel and then starts installTry. When the try finishes, the effect strip is
 * built and the picture banner switches from a placeholder adapter to mDetailPicAdapter, whose
 * image list was chosen from the banner's aspect ratio on first layout. Picking an effect either
 * renders a preview of the cached sample picture through PhotoProcesser or loads a pregenerated
 * image by key. Install passes network, app-version and login checks, then an engine-version
 * check, and reports progress and outcome through mInstallCallback.
 */
package com.renbenix.camera360.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.camera360.ActivityDestroyReceiver;
import com.renbenix.camera360.camera.adapter.EffectSelectAdapterAlias;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.OnEffectItemSelectListener;
import com.renbenix.camera360.camera.event.EffectChangeEvent;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.Effect.Type;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.StartLoginPageAdapter;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.photoedit.callback.IPreviewCallback;
import com.renbenix.camera360.photoedit.effect.EffectFactory;
import com.renbenix.camera360.save.processer.PhotoProcesser;
import com.renbenix.camera360.shop.adapter.DetailPicAdapter;
import com.renbenix.camera360.shop.model.EffectShopModel;
import com.renbenix.camera360.shop.model.IShopModel.IShopOperationCallback;
import com.renbenix.camera360.shop.model.IShopModel.SHOP_OPERATION;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.view.BannerView;
import com.renbenix.camera360.shop.view.DetailInstallButton;
import com.renbenix.camera360.shop.view.InstallButton;
import com.renbenix.camera360.shop.view.InstallButton.OnInstallBtnClickListener;
import com.renbenix.camera360.shop.view.LoadingPictureView;
import com.renbenix.camera360.shop.view.ProgressButton;
import com.renbenix.camera360.shop.view.ScrollGallery.onLongPressListener;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.TitleView.OnTitleViewClickListener;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.updateOnline.GlobalUpdateManager;
import com.renbenix.camera360.updateOnline.SimpleUpdateCallBack;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.BaseEvent;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.image.Exif;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import us.renbenix.androidsdk.pgedit.PGEditApi;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraMainActivity;

/**
 * Activity whose fields cache the views assigned in findViews and the state shared by the banner
 * callbacks and the effect strip. Every method after onCreate's early return relies on mProduct
 * being non-null.
 */
public class EffectDetailActivity extends Activity {

    /**
     * Product looked up in EffectShopModel by the intent's product id. Its installation field
     * picks the button, title and price states, and this class writes 3 into it when installing
     * starts and 4 on failure.
     */
    private Product mProduct;

    private TitleView mTitleView;

    private BannerView mDetailPicView;

    private DetailInstallButton mInstallButton;

    private LinearHoriScrollView mHoriScrollEffectsContainer;

    private EffectSelectAdapterAlias mHoriScrollAdapter;

    /**
     * Holds the real detail pictures. It starts empty and is filled on the banner's first global
     * layout, but it is only set on the banner once the try operation finishes.
     */
    private DetailPicAdapter mDetailPicAdapter;

    /**
     * Main-thread handler created in onCreate. Preview results from PhotoProcesser are posted
     * through it before any view is touched.
     */
    private Handler mHandler;

    /**
     * Shows the install percentage from mInstallCallback.onProgress and is reset to 0 when an
     * install fails.
     */
    private ProgressButton mInstallingProgress;

    /**
     * Label that is shown only while the user long-presses the banner to see the original picture.
     */
    private TextView mOriPictureText;

    /**
     * Spinner shown while a preview is being rendered and hidden again by the preview callback.
     */
    private View mEffectProgress;

    /**
     * Finishes this activity when its observer is called. It is created and registered in onCreate
     * and unregistered in onDestroy.
     */
    private ActivityDestroyReceiver mActivityDestroyReceiver;

    // 图片是否较短
    private boolean mShortPicFlag;
    // 结果复用
    private boolean mReuseData = false;

    /**
     * Opens the page for a result with request code 0. The returned intent carries the product id
     * under name_product_id (see setBackResult), and type is read back into mUseType.
     */
    public static void startActivityForResult(Activity activity, String product_id, int type) {
        Intent intent = new Intent(activity, EffectDetailActivity.class);
        intent.putExtra("name_product_id", product_id);
        intent.putExtra("name_effect_use_type", type);
        activity.startActivityForResult(intent, 0);

    }

    /**
     * Opens the page only when EffectShopModel already knows the product, because onCreate would
     * otherwise finish at once. An unknown id opens a refreshed store instead, unless the caller
     * already is a StoreActivity.
     */
    public static void startActivityFromBanner(Context context, String product_id, int type) {
        Product product = EffectShopModel.getInstance().getProductByKey(product_id);
        if (product != null) {
            Intent intent = new Intent(context, EffectDetailActivity.class);
            intent.putExtra("name_product_id", product_id);
            intent.putExtra("name_effect_use_type", type);
            context.startActivity(intent);
        } else {
            GLogger.e("startActivityFromBanner", "can not find the product from productId:" + product_id);
            if (!(context instanceof StoreActivity)) {
                StoreActivity.startRefreshedEffectStore(context, type);
            }
        }
    }

    /**
     * Runs when installTry finishes, whatever success is. It builds the effect strip and replaces
     * the one-item placeholder adapter on the banner with mDetailPicAdapter.
     */
    private IShopOperationCallback mTryCallback = new IShopOperationCallback() {
        @Override
        public void onProgress(int percent) {

        }

        @Override
        public void onPostExecute(boolean success) {
            fillHoriScrollEffects();
            mDetailPicView.setAdapter(mDetailPicAdapter);
        }
    };

    /**
     * On success the button switches to installed and the title's uninstall button appears. On
     * failure the product is marked with installation 4, a toast is shown, and the button,
     * progress and title go back to the uninstalled look.
     */
    private IShopOperationCallback mInstallCallback = new IShopOperationCallback() {

        @Override
        public void onProgress(int percent) {
            mInstallingProgress.setProgress(percent);
        }

        @Override
        public void onPostExecute(boolean success) {
            if (success) {
                mInstallButton.setState(InstallButton.STATE_INSTALLED);
                mTitleView.showRightBtn();
                UmengStatistics.Store.storeEffectMoreLayInstall(mProduct.guid);
            } else {
                mProduct.installation = 4;
                Toast.makeText(EffectDetailActivity.this, R.string.install_failed_tips, Toast.LENGTH_SHORT).show();

                mInstallButton.setState(InstallButton.STATE_UNINSTALLED);
                mInstallingProgress.setProgress(0);
                mTitleView.hideRightBtn();
            }

        }
    };

    /**
     * Tells doUseEffect where the effect is used: 0 and 1 go to the camera, 2 to the editor. It
     * defaults to 0 when the extra is absent.
     */
    private int mUseType;
    private TextView tvPrice = null;

    /**
     * Sets RESULT_OK with the product guid so the caller learns which product changed. It is
     * called on back navigation and after an uninstall.
     */
    private void setBackResult() {
        Intent intent = new Intent();
        intent.putExtra("name_product_id", mProduct.guid);

        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1009 is the request code that checkMemberOnly passes to the login page, so a successful
        // login resumes the install that the member-only check held back.
        if (requestCode == 1009 && resultCode == RESULT_OK) {
            // 注册成功去安装
            doInstall();
        }
    }


    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // receives no data.
        setBackResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengStatistics.Personal.personalRegisterLayShow(2);
        mHandler = new Handler();
        String product_id = getIntent().getStringExtra("name_product_id");
        mUseType = getIntent().getIntExtra("name_effect_use_type", 0);
        mProduct = EffectShopModel.getInstance().getProductByKey(product_id);

        // An unknown product ends the page before any view is inflated. This early return is why
        // onDestroy checks both mProduct and mActivityDestroyReceiver for null.
        if (mProduct == null) {
            finish();
            return;
        }
        setContentView(R.layout.layout_effect_detail_activity);
        findViews();
        initViews();

        // Both listeners are registered before installTry starts, so its completion reaches
        // mTryCallback. onDestroy removes them with the same guid, operation and callback.
        EffectShopModel.getInstance().registListener(mProduct.guid, SHOP_OPERATION.installTry, mTryCallback);
        EffectShopModel.getInstance().registListener(mProduct.guid, SHOP_OPERATION.install, mInstallCallback);

        EffectShopModel.getInstance().installTry(mProduct);
        UmengStatistics.Store.storeEffectLayShow(mProduct.guid);
        mActivityDestroyReceiver = new ActivityDestroyReceiver();
        mActivityDestroyReceiver.registerCallback(this, new ActivityDestroyReceiver.IActivityDestroyObserver() {
            @Override
            public void onActivityDestroy(Intent intent) {
                EffectDetailActivity.this.finish();
            }
        });
    }

    /**
     * Undoes the registrations made in onCreate. The null checks cover the early finish for an
     * unknown product.
     */
    protected void onDestroy() {
        if (mActivityDestroyReceiver != null) {
            mActivityDestroyReceiver.unregisterCallback(this);
            mActivityDestroyReceiver = null;
        }
        if (null != mProduct) {
            EffectShopModel.getInstance().unregistListener(mProduct.guid, SHOP_OPERATION.installTry, mTryCallback);
            EffectShopModel.getInstance().unregistListener(mProduct.guid, SHOP_OPERATION.install, mInstallCallback);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // PhotoProcesser is started and bound while the page is visible, because effect previews
        // in fillHoriScrollEffects are rendered through it. onPause unbinds it.
        PhotoProcesser.getInstance().start(this);
        PhotoProcesser.getInstance().bind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        PhotoProcesser.getInstance().unBind(this);
    }

    /**
     * Must run after setContentView. It assigns every view field used later except tvPrice, which
     * initViews finds.
     */
    private void findViews() {
        mTitleView = (TitleView) findViewById(R.id.shop_detail_title);
        mDetailPicView = (BannerView) findViewById(R.id.detail_gallery);
        mInstallButton = (DetailInstallButton) findViewById(R.id.detail_install_button);
        mHoriScrollEffectsContainer = (LinearHoriScrollView) findViewById(R.id.hori_scroll_effect_container);
        mInstallingProgress = (ProgressButton) findViewById(R.id.detail_installing_progress);
        mOriPictureText = (TextView) findViewById(R.id.ori_picture_text);
        mEffectProgress = findViewById(R.id.common_progress_bar);
    }

    /**
     * Wires the title's back and uninstall actions, the banner's long-press, page and first-layout
     * listeners, and the install button. It then sets the button, title and price from
     * mProduct.installation.
     */
    private void initViews() {
        mTitleView.setRightBtnText(R.string.uninstall);
        mTitleView.setOnTitleViewClickListener(new OnTitleViewClickListener() {

            @Override
            public void onBackClick() {
                setBackResult();
                EffectDetailActivity.this.finish();
            }

            @Override
            public void onRightBtnClick() {
                // The uninstall hint flag is cleared the first time this button is used.
                if (CameraBusinessSettingModel.instance().isNeedShowUninstallHintToastEffect()) {
                    CameraBusinessSettingModel.instance().setNeedShowUninstallHintToastEffect(false);
                }

                // Uninstalling is refused while at most one filter effect type is installed, so
                // the last filter cannot be removed.
                if (EffectModel.getInstance().getEffectTypes(Type.Filter).size() <= 1) {
                    Toast.makeText(EffectDetailActivity.this, R.string.can_not_delete_the_last_effect,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                BSDialogUtils.showDialogNoTitle(EffectDetailActivity.this, getString(R.string.confirm_uninstall, mProduct.name), R.string.yes, R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A one-shot listener is registered before uninstall starts and
                                // removes itself once it has run. It runs the same steps whatever
                                // success is: it shows the uninstalled state, returns the guid and
                                // finishes the page.
                                EffectShopModel.getInstance().registListener(mProduct.guid, SHOP_OPERATION.uninstall, new IShopOperationCallback() {

                                    @Override
                                    public void onProgress(int percent) {

                                    }

                                    @Override
                                    public void onPostExecute(boolean success) {
                                        UmengStatistics.Store.storeEffectMoreLayUninstall(mProduct.guid);

                                        mInstallButton.setState(InstallButton.STATE_UNINSTALLED);
                                        mTitleView.hideRightBtn();
                                        setBackResult();

                                        EffectDetailActivity.this.finish();
                                        EffectShopModel.getInstance().unregistListener(mProduct.guid, SHOP_OPERATION.uninstall, this);
                                        //如果卸载的时当前选中的滤镜，世纪跳转到 不使用滤镜的位置
                                        String key = CameraBusinessSettingModel.instance().getEffectForEffectMode(null);
                                        // If the effect key stored for effect mode is no longer in
                                        // EffectModel's dictionary after the uninstall, an
                                        // EffectChangeEvent to C360_None is posted, tagged as
                                        // coming from StoreActivity.
                                        if (!EffectModel.getInstance().haveEffectInDict(key)) {
                                            BaseEvent event = new EffectChangeEvent(null, "C360_None");
                                            event.setFromTag(StoreActivity.class.getSimpleName());
                                            PGEventBus.getInstance().post(event);
                                        }
                                    }
                                });
                                EffectShopModel.getInstance().uninstall(mProduct);
                            }
                        },
                        null);
            }

        });
        mTitleView.setTiTleText(mProduct.name);

        // tempPicAdapter holds a single always_loading item, so the banner shows a loading page
        // until mTryCallback sets mDetailPicAdapter.
        mDetailPicAdapter = new DetailPicAdapter(0);
        final DetailPicAdapter tempPicAdapter = new DetailPicAdapter(0);
        tempPicAdapter.add("always_loading");

        mDetailPicView.setBackgroundColor(0xff272829);
        mDetailPicView.setOnLongPressListener(new onLongPressListener() {

            @Override
            public void onLongPressUp() {
                // Releasing the press restores the rendered effect bitmap if the page has one, and
                // hides the original label.
                int index = mDetailPicView.getCurrentItem();
                LoadingPictureView loadingView = (LoadingPictureView) mDetailPicView.findViewWithTag("loading_picture_"
                        + index);
                if (loadingView != null && loadingView.getEffectBitmap() != null) {
                    loadingView.setImageBitmap(loadingView.getEffectBitmap());
                }
                mOriPictureText.setVisibility(View.GONE);
            }

            @Override
            public void onLongPress() {
                // Swaps in the original picture only when the page has both an effect bitmap and
                // an original bitmap. The label is shown even when no swap happens.
                int index = mDetailPicView.getCurrentItem();
                LoadingPictureView loadingView = (LoadingPictureView) mDetailPicView.findViewWithTag("loading_picture_"
                        + index);
                if (loadingView != null && loadingView.getEffectBitmap() != null && loadingView.getOriBitmap() != null) {
                    loadingView.setImageBitmap(loadingView.getOriBitmap());
                }
                mOriPictureText.setVisibility(View.VISIBLE);
            }
        });

        mDetailPicView.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int index, long id) {
                // A new page resets mReuseData, so the next makePreview call on it passes reuse
                // false. The strip then scrolls to and highlights the effect last rendered on that
                // page.
                mReuseData = false;
                int pos = mDetailPicView.getCurrentItem();
                LoadingPictureView loadingView = (LoadingPictureView) mDetailPicView.findViewWithTag("loading_picture_"
                        + pos);
                if (loadingView != null && mHoriScrollEffectsContainer != null) {
                    mHoriScrollEffectsContainer.smoothScrollToIndex(loadingView.getEffectIndex());
                    mHoriScrollEffectsContainer.deselectAll();
                    View view = mHoriScrollEffectsContainer.getItemView(loadingView.getEffectIndex());
                    if (view != null) {
                        view.setSelected(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        mDetailPicView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                // Runs after the banner has a size. A width-to-height ratio above 1.1 marks a
                // short banner and loads imageList, otherwise imageList2 is loaded. For example,
                // 1080x900 gives 1.2 and uses imageList, while 1080x1200 gives 0.9 and uses
                // imageList2. The flag later picks pregen type 1 or 2, and the listener removes
                // itself so the pictures are added only once.
                int width = mDetailPicView.getWidth();
                int height = mDetailPicView.getHeight();
                mShortPicFlag = (width / (float) height) > 1.1f;
                if (mShortPicFlag) {
                    mDetailPicAdapter.addAll(Arrays.asList(mProduct.imageList));
                    mDetailPicView.updateIndicator();
                } else {
                    mDetailPicAdapter.addAll(Arrays.asList(mProduct.imageList2));
                    mDetailPicView.updateIndicator();
                }

                mDetailPicView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mDetailPicView.setAdapter(tempPicAdapter);
        // installation 0 shows the uninstalled state, 3 resumes the installing state with the
        // stored progress, and 1 shows installed. Any other value leaves the button in its default
        // state.
        if (mProduct.installation == 0) {
            mInstallButton.setState(InstallButton.STATE_UNINSTALLED);
        } else if (mProduct.installation == 3) {
            mInstallButton.setState(InstallButton.STATE_INSTALLING);
            mInstallingProgress.setProgress(mProduct.installProgress);
        } else if (mProduct.installation == 1) {
            mInstallButton.setState(InstallButton.STATE_INSTALLED);
        }
        mInstallButton.setOnInstallBtnClickListener(new OnInstallBtnClickListener() {

            // The checks run in order and stop at the first failure, each showing its own toast or
            // dialog. The member-only check comes last, so the login dialog appears only after the
            // network and version checks pass.
            @Override
            public void onUninstallClick(View view) {
                // 安装之前检查网络、SDK版本限制
                if (checkNetWorkAvailable() && checkSdkVersionAvailable() && checkMemberOnly()) {
                    doInstall();
                }

            }

            // In the installed state the button uses the effect, unless EffectShopModel reports an
            // install that would be interrupted; then the user confirms first.
            @Override
            public void onInstalledClick(View view) {
                if (!EffectShopModel.getInstance().needInterrupt()) { // 中断安装的时候不使用
                    doUseEffect(view.getContext());
                } else {
                    showInterruptDialog(view.getContext());
                }
            }

            @Override
            public void onInstallingClick(View view) {

            }
        });

        mInstallingProgress.setProgressBackgroundColor(getResources().getColor(R.color.camera_install_background));
        mInstallingProgress.setProgressColor(getResources().getColor(R.color.camera_install_progress));
        // The title's right button is the uninstall action, so it is shown only for installed
        // products.
        if (mProduct.installation == 1) {
            mTitleView.showRightBtn();
        } else {
            mTitleView.hideRightBtn();
        }

        tvPrice = (TextView) findViewById(R.id.price_text);
        // The price line is filled only for installation 0, 2 and 4. For other values it keeps the
        // layout's text.
        if (mProduct.installation == 0 || mProduct.installation == 2
                || mProduct.installation == 4) {
            tvPrice.setText(getPrice(this, mProduct.purchaseType, mProduct.price, mProduct.coin, mProduct.promoteType));
        }

    }

    /**
     * Builds the price label. price is counted in hundredths and gets a currency sign from
     * purchaseType (1 gives $, any other value gives ￥). coin follows a # sign. For example, price
     * 1299, coin 5 and purchaseType 0 give ￥12.99/#5. Price 0 with coin 30 gives #30, and when
     * both are zero the free label is returned.
     */
    private String getPrice(Context context, int purchaseType, int price, int coin, int promoteType) {
        if (price != 0 || coin != 0) {
            StringBuilder sb = new StringBuilder();
            if (price != 0) {
                switch (purchaseType) {
                    case 0:
                        sb.append("￥");
                        break;
                    case 1:
                        sb.append("$");
                        break;
                    default:
                        sb.append("￥");
                        break;
                }
                BigDecimal decimal = new BigDecimal(price);
                // Dividing an integer by 100 always terminates, so divide without a rounding mode
                // cannot throw. setScale(2) pads the result to two decimals, so 500 becomes 5.00.
                sb.append(decimal.divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP));
                if (coin != 0) {
                    sb.append('/').append("#").append(coin);
                }
                return sb.toString();
            } else {
                sb.append("#").append(coin);
                return sb.toString();
            }
        } else {
            if (promoteType == 2) {
                return context.getString(R.string.shop_item_free);
            } else {
                return context.getString(R.string.shop_item_free);
            }
        }

    }

    /**
     * Switches to the installing state and sets installation to 3 before any check, so a failure
     * has to undo both. If the engine already meets requirements.engineMin, updateFrontImage and
     * install run after a 400 ms delay. Otherwise the engine is updated first and the check is
     * repeated in its callback; only a second failure resets the button, progress, title and price
     * text.
     */
    private void doInstall() {
        mInstallButton.setState(InstallButton.STATE_INSTALLING);
        mProduct.installation = 3;
        if (checkEngineMin(mProduct)) {
            // Progress and outcome of the install started here arrive through mInstallCallback,
            // which onCreate registered.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EffectShopModel.getInstance().updateFrontImage();
                    EffectShopModel.getInstance().install(mProduct);
                }
            }, 400);
        } else {
            EffectShopModel.getInstance().updateFrontImage(new IShopOperationCallback() {
                @Override
                public void onProgress(int percent) {
                }

                @Override
                public void onPostExecute(boolean success) {
                    // The version is read again after the update, whatever its success flag says.
                    if (checkEngineMin(mProduct)) {
                        EffectShopModel.getInstance().install(mProduct);
                    } else {
                        mProduct.installation = 4;
                        Toast.makeText(EffectDetailActivity.this, R.string.install_failed, Toast.LENGTH_SHORT).show();
                        mInstallButton.setState(InstallButton.STATE_UNINSTALLED);
                        mInstallingProgress.setProgress(0);
                        mTitleView.hideRightBtn();
                        tvPrice.setText(getString(R.string.install_failed_retry));
                    }
                }
            });
        }
    }


    /**
     * Member-only products (promoteType 2) need a logged-in user. When none is logged in, a dialog
     * offers login with request code 1009 and the method returns false at once, so the install
     * continues only through onActivityResult.
     */
    private boolean checkMemberOnly() {
        boolean memberDownload = mProduct.promoteType == 2;

        boolean isLogin = User.create(this).isLogin();
        if (memberDownload && !isLogin) {
            BSAlertDialog dialog = new BSAlertDialog(this);
            dialog.setMessage(getString(R.string.store_effect_install_dialog_msg));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cs_login), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 点击登录
                    UmengStatistics.Personal.personalRegisterClick(2);
                    StartLoginPageAdapter.launchLoginPageAdapte(EffectDetailActivity.this, 1009, -999);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.wifi_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
            return false;
        }

        return true;

    }


    /**
     * 提供滤镜跳转
     */
    private void doUseEffect(Context context) {
        UmengStatistics.Store.storeEffectMoreOpen(mProduct.guid);
        // The first effect of the product's pack supplies the type key passed on. C360_Type_None
        // remains when the pack has no effects.
        String effectKey = "C360_Type_None";
        List<Effect> effectList = EffectModel.getInstance().getEffectsByPackKey(mProduct.guid);
        if (effectList != null && !effectList.isEmpty()) {
            effectKey = effectList.get(0).getTypeKey();
        }

        // Types 0 and 1 open the camera, and the page finishes after launching it. In one specific
        // camera mode, the first effect's key is also stored as the effect-mode effect.
        if (mUseType == 0 || mUseType == 1) {
            if (effectList != null && !effectList.isEmpty()) {
                CameraBusinessSettingModel model = CameraBusinessSettingModel.instance();
                if ("5d5bf5c848d112287903b26d5f388eaa".equals(model.getCameraMode())) {
                    String key = effectList.get(0).getKey();
                    model.setEffectForEffectMode(key);
                }
            }
            CameraMainActivity.startActivityFromStore(context, "c205e3582b514d6fb5c21a953e1e901e", effectKey);
            finish();
        } else if (mUseType == 2) {

            // For type 2 the editor opens only for an effect that has a GPU command; an effect
            // with only a CPU command shows a toast instead. Other types do nothing beyond the
            // statistics call.
            Effect mEffect = null;
            if (effectList != null && !effectList.isEmpty()) {
                mEffect = effectList.get(0);
            }
            if (mEffect != null) {
                if (mEffect.haveCpuCmd() && !mEffect.haveGPUCmd()) {
                    Util.showToast(R.string.effect_support_edit_disable, EffectDetailActivity.this, 3000, 0);
                } else {
                    PGEditApi.startEditFromShop(this, effectKey);
                }
            }

        }

    }

    /**
     * 检查引擎版本限制
     */
    private boolean checkEngineMin(Product product) {
        // Fails only when requirements exist and engineMin is above the stored front-image
        // version, for example engineMin 5 against version 4. Without requirements the product is
        // accepted.
        int libVersion = PGCameraPreferences.get().getFrontImageVersion();
        if (product.requirements != null
                && product.requirements.engineMin > libVersion) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查网络可用性
     */
    private boolean checkNetWorkAvailable() {
        if (mProduct.downloadPath.startsWith("http")) { // 本地资源不检查网络
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no usable network a toast is shown and the install is not started.
            if (!NetworkUtils.isAvailableNetWork(cm)) {
                // no connected net
                Util.showToast(R.string.no_connect, EffectDetailActivity.this, 3000, 0);
                return false;
            }
        }
        return true;
    }

    /**
     * 检查SDK版本限制
     */
    private boolean checkSdkVersionAvailable() {
        // Compares the app's version code with requirements.sdkMin. When the app is too old, a
        // dialog offers a manual update, and false is returned whatever the user picks.
        final int sdkVersionCode = Util.getVersionCode();

        if (mProduct.requirements != null
                && sdkVersionCode < mProduct.requirements.sdkMin) {
            BSDialogUtils.showDialogNoTitle(EffectDetailActivity.this, R.string.product_install_version_too_old,
                    R.string.update_update_now, R.string.update_after, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GlobalUpdateManager.manualUpdate(new SimpleUpdateCallBack(EffectDetailActivity.this));
                        }
                    }, null);
            return false;
        }

        return true;
    }

    /**
     * Builds the effect strip from this product's try effects. The highlight color starts as a
     * fixed value and is replaced by the first effect's resText2 when that text starts with #,
     * parsed by Color.parseColor.
     */
    private void fillHoriScrollEffects() {
        List<Effect> effectList = EffectShopModel.getInstance().getTryEffectsByProductKey(mProduct.guid);
        int shapeColor = 0xff2c52c1;
        if (effectList != null && effectList.size() > 0) {
            String subtitle2 = effectList.get(0).getBean().resText2;
            if (!TextUtils.isEmpty(subtitle2) && subtitle2.startsWith("#")) {
                shapeColor = Color.parseColor(subtitle2);
            }
        }
        mHoriScrollAdapter = new EffectSelectAdapterAlias(mHoriScrollEffectsContainer, shapeColor, Color.WHITE);
        mHoriScrollAdapter.setData(effectList);
        if (mHoriScrollEffectsContainer.getVisibility() != View.VISIBLE) {
            mHoriScrollEffectsContainer.setVisibility(View.VISIBLE);
        }
        mHoriScrollEffectsContainer.setAdapter(mHoriScrollAdapter);
        // 设置间距
        LinearLayout inner = (LinearLayout) mHoriScrollEffectsContainer.getChildAt(0);
        // The adapter's item views sit in the container's first child. The first item's left
        // margin, and with two or more items the last item's right margin, are set to 12.5 dp, and
        // requestLayout applies the changed params. With a single item only its left margin
        // changes.
        int count = inner.getChildCount();
        if (count > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inner.getChildAt(0).getLayoutParams();
            // 第一个item的leftMargin要覆盖为12.5dp
            int left = Math.round(Util.dpToPixel(12.5f));
            params.setMargins(left, params.topMargin, params.rightMargin, params.bottomMargin);
            if (count > 1) {
                params = (LinearLayout.LayoutParams) inner.getChildAt(count - 1).getLayoutParams();
                // 最后一个item的rightMargin要覆盖为12.5dp
                int right = Math.round(Util.dpToPixel(12.5f));
                params.setMargins(params.leftMargin, params.topMargin, right, params.bottomMargin);
            }
            mHoriScrollEffectsContainer.requestLayout();
        }


        mHoriScrollAdapter.setOnEffectItemSelectListener(new OnEffectItemSelectListener() {

            @Override
            public boolean onEffectTypeSelect(String type) {
                return false;
            }

            @Override
            public void onEffectSelect(final Effect effect, final int index) {
                int pos = mDetailPicView.getCurrentItem();
                LoadingPictureView loadingView = (LoadingPictureView) mDetailPicView.findViewWithTag("loading_picture_"
                        + pos);
                // Selection is ignored while the current page view is missing or still loading.
                if (loadingView == null || loadingView.isLoadinging()) {
                    return;
                }
                // preferPregen chooses the pregenerated-image path. A version code below sdkMin
                // also forces that path, because local rendering is then turned off.
                boolean preferPregen = false;
                if (mProduct.requirements != null) {
                    preferPregen = mProduct.requirements.preferPregen;
                }
                final boolean isHighDevice = preferPregen;
                boolean editable = true; // 系统版本限制，是否支持编辑
                int sdkVersionCode = Util.getVersionCode();
                if (mProduct.requirements != null
                        && sdkVersionCode < mProduct.requirements.sdkMin) {
                    editable = false;
                }

                mHoriScrollEffectsContainer.deselectAll();
                final Effect _effect = mHoriScrollAdapter.getItem(index);
                final int currentIndex = mDetailPicView.getCurrentItem();
                String pregenUrl = mDetailPicAdapter.getItem(currentIndex);
                // The sample picture must already be in the image loader's disc cache. If it is
                // not, the selection only clears the highlights and stops.
                File file = ImageLoader.getInstance().getDiscCache().get(pregenUrl);

                if (file == null || !file.exists()) {
                    return;
                }
                // Pregenerated images are keyed by page, effect index and picture type: 1 for
                // short banners that use imageList, 2 for imageList2.
                int type = mShortPicFlag ? 1 : 2;
                String key = mProduct.getPregen(currentIndex, index, type);
                if (editable && !isHighDevice) {
                    mEffectProgress.setVisibility(View.VISIBLE);
                    byte[] buffer = null;
                    int orientation = 0;
                    // If reading fails, orientation stays 0 and makePreview is passed a null
                    // buffer.
                    try {
                        buffer = FileUtils.getFileData(file);
                        orientation = Exif.getOrientation(buffer);
                    } catch (IOException e) {
                        buffer = null;
                    }
                    PictureInfo pictureInfo = new PictureInfo();
                    pictureInfo.setPictureType(PictureInfo.PIC_TYPE_EFFECT);
                    pictureInfo.setEffect(_effect);
                    pictureInfo.setEffectAppendix(EffectFactory.getEffectAppend(_effect.getKey(), null));
                    pictureInfo.setMakeGPU(true);
                    pictureInfo.setRotation(orientation);
                    pictureInfo.setPreviewLength(UIContants.getPreviewLength());
                    pictureInfo.setTakenTime(System.currentTimeMillis());
                    pictureInfo.setOrgPath(file.getAbsolutePath());
                    final int effectIndex = index;
                    // View updates from the callback are posted to mHandler so they run on the
                    // main thread.
                    PhotoProcesser.getInstance().makePreview(pictureInfo, buffer, new IPreviewCallback() {

                        public void onPreviewMaked(PictureInfo pictureInfo, final Bitmap previewBitmap, Bitmap thumbBitmap) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The page is looked up again by the currentIndex captured at
                                    // selection time, so the bitmap lands on the page it was
                                    // rendered for even after a swipe. The effect index is stored
                                    // with it for onItemSelected and the long press.
                                    LoadingPictureView loadingView = (LoadingPictureView) mDetailPicView
                                            .findViewWithTag("loading_picture_" + currentIndex);
                                    if (loadingView != null && previewBitmap != null) {
                                        loadingView.setEffectBitmap(previewBitmap, effectIndex);
                                        loadingView.setImageBitmap(previewBitmap);
                                        loadingView.getImageView().setTag("");
                                    }

                                    if (mEffectProgress != null) {
                                        mEffectProgress.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    }, mReuseData, false);
                    // After the first render on a page, later makePreview calls pass reuse true
                    // until onItemSelected resets it.
                    mReuseData = true;

                } else {

                    // The pregenerated image is loaded by key into the current page, and the
                    // effect index is kept as the image view's tag.
                    LoadingPictureView targetView = (LoadingPictureView) mDetailPicView
                            .findViewWithTag("loading_picture_" + currentIndex);

                    targetView.setImageUrl(key);
                    targetView.getImageView().setTag(index);

                }
            }
        });
    }

    /**
     * Asks before using the effect while an install can be interrupted. Confirming calls
     * EffectShopModel.destroy and then doUseEffect; cancelling only dismisses the dialog.
     */
    private void showInterruptDialog(final Context context) {
        BSDialogUtils.showDialog(context, null,
                context.getResources().getString(R.string.shop_exit_during_installation_tips),
                R.string.shop_exit_during_installation_confirm, R.string.shop_exit_during_installation_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EffectShopModel.getInstance().destroy();
                        dialog.dismiss();
                        doUseEffect(context);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, 0, false);
    }


}
