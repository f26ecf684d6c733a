/*
 * Shows camera-mode products and ads in a center-locked pager with an indicator and a blurred
 * background. onCreate loads the product list and the ad items, picks one ad per visit by a
 * rotating index saved across visits, orders everything through sort, opens on the current camera
 * mode's page and then asks the business, ad and shop models to update. Selecting a page moves the
 * indicator, swaps the blur background (also set later by onBlurBimapProcessed, for the current
 * page only) and logs ad impressions. onActivityResult handles the guide result, an install
 * started after login, and install changes made on other screens. Leaving through the title back
 * button or the back key asks for confirmation while an install runs, and destroys the shop model.
 */
package com.renbenix.camera360.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.camera360.ActivityDestroyReceiver;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adv.AdvertisementModel;
import com.renbenix.camera360.adv.Business;
import com.renbenix.camera360.adv.BusinessModel;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.view.Indicator;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.adapter.CameraShopPagerAdapter;
import com.renbenix.camera360.shop.model.CameraShopModel;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.view.AbsIndicator;
import com.renbenix.camera360.ui.CenterLockViewPager;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mineRio.Android.Camera360.R;

public class CameraStoreActiviry extends Activity implements CenterLockViewPager.OnPageChangeListener, CameraShopPagerAdapter.OnBlurBitmapProcessListener {

    private static final String TAG = CameraStoreActiviry.class.getSimpleName();

    /**
     * Starts the store from any context without expecting a result.
     */
    public static void startMe(Context context) {
        Intent intent = new Intent(context, CameraStoreActiviry.class);
        context.startActivity(intent);
    }

    private CenterLockViewPager mViewPager;
    private BusinessModel mBusinessModel;
    private CameraShopModel mShopModel;
    private Indicator mIndicator;
    private boolean mIsCategoryList = false;
    private ImageView mBlurBg;
    private CameraShopPagerAdapter mAdapter;
    private int mBlurIndex = -1;
    /**
     * The last selected page, set by onPageSelected; onBlurBimapProcessed compares against it. The
     * local variable of the same name in onCreate is separate.
     */
    private int position = -1;
    /**
     * Public because CameraModeItemAdapter starts the guide activity with this code.
     */
    public final static int REQUEST_CODE_SONY = 1000;
    private static final int REQUEST_LOGIN = 1009;

    /**
     * 广告轮流展示时当前使用的下标
     */
    private int mAdAppListIndex = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the guide succeeds, the camera opens in that mode and the store closes.
        if (requestCode == REQUEST_CODE_SONY && resultCode == Activity.RESULT_OK) {
            // The start-camera intent carries the mode guid under "bundle_key_mode", so the camera
            // opens in that mode.
            Intent intent = PgCameraApplication.getStartCameraIntent(this);
            intent.putExtra("bundle_key_mode", "7b3b6b04486f12d95690f533f5253a74");
            startActivity(intent);
            finish();
        } else if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                GLogger.i(TAG, "登录成功");
                UmengStatistics.Personal.personalRegisterClick(1);
                // "context_data" carries a pager index; only when it points to a Product and the
                // engine check passes does an install start.
                int index = data.getIntExtra("context_data", -1);
                if (index != -1 && mAdapter.getItem(index) instanceof Product) {
                    Product entity = (Product) mAdapter.getItem(index);
                    if (checkEngineMin(entity)) {
                        // The code is set to 3 before install() so the refreshed list shows the
                        // product as installing.
                        entity.installation = 3;
                        mShopModel.install(entity);
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }

        } else if (requestCode == REQUEST_CODE_SONY) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = PgCameraApplication.getStartCameraIntent(this);
                intent.putExtra("bundle_key_mode", "7b3b6b04486f12d95690f533f5253a74");
                startActivity(intent);
                finish();
            }

        } else {
            // Any other request: the returned product id is looked up in the shop model and its
            // installation code is copied onto the adapter's matching item; return skips super
            // once a match is refreshed.
            if (data != null) {
                String product_key = data.getStringExtra(INTENT_NAME_PRODUCT_ID);
                if (product_key != null && !"".equals(product_key)) {
                    Product entry = mShopModel.getProductByKey(data.getStringExtra(INTENT_NAME_PRODUCT_ID));
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        if (mAdapter.getItem(i) instanceof Product) {
                            Product temp = (Product) mAdapter.getItem(i);
                            if (temp.guid.equals(entry.guid)) {
                                temp.installation = entry.installation;
                                mAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True when the product has no requirements or its engineMin is at most the current front
     * image version; for example engineMin 3 with version 2 gives false.
     */
    private boolean checkEngineMin(Product entity) {
        int currentEngineVersion = PGCameraPreferences.get().getFrontImageVersion();
        if ((entity.requirements == null || entity.requirements.engineMin <= currentEngineVersion)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_store_activiry);
        UmengStatistics.Camera.cameraShopShow();

        final TitleView titleView = (TitleView) findViewById(R.id.camera_shop_title);
        titleView.setBackgroundDrawable(null);
        titleView.setTiTleText(R.string.camera_store_title);
        titleView.setTitleTextColor(Color.WHITE);
        titleView.setTitleTextSize(getResources().getDimensionPixelSize(R.dimen.camera_store_title_text_size));
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {

            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onBackClick() {
                CameraStoreActiviry.this.onExitBtnClick(titleView.findViewById(R.id.title_back_btn));
            }
        });
        mViewPager = (CenterLockViewPager) findViewById(R.id.camera_store_view_pager);
        mShopModel = CameraShopModel.getInstance();
        mBlurBg = (ImageView) findViewById(R.id.camera_store_blur_bg);

        mBusinessModel = BusinessModel.createInstance(this);

        List<Object> products = mShopModel.loadProductList();

        // Ad items for one fixed slot key; a null result leaves tempAdItemsList empty and keeps
        // the stored rotation index.
        List<Business.Item> adItemsList = mBusinessModel.getItems("521043f13dd9f7076c02ba3a36b4666b");

        mAdAppListIndex = CameraBusinessSettingModel.instance().getInt("key_ad_app_list_index", 0);

        List<Business.Item> tempAdItemsList = new ArrayList<Business.Item>();

        if (adItemsList != null) {
            int adItemSize = adItemsList.size();

            //只有一个广告位
            if (adItemSize == 1) {
                // With a single ad the index is pinned to 0, so the rotation restarts if more ads
                // appear later.
                mAdAppListIndex = 0;
                Business.Item adItem = adItemsList.get(0);
                tempAdItemsList.add(adItem);
            }
            //有多个广告位
            else if (adItemSize > 1) {

                // The pinned state is taken from the first item and copied onto the chosen one, so
                // whether the slot sits at the top depends on the slot, not on which ad rotated
                // in.
                int stickState = adItemsList.get(0).isStick;

                // The modulo also covers a stored index left over from a longer list. For example,
                // 3 ads with stored index 4 shows item 1, then the index goes to 5 and wraps to 0.
                Business.Item adItem = adItemsList.get(mAdAppListIndex % adItemSize);

                //广告的置顶状态不变
                adItem.isStick = stickState;

                tempAdItemsList.add(adItem);

                //每次都加一 为显示下一个广告做准备
                mAdAppListIndex++;

                //注意处理溢出
                if (mAdAppListIndex >= adItemSize) {
                    mAdAppListIndex = 0;
                }
            } else {
                // An empty list resets the rotation.
                mAdAppListIndex = 0;
            }
        }

        // The adapter receives products plus at most one ad, ordered by sort.
        mAdapter = new CameraShopPagerAdapter(this, sort(products, tempAdItemsList));

        mAdapter.setCurrentGuid(CameraBusinessSettingModel.instance().getCameraMode());
        mAdapter.setOnBlurBitmapProcessListener(this);

        mViewPager.setAdapter(mAdapter);

        mViewPager.setOnPageChangeListener(this);
        mIndicator = (Indicator) findViewById(R.id.camera_shop_indicator);

        // Opens on the page of the current camera mode, and the indicator count comes from the
        // full adapter, ads included.
        int position = mAdapter.getCameraIndex(CameraBusinessSettingModel.instance().getCameraMode());
        mViewPager.setCurrentItem(position, false);

        mViewPager.enableCenterLockOfChilds();
        mViewPager.setCurrentItemInCenter(position);
        mIndicator.setCurrentItem(position);
        mIndicator.setCount(mAdapter.getCount());

        int pageMargin = getResources().getDimensionPixelSize(R.dimen.camera_store_page_margin);
        mViewPager.setPageMargin(pageMargin);

        mIndicator.setOnIndicatorClickListener(new AbsIndicator.OnIndicatorClickListener() {

            @Override
            public void onIndicatorClick(int item) {
                mViewPager.setCurrentItem(item, true);
            }
        });

        // Refreshes run after the pager is set up, so they start from the locally loaded list.
        updateStore();
        // Called directly so the position field, the indicator, the blur and the ad log are set
        // for the first page.
        onPageSelected(position);
        mActivityDestroyReceiver = new ActivityDestroyReceiver();
        // Finishes this store whenever the receiver reports an activity-destroy broadcast.
        mActivityDestroyReceiver.registerCallback(this, new ActivityDestroyReceiver.IActivityDestroyObserver() {

            @Override
            public void onActivityDestroy(Intent intent) {
                finish();
            }
        });
    }

    private void updateStore() {
        mBusinessModel.update();
        AdvertisementModel.getInstance().update(true, false);
        mShopModel.update(true);
    }

    private void setBlurBitmap(Bitmap bitmap) {
        // A null bitmap keeps the current background; otherwise the new one fades in from 0.3 to
        // full alpha over 500 ms.
        if (bitmap != null) {
            mBlurBg.setImageBitmap(bitmap);
            AlphaAnimation animation = new AlphaAnimation(0.3f, 1f);
            animation.setDuration(500);
            mBlurBg.startAnimation(animation);
        }
    }

    /**
     * Puts pinned ads (isStick 1) first, then all products, then unpinned ads (isStick 0), each
     * keeping its order; other isStick values are dropped. For example ads [A pinned, B unpinned]
     * and products [P1, P2] give A, P1, P2, B.
     */
    private List<Object> sort(List<Object> logic, List<Business.Item> ad) {

        LinkedList<Object> sorted = new LinkedList<Object>();

        //先把置顶的广告位置的广告 插到前面
        for (Business.Item adItem : ad) {
            if (adItem.isStick == 1) {
                sorted.add(adItem);
            }
        }

        sorted.addAll(logic);

        //再取所有的广告位置 把非置顶的广告放到后面 但是相对顺序不要变
        for (Business.Item adItem : ad) {
            if (adItem.isStick == 0) {
                sorted.add(adItem);
            }
        }

        return sorted;

    }

    public void onExitBtnClick(View view) {
        // While the shop model reports an install that should not be cut off, a dialog asks first:
        // confirm destroys the model and finishes, cancel only closes the dialog.
        if (mShopModel.needInterrupt() && !mIsCategoryList) {

            BSDialogUtils.showDialog(this, null, getResources().getString(R.string.shop_exit_during_installation_tips),
                                     R.string.shop_exit_during_installation_confirm,
                                     R.string.shop_exit_during_installation_cancel, new DialogInterface.OnClickListener() {

                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {

                                             mShopModel.destroy();
                                             dialog.dismiss();
                                             finish();
                                         }
                                     }, new DialogInterface.OnClickListener() {

                                         @Override
                                         public void onClick(DialogInterface dialog, int which) {
                                             dialog.dismiss();
                                         }
                                     }, 0, false);
            return;
        }
        // With no running install the shop model is destroyed and the activity closes at once.
        if (mShopModel != null && !mIsCategoryList) {
            mShopModel.destroy();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Same confirmation as onExitBtnClick; returning true consumes the back key so the
            // activity stays open while the dialog shows.
            if (mShopModel.needInterrupt() && !mIsCategoryList) {

                BSDialogUtils.showDialog(this, null,
                                         getResources().getString(R.string.shop_exit_during_installation_tips),
                                         R.string.shop_exit_during_installation_confirm,
                                         R.string.shop_exit_during_installation_cancel, new DialogInterface.OnClickListener() {

                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {

                                                 mShopModel.destroy();
                                                 dialog.dismiss();
                                                 finish();
                                             }
                                         }, new DialogInterface.OnClickListener() {

                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 dialog.dismiss();
                                             }
                                         }, 0, false);
                return true;
            }
            break;

        default:
            break;
        }
        // The back key reaches here only when no confirmation was needed; the model is destroyed
        // before super finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mShopModel != null && !mIsCategoryList) {
            mShopModel.destroy();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {

        // Stored first so blur results arriving later for other pages are ignored.
        position = i;
        mIndicator.setCurrentItem(i);
        Object item = mAdapter.getItem(i);
        Bitmap bitmap = mAdapter.getBlurBitmapAt(i);
        UmengStatistics.Another.anotherCameraDetailADBtnShow();
        setBlurBitmap(bitmap);
        // Only ad item pages are read as ad items.
        if (item instanceof Business.Item) {
            Business.Item businessItem = (Business.Item) item;

            // The key stays "default" when guid or name is null; otherwise it is guid followed by
            // name.
            String key = "default";

            if (businessItem.guid != null && businessItem.name != null) {
                key = businessItem.guid + businessItem.name;
            }

            UmengStatistics.Store.setStoreFromWhere(1);
            UmengStatistics.Another.anotherCameraDetailADImgShow(key);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private static final String INTENT_NAME_PRODUCT_ID = "name_product_id";
    private ActivityDestroyReceiver mActivityDestroyReceiver;
    private boolean net = false;

    @Override
    public void onBlurBimapProcessed(int position, final Bitmap blur, boolean cache) {
        // Only the page still selected gets its blur applied; runOnUiThread runs the view update
        // on the UI thread.
        if (this.position == position) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setBlurBitmap(blur);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {

        // Saves the rotation index already advanced in onCreate, so the next visit shows the next
        // ad.
        CameraBusinessSettingModel.instance().putInt("key_ad_app_list_index", mAdAppListIndex);

        // Unregisters the receiver callback registered in onCreate and drops the reference.
        if (mActivityDestroyReceiver != null) {
            mActivityDestroyReceiver.unregisterCallback(this);
            mActivityDestroyReceiver = null;
        }

        // 释放节省内存，回来时会自动加载
        ImageLoader.getInstance().clearMemoryCache();

        super.onDestroy();
    }
}
