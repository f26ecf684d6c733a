/*
 * Shows a pull-to-refresh product list for one of two shops: the effect shop (store type 0) or the
 * camera shop (TYPE_CAMERA), chosen from the intent extras. onCreate picks the matching singleton
 * shop model and adapter, adds a list header (a transparent spacer, or an ad banner on the
 * top-level effect shop), and fills the list from the model's product list or from one category's
 * products. It then calls updateStore to request a model update and register a destroy receiver.
 * Taps open a category list (another instance of this activity) or a detail screen for result, and
 * onActivityResult copies installation state back into the matching list entry. Both back paths
 * ask for confirmation while the model reports work that needs interrupting, and destroy the model
 * on exit unless the screen is a category list.
 */
package com.renbenix.camera360.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.camera360.ActivityDestroyReceiver;
import com.renbenix.camera360.ActivityDestroyReceiver.IActivityDestroyObserver;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adv.AdvertisementModel;
import com.renbenix.camera360.adv.AdvertisementModel.Item;
import com.renbenix.camera360.adv.interaction.Interaction;
import com.renbenix.camera360.adv.interaction.InteractionFactory;
import com.renbenix.camera360.base.BaseArrayAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.adapter.EffectItemAdapter;
import com.renbenix.camera360.shop.adapter.ShopBannerAdapter;
import com.renbenix.camera360.shop.model.CameraShopModel;
import com.renbenix.camera360.shop.model.EffectShopModel;
import com.renbenix.camera360.shop.model.IShopModel;
import com.renbenix.camera360.shop.model.IShopModel.IShopOperationCallback;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.ProductCategory;
import com.renbenix.camera360.shop.view.BannerView;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mineRio.Android.Camera360.R;

public class StoreActivity extends Activity implements AdapterView.OnItemClickListener,
        TitleView.OnTitleViewClickListener
{
    /**
     * Log tag passed to GLogger.
     */
    private static final String TAG = StoreActivity.class.getSimpleName();

    /**
     * Value of the "store_type" extra that selects the camera shop; any other value, including the
     * default 0, is treated as the effect shop.
     */
    public static final int TYPE_CAMERA = 1;

    /**
     * Extra key for a product guid in result intents; the last branch of onActivityResult reads it
     * to find the entry to resync.
     */
    public static final String BUNDLE_NAME = "name_product_id";

    /**
     * Request code whose result carries the tapped adapter position in "context_data" so that
     * install can resume after login.
     */
    public static final int REQUEST_CODE_LOGIN = 1009;
    /**
     * Request code whose RESULT_OK opens the camera and closes this screen.
     */
    public static final int REQUEST_CODE_SONY_GUIDE = 1000;

    /**
     * Read from the "store_type" extra in onCreate, defaulting to 0 (effect shop); it decides the
     * model, adapter, header and the statistics calls.
     */
    private int mStoreType = 0;

    /**
     * Int extra read only when the store type is 0, defaulting to EFFECT_SHOP_USE_TYPE_CAMERA.
     */
    public static final String BUNDLE_NAME_EFFECT_SHOP_USE_TYPE = "name_effect_use_type";
    /**
     * Boolean extra that, in the effect shop, schedules a pull refresh once onCreate ends.
     */
    public static final String BUNDLE_NAME_EFFECT_SHOP_FORCE_REFRESH = "name_effect_force_refresh";
    /**
     * Same as the effect flag but read only on the camera-shop path.
     */
    public static final String BUNDLE_NAME_CAMERA_SHOP_FORCE_REFRESH = "name_camera_force_refresh";

    /**
     * 滤镜商店使用类型
     **/
    private int mEffectShopUseType;

    /**
     * Store type value that matches the effect shop, the same as the default of the "store_type"
     * extra.
     */
    public static int TYPE_EFFECT = 0;

    /**
     * Use types are passed to EffectItemAdapter, EffectDetailActivity and banner interactions.
     */
    public static final int EFFECT_SHOP_USE_TYPE_CAMERA = 0; // 相机使用滤镜

    public static final int EFFECT_SHOP_USE_TYPE_PICTURE_PREVIEW = 1; // 照片预览使用滤镜

    public static final int EFFECT_SHOP_USE_TYPE_PHOTO_EDIT = 2; // 照片编辑使用滤镜

    /**
     * Set in onCreate when the "category_id" extra is non-empty. A category list shows no banner,
     * titles itself with the category name, skips the model update in updateStore and never
     * destroys the shared model on exit.
     */
    private boolean mIsCategoryList = false; // 是否是点击category进来的

    // 下载中
    public final static int APP_DOWNLOAD_OR_START = 3;

    /**
     * Bound in findViews; its refreshable ListView holds the header views, so header counts must
     * be subtracted from click positions.
     */
    private PullToRefreshListView mListView = null;
    
    /**
     * Holds Product and ProductCategory items. Positions into it exclude list headers, and
     * onActivityResult also indexes it directly.
     */
    private BaseArrayAdapter mShopItemAdapter;

    /**
     * Singleton from CameraShopModel or EffectShopModel, shared with any other instance of this
     * screen.
     */
    private IShopModel mShopModel;

    /**
     * Created in updateStore and unregistered and cleared in onDestroy.
     */
    private ActivityDestroyReceiver mActivityDestroyReceiver;

    private TextView mTitleText;

    /**
     * Set only by showProgress and dismissed by hideProgress.
     */
    private BSProgressDialog mProgress;

    /**
     * 顶部广告相关
     **/
    private BannerView mBanner;
    /**
     * Fed with ad items for the top-level effect shop; mBanner stays null on every other path, so
     * the lifecycle methods check it before use.
     */
    private ShopBannerAdapter mShopBannerAdapter;
    private AdvertisementModel mAdvertisementModel;

    /**
     * Opens the top-level effect shop with the given use type.
     */
    public static void startEffectStroeActivity(Context context, int useType) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra("store_type", 0);
        intent.putExtra(BUNDLE_NAME_EFFECT_SHOP_USE_TYPE, useType);
        context.startActivity(intent);
    }

    /**
     * Opens this same activity as a list of one effect category; the non-empty category id is what
     * sets mIsCategoryList.
     */
    public static void startEffectStroeListActivity(Context context, String categoryId,
            int useType) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra("store_type", 0);
        intent.putExtra("category_id", categoryId);
        intent.putExtra(BUNDLE_NAME_EFFECT_SHOP_USE_TYPE, useType);
        context.startActivity(intent);
    }

    /**
     * Like startEffectStroeActivity, but onCreate also schedules a pull refresh.
     */
    public static void startRefreshedEffectStore(Context context, int useType) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra("store_type", 0);
        intent.putExtra(BUNDLE_NAME_EFFECT_SHOP_USE_TYPE, useType);
        intent.putExtra(BUNDLE_NAME_EFFECT_SHOP_FORCE_REFRESH, true);
        context.startActivity(intent);
    }

    /**
     * Opens the camera shop and asks onCreate to schedule a pull refresh.
     */
    public static void startRefreshedCameraStore(Context context) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra("store_type", 1);
        intent.putExtra(BUNDLE_NAME_CAMERA_SHOP_FORCE_REFRESH, true);
        context.startActivity(intent);
    }

    /**
     * Every exit path (back, dialog confirm, destroy broadcast, guide result) goes through here,
     * so all of them get the same exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.ab_slide_bottom_out);
    }

    public int getStoreType() {
        return mStoreType;
    }

    /**
     * Dispatches on request code: login, camera guide, then all other codes (such as detail
     * screens), which resync one product by guid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    GLogger.i(TAG, "登录成功");
                    UmengStatistics.Personal.personalRegisterClick(1);
                    // Adapter position saved before login; -1 means none, and only Product entries
                    // are installed.
                    int index = data.getIntExtra("context_data", -1);
                    if (index != -1 && mShopItemAdapter.getItem(index) instanceof Product) {
                        Product product = (Product) mShopItemAdapter.getItem(index);
                        // The install runs only if the product's minimum engine version is met,
                        // and the entry is marked APP_DOWNLOAD_OR_START first so the redrawn row
                        // shows the new state.
                        if (checkEngineMin(product)) {
                            product.installation = APP_DOWNLOAD_OR_START;
                            mShopModel.install(product);
                            mShopItemAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_SONY_GUIDE) {
            // On cancel nothing happens and the shop stays open.
            if (resultCode == RESULT_OK) {
                // 从Sony引导界面返回，进入相机
                Intent intentCamera = PgCameraApplication.getStartCameraIntent(this);
                // The mode extra is a fixed token for the camera screen and is passed through as
                // is.
                intentCamera.putExtra("bundle_key_mode",
                        "7b3b6b04486f12d95690f533f5253a74");
                this.startActivity(intentCamera);
                this.finish();
            }
        }
        else
        {
            // Finds the model's product for the returned guid and copies its installation state
            // into the first adapter entry with the same guid, then returns, so later duplicates
            // are left unchanged.
            if (data != null) {
                // 判断Shop返回结果数据域是否为空
                String productGuid = data.getStringExtra(BUNDLE_NAME);
                if (productGuid != null && !"".equals(productGuid)) {
                    // Reads the same extra again; guid always equals productGuid.
                    String guid = data.getStringExtra(BUNDLE_NAME);
                    Product sp = mShopModel.getProductByKey(guid);
                    for (int i = 0; i < mShopItemAdapter.getCount(); i++) {
                        if (mShopItemAdapter.getItem(i) instanceof Product) {
                            Product product = (Product) mShopItemAdapter.getItem(i);
                            if (product.guid.equals(sp.guid)) {
                                product.installation = sp.installation;
                                mShopItemAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Title-bar back button; it mirrors the KEYCODE_BACK branch of onKeyDown.
     */
    @Override
    public void onBackClick() {
        // While the model needs interrupting, confirming stops it and closes the screen, and
        // cancelling keeps both. Category lists skip the dialog because they leave the model
        // running.
        if (mShopModel.needInterrupt() && !mIsCategoryList) {

            Resources res = this.getResources();
            BSDialogUtils.showDialog(this, null,
                    res.getString(R.string.shop_exit_during_installation_tips),
                    R.string.shop_exit_during_installation_confirm,
                    R.string.shop_exit_during_installation_cancel, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mShopModel.destroy();
                            dialog.dismiss();
                            finish();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, 0, false);

            // Returns so the screen stays open until the user confirms.
            return;
        }

        // Category lists leave the model alone because it is a singleton that the shop screen may
        // still be using.
        if (mShopModel != null && !mIsCategoryList) {
            this.mShopModel.destroy();
        }
        this.finish();

    }

    /**
     * Required by TitleView.OnTitleViewClickListener; the right button does nothing here.
     */
    @Override
    public void onRightBtnClick() {
    }

    /**
     * Order matters: the extras are read first, then the layout is set and findViews binds
     * mListView and mTitleText, before the model, header and adapter are chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengStatistics.Personal.personalRegisterLayShow(1);
        mAdvertisementModel = AdvertisementModel.getInstance();
        // Effect shop unless the extra says TYPE_CAMERA.
        mStoreType = getIntent().getIntExtra("store_type", 0);
        if (mStoreType == 0) {
            UmengStatistics.Effect.effectShopShow();
            // The camera shop never reads the use type, so it stays 0.
            mEffectShopUseType = getIntent().getIntExtra(BUNDLE_NAME_EFFECT_SHOP_USE_TYPE,
                    EFFECT_SHOP_USE_TYPE_CAMERA);
        }

        // A null or empty id means the top-level shop.
        String categoryId = getIntent().getStringExtra("category_id");
        if (categoryId != null && !categoryId.isEmpty()){
            mIsCategoryList = true;
        }
        setContentView(R.layout.layout_shop);

        findViews();

        // Stays null except on the effect category-list path, where onCreate reads its name and
        // products.
        ProductCategory category = null;
        if (mStoreType == TYPE_CAMERA) {
            mShopModel = CameraShopModel.getInstance();
            mTitleText.setText(R.string.home_camera_shop);

            // Transparent spacer header sized by shopping_list_top_mask. Header dividers are
            // turned off so no line shows beneath it.
            RelativeLayout topMaskLayout = new RelativeLayout(this);
            View topMask = new View(this);
            topMask.setBackgroundColor(Color.TRANSPARENT);
            topMaskLayout.addView(topMask, ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.shopping_list_top_mask));
            mListView.getRefreshableView().addHeaderView(topMaskLayout);
            mListView.getRefreshableView().setHeaderDividersEnabled(false);

            // The camera shop always uses this adapter, so onDestroy's EffectItemAdapter cleanup
            // does not apply to it.
            mShopItemAdapter = new CameraModeItemAdapter();
        } else {
            mShopModel = EffectShopModel.getInstance();
            // Looked up on every effect path; for the top-level shop categoryId is null.
            category = ((EffectShopModel)mShopModel).getProductCategoryByKey(categoryId);

            if (!mIsCategoryList) {
                ((EffectShopModel) mShopModel).recordShownNewFlagProductOfShop();
                mTitleText.setText(R.string.effect_store);

                // 滤镜商店加上广告 start
                mAdvertisementModel.update(true, false);
                // The banner is built only for the top-level effect shop.
                mBanner = (BannerView) View.inflate(this, R.layout.banner_layout, null);
                mShopBannerAdapter = new ShopBannerAdapter(2.58F);
                // Returns the ad items that are valid now. The listener runs later; if isValid is
                // true it fetches again with a null listener and replaces the banner contents with
                // set.
                List<Item> items = mAdvertisementModel.getValidItemsIfNotExistUpdate(
                        "1479bb9995f248098041e500c49fb069", new Interaction.InteractionUpdateListener() {
                            @Override
                            public void valid(boolean isValid) {
                                if (isValid) {
                                    List<Item> items =
                                            mAdvertisementModel.getValidItemsIfNotExistUpdate(
                                            "1479bb9995f248098041e500c49fb069", null);
                                    mShopBannerAdapter.set(items);
                                }
                            }
                        });
                // The items found now, possibly none, are shown until the listener replaces them.
                mShopBannerAdapter.addAll(items);
                mBanner.setAdapter(mShopBannerAdapter);
                mBanner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Item item = mShopBannerAdapter.getItem(position);
                        UmengStatistics.Store.storeEffectBannerClick(item.areaId, item.name);
                        // A banner that points at an invalid effect only triggers a pull refresh
                        // and does not run its interaction.
                        if (Interaction.isInValidEffect(item.interactionUri)) {
                            setPullRefreshing();
                            return;
                        }
                        // Otherwise the factory builds the interaction for the item's URI and
                        // passes it the use type.
                        InteractionFactory factory = new InteractionFactory(StoreActivity.this);
                        Interaction interaction = factory.create(item.interactionUri);
                        interaction.onClick(item.interactionUri, mEffectShopUseType);
                    }
                });
                mBanner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Reports a show event each time the banner selects an item, whether by
                        // auto scroll or by the user.
                        Item item = mShopBannerAdapter.getItem(position);
                        UmengStatistics.Store.storeEffectBannerShow(item.areaId, item.name);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // The banner becomes a list header, which shifts item positions in onItemClick.
                mListView.getRefreshableView().addHeaderView(mBanner);
                // 滤镜商店加上广告 end
            } else {
                ((EffectShopModel) mShopModel).recordShownNewFlagProductOfCategory(category);
                // A category list needs the category to exist in the model, since its name and
                // products are read directly.
                mTitleText.setText(category.name);

                RelativeLayout topMaskLayout = new RelativeLayout(this);
                View topMask = new View(this);
                topMask.setBackgroundColor(Color.TRANSPARENT);
                topMaskLayout.addView(topMask, ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.shopping_list_top_mask));
                mListView.getRefreshableView().addHeaderView(topMaskLayout);
                // Same transparent spacer as in the camera shop.
                mListView.getRefreshableView().setHeaderDividersEnabled(false);
            }

            // The use type decides how the adapter's rows behave for this caller.
            mShopItemAdapter = new EffectItemAdapter(mEffectShopUseType);
        }
        mListView.setAdapter(mShopItemAdapter);
        mListView.setOnItemClickListener(this);
		// Pull refresh: it refreshes the effect front image, checks the network, then updates the
		// model and rebuilds the list in the callback.
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mStoreType == 0) {
                    EffectShopModel.getInstance().updateFrontImage();
                }
                // With no network, the header is closed and a toast shown after 800 ms, and no
                // update is requested.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (!NetworkUtils.isAvailableNetWork(connectivityManager)) {
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                            Util.showToast(R.string.no_network_connection_toast, StoreActivity.this, 1500, 0);
                        }
                    }, 800);
                    return;
                }
				// The callback reloads the product list. A category list replaces only its own
				// category's products.
				mShopModel.update(new IShopOperationCallback() {
                    @Override
                    public void onPostExecute(boolean success) {
                        // The header is closed whether or not the update succeeded.
                        mListView.onRefreshComplete();
                        if (mIsCategoryList) {
                            // The category is looked up in the list rebuilt from the new catalogue;
                            // a category no longer in it leaves the list as it is.
                            mShopModel.loadProductList();
                            ProductCategory updated = ((EffectShopModel) mShopModel).getProductCategoryByKey(
                                    getIntent().getStringExtra("category_id"));
                            if (updated != null) {
                                mShopItemAdapter.set(updated.products);
                            }
                        } else {
                            // The top-level shop takes the whole reloaded list.
                            mShopItemAdapter.set(mShopModel.loadProductList());
                        }
                    }
                    @Override
                    public void onProgress(int current) {
                    }
                }, true);
            }
        });
        // Only pull-down from the top triggers a refresh.
        mListView.setMode(Mode.PULL_FROM_START);
        // The list is filled from the model's current data before any update runs, so something
        // shows while updateStore works.
        if (!mIsCategoryList) {
            mShopItemAdapter.set(mShopModel.loadProductList());
        } else {
            mShopItemAdapter.set(category.products);
        }
        // Requests the model update and registers the destroy receiver.
        updateStore();

        // A scheduled refresh is queued at most once: it is forced by the caller, or else by the
        // first cached banner item whose effect is invalid.
        if (mStoreType == 0) {
            boolean forceRefresh = getIntent().getBooleanExtra(
                    BUNDLE_NAME_EFFECT_SHOP_FORCE_REFRESH, false);
            if (forceRefresh) {
                GLogger.i(TAG, "force refresh by invokers");
                setPullRefreshing();
            }

            if (!forceRefresh) {
                List<Item> items = mAdvertisementModel
                        .getItems("1479bb9995f248098041e500c49fb069");
                // Breaks after the first invalid item so that only one delayed refresh is posted.
                for (int i = 0; i < items.size(); ++i) {
                    if (Interaction.isInValidEffect(items.get(i).interactionUri)) {
                        GLogger.i(TAG, "force refresh by invalid effect");
                        setPullRefreshing();
                        break;
                    }
                }
            }
        }
        else
        {
            // The camera shop only honors its own force-refresh extra.
            boolean forceRefresh = getIntent().getBooleanExtra(
                    BUNDLE_NAME_CAMERA_SHOP_FORCE_REFRESH, false);
            if (forceRefresh)
            {
                GLogger.i(TAG, "force refresh by invokers");
                setPullRefreshing();
            }

        }
    }

    /**
     * Unregisters the destroy receiver, lets the effect adapter drop its registrations, reports
     * leaving the effect shop, and empties the image loader's memory cache.
     */
    @Override
    protected void onDestroy() {
        if (mActivityDestroyReceiver != null) {
            mActivityDestroyReceiver.unregisterCallback(StoreActivity.this);
            mActivityDestroyReceiver = null;
        }
        if (mShopItemAdapter instanceof EffectItemAdapter) {
            ((EffectItemAdapter) mShopItemAdapter).unregisterAll();
        }
        if (mStoreType == 0) {
            UmengStatistics.Store.storeExitEffectStore();
        }
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    /**
     * Click positions count header views, so they are shifted to adapter positions. For example,
     * with 2 headers a tap at position 3 opens adapter item 1, and taps on headers give negative
     * values that are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mShopItemAdapter != null) {
            int headViewCnt = mListView.getRefreshableView().getHeaderViewsCount();
            int itemCount = mShopItemAdapter.getCount();
            position -= headViewCnt;
            if (position >= 0 && position < itemCount) {
                Object item = mShopItemAdapter.getItem(position);
                if (item instanceof ProductCategory) {
                    ProductCategory category = (ProductCategory) item;
                    // 滤镜商店列表界面隐藏新建标志
                    View newFlag = mListView.findViewWithTag(category.categoryId);
                    if (newFlag != null) {
                        newFlag.setVisibility(View.GONE);
                    }
                    // Category rows open another instance of this screen only in the effect shop;
                    // in the camera shop the tap does nothing.
                    if (mStoreType == 0) {
                        // 滤镜按分类为入口进入列表
                        startEffectStroeListActivity(this, category.categoryId, mEffectShopUseType);
                    }
                } else if (item instanceof Product) {
                    // Detail screens are opened for result; codes other than login and guide reach
                    // the guid-resync branch of onActivityResult.
                    Product product = (Product) item;
                    if (mStoreType == 0) {
                        // 滤镜按照滤镜进入滤镜详情
                        EffectDetailActivity.startActivityForResult(this, product.guid, mEffectShopUseType);
                    } else  {
                        CameraModeDetailActivity.startActivityForResult(this, product.guid);
                    }
                }
            }
        }
    }

    /**
     * The same interrupt check as onBackClick. Returning true consumes the key, so the screen
     * closes only when the dialog is confirmed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mShopModel.needInterrupt() && !mIsCategoryList) {

                    Resources res = this.getResources();
                    BSDialogUtils.showDialog(this, null,
                            res.getString(R.string.shop_exit_during_installation_tips),
                            R.string.shop_exit_during_installation_confirm,
                            R.string.shop_exit_during_installation_cancel, new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mShopModel.destroy();
                                    dialog.dismiss();
                                    finish();
                                }
                            }, new OnClickListener() {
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

        // Plain back exit: the model is destroyed, except in category lists, before super handles
        // the key and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mShopModel != null && !mIsCategoryList) {
            mShopModel.destroy();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Auto scroll stops while the screen is hidden, and onResume restarts it.
        if (mBanner != null) {
            mBanner.setAutoScroll(false);
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        if (mShopItemAdapter != null) {
            // Rows are rebound on return so that installation states changed by other screens show
            // up.
            mShopItemAdapter.notifyDataSetChanged();
        }

        if (mBanner != null) {
            mBanner.setAutoScroll(true);
        }

        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Returns false only when the product has requirements and its engineMin is above the front
     * image version; for example, engineMin 5 against version 4 gives false. A product with no
     * requirements always passes.
     */
    private boolean checkEngineMin(Product product) {
        int engine = PGCameraPreferences.get().getFrontImageVersion();
        if (null != product.requirements && product.requirements.engineMin > engine) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Binds the list and title text and makes this activity the title-bar listener; onCreate needs
     * these before it sets the title or adds headers.
     */
    private void findViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.lv_shopping_list);
        TitleView titleView = (TitleView) findViewById(R.id.title_view_main);
        mTitleText = (TextView) titleView.findViewById(R.id.title_text_title);
        ((ImageView) titleView.findViewById(R.id.title_back_btn))
                .setImageResource(R.drawable.icon_close);
        titleView.setOnTitleViewClickListener(this);
    }

    /**
     * Category lists skip the model update and only register the receiver.
     */
    private void updateStore() {
        if (!mIsCategoryList) {
            if (mStoreType == 0) {
                EffectShopModel.getInstance().updateFrontImage();

                // 需要强制刷新且有网络时，显示进度框并更新
                if (CameraBusinessSettingModel.instance().needForceRefresh() && NetworkUtils.isAvailableNetWork(this)) {
                    showProgress();
                    mShopModel.update(new IShopOperationCallback() {
                        @Override
                        public void onProgress(int current) {
                        }

                        @Override
                        public void onPostExecute(boolean success) {
                            CameraBusinessSettingModel.instance().setNeedForceRefresh(false);
                            hideProgress();
                            mShopItemAdapter.set(mShopModel.loadProductList());
                        }

                    },true);
                } else {
                    // Otherwise the update runs without a callback, and the list keeps the data
                    // set in onCreate.
                    mShopModel.update(true);
                }
            } else if (mStoreType == TYPE_CAMERA) {
                mShopModel.update(true);
            }

        }

        // Registered on every path, including category lists; any destroy broadcast it observes
        // finishes this screen.
        mActivityDestroyReceiver = new ActivityDestroyReceiver();
        mActivityDestroyReceiver.registerCallback(StoreActivity.this,
                new IActivityDestroyObserver() {
                    @Override
                    public void onActivityDestroy(Intent intent) {
                        StoreActivity.this.finish();
                    }
                });
    }
    
    private void showProgress() {
        // Keeps the dialog so hideProgress can dismiss it.
        mProgress = BSDialogUtils.showProgressDialogTransparent(this);
    }

    private void hideProgress() {
        // Needs showProgress to have run first, as in updateStore.
        mProgress.dismiss();
    }

    /**
     * Does nothing without a list or a network. Otherwise, after 500 ms, it sets the list
     * refreshing, which shows the header and runs the refresh listener from onCreate.
     */
    private void setPullRefreshing() {
        if (this.mListView != null && NetworkUtils.isAvailableNetWork(this)) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setRefreshing();
                }
            }, 500);
        }
    }
}
