/*
 * Binds shop list rows of two kinds: a product category, shown with its package count and a more
 * indicator, or an effect product, shown with an install button whose look follows the product's
 * installation code. A click on that button runs network, app-version and member checks before
 * installing. For an installed product it instead opens the effect in the camera or the editor,
 * depending on the use type given to the constructor. Installs report back through one
 * ShopCallback per product guid, kept in a shared map and registered with EffectShopModel.
 * Progress goes straight to the button found by its guid-plus-suffix tag, and completion rebinds
 * the list. unregisterAll detaches every stored callback and empties the map.
 */
package com.renbenix.camera360.shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.camera360.base.BaseArrayAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.EffectChangeEvent;
import com.renbenix.camera360.camera.model.plugin.EffectTable;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.StartLoginPageAdapter;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.shop.activity.StoreActivity;
import com.renbenix.camera360.shop.model.EffectShopModel;
import com.renbenix.camera360.shop.model.IShopModel;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.ProductCategory;
import com.renbenix.camera360.shop.view.InstallButton;
import com.renbenix.camera360.shop.view.ItemInstallButton;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.updateOnline.GlobalUpdateManager;
import com.renbenix.camera360.updateOnline.SimpleUpdateCallBack;
import com.renbenix.lib.eventbus.BaseEvent;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.Util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import us.renbenix.androidsdk.pgedit.PGEditApi;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraMainActivity;

/**
 * 特效ITEM的适配器
 */
public class EffectItemAdapter extends BaseArrayAdapter {
    private static final String TAG = EffectItemAdapter.class.getSimpleName();

    /**
     * Appended to a guid to tag the button of a row that is installing, so ShopCallback can find
     * exactly that button with findViewWithTag; buttons in other states carry the bare guid and
     * are never matched.
     */
    private String INSTALLING_TAG = "_installing";

    /**
     * 0/1: 使用时跳转相机, 2: 使用时进入编辑
     */
    private int mUseType = 0;

    /**
     * Install callbacks keyed by product guid, at most one per guid, so rebinding a row or
     * installing again does not register a second listener; entries are only removed by
     * unregisterAll.
     */
    private Map<String,ShopCallback> mCallbackMap;

    /**
     * List view passed to the latest getView call, used to reach the attached root view.
     */
    private ViewGroup mListParent;

    /**
     * Caches a row's child views once per inflated row and is stored as the row's tag, which
     * bindView reads back.
     */
    private static class ViewHolder {
        ImageLoaderView itemIcon; //item icon
        TextView itemName;  //item的名字
        TextView itemMidDesc;
        TextView itemDescribe;
        TextView moreIndicator;
        ItemInstallButton installButton;
        ImageView newFlag;
        ImageView vipIcon;

        public ViewHolder(View parentView) {
            itemIcon = (ImageLoaderView) parentView.findViewById(R.id.item_icon);
            itemName = (TextView) parentView.findViewById(R.id.item_title);
            itemMidDesc = (TextView) parentView.findViewById(R.id.item_middle_desc);
            itemDescribe = (TextView) parentView.findViewById(R.id.item_description);
            moreIndicator = (TextView) parentView.findViewById(R.id.item_more_indicator);
            installButton = (ItemInstallButton) parentView.findViewById(R.id.item_install_button);
            newFlag = (ImageView) parentView.findViewById(R.id.item_icon_new_effect_flag);
            vipIcon = (ImageView) parentView.findViewById(R.id.category_new_point);
        }
    }

    /**
     * useType is only read in doUseEffect: 0 or 1 go to the camera, 2 goes to the editor, and any
     * other value makes the Use click do nothing beyond the statistics call.
     */
    public EffectItemAdapter(int useType) {
        this.mUseType = useType;
        mCallbackMap = new HashMap<>();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Button colours and state drawables are set only when a row is first inflated; recycled
        // rows keep them and only their content is rebound.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.layout_effect_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            holder.itemIcon.setDefaultImage(R.drawable.effect_default);
            holder.installButton.setProgressBackgroundColor(convertView.getResources().getColor(R.color.camera_install_background));
            holder.installButton.setProgressColor(convertView.getResources().getColor(R.color.camera_install_progress));
            holder.installButton.setUnintallState(R.drawable.btn_free_selector);
            holder.installButton.setInstalledState(R.drawable.btn_open_selector);
            holder.installButton.setInstallFailedState(R.drawable.btn_fail_selector);
            convertView.setTag(holder);
        }
        // Kept so bindView can reach the root view when it registers a callback for a product that
        // is already installing.
        mListParent = parent;
        bindView(position, convertView);
        return convertView;
    }

    /**
     * A null item leaves the recycled row showing whatever it held before, and so does an item
     * that is neither a ProductCategory nor a Product.
     */
    private void bindView(int position, View itemView) {
        Object object = getItem(position);

        if (object == null) {
            return;
        }

        Context context = itemView.getContext();
        ViewHolder holder = (ViewHolder) itemView.getTag();
        if (object instanceof ProductCategory) {
            ProductCategory category = (ProductCategory) object;

            String iconUrl = category.icon;
            holder.itemName.setText(category.name);
            holder.itemMidDesc.setText(context.getString(R.string.contain_x_effect_package, category.productCount));
            holder.itemDescribe.setText(category.description);

            holder.installButton.setVisibility(View.GONE);
            holder.moreIndicator.setVisibility(View.VISIBLE);
            holder.vipIcon.setVisibility(View.GONE);

            holder.itemIcon.setImageUrl(iconUrl);

        } else if (object instanceof Product) {
            final Product product = (Product) object;

            String iconUrl = product.icon;
            // 是否是vip专属
            if (product.promoteType == 2) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            // Installation codes: 0 or 2 show the price, 1 shows Use, and 3 shows the progress
            // bar. Any other value, such as the 4 written on failure, shows the retry state.
            int installation = product.installation;
            if (installation == 0 || installation == 2) {
                holder.installButton.setState(InstallButton.STATE_UNINSTALLED);
                holder.installButton.setText(getPrice(context, product.purchaseType, product.price, product.coin));
                holder.installButton.setTag(product.guid); // 只用于标识，无真正作用
            } else if (installation == 1) {
                holder.installButton.setState(InstallButton.STATE_INSTALLED);
                holder.installButton.setText(R.string.use);
                holder.installButton.setTag(product.guid);
            } else if (installation == 3) {
                holder.installButton.setState(InstallButton.STATE_INSTALLING);
                holder.installButton.setText("");
                // The suffixed tag marks this button as the one ShopCallback.onProgress updates,
                // and setProgress restores the last progress the callback saved on the product.
                holder.installButton.setTag(product.guid + INSTALLING_TAG);
                holder.installButton.setProgress(product.installProgress);

                // A row scrolled back into view while installing registers a callback only if none
                // exists yet for the guid.
                if (mCallbackMap.get(product.guid) == null) {
                    ShopCallback callback = new ShopCallback(product, (ViewGroup) mListParent.getRootView());
                    mCallbackMap.put(product.guid, callback);
                    EffectShopModel.getInstance().registListener(product.guid, IShopModel.SHOP_OPERATION.install, callback);
                }

            } else {
                // install failed
                holder.installButton.setState(InstallButton.STATE_FAILED);
                holder.installButton.setText(R.string.install_failed_retry);
                holder.installButton.setTag(product.guid);

            }

            if (product.recommendType == 1) {
                holder.newFlag.setVisibility(View.VISIBLE);
            } else {
                holder.newFlag.setVisibility(View.GONE);
            }


            holder.itemName.setText(product.name);
            holder.itemMidDesc.setText(context.getString(R.string.contain_x_effect, product.itemCount));

            // For a count of 0 or 1, every occurrence of "effects" in the formatted text becomes
            // "effect"; text without that word is left unchanged.
            if (product.itemCount <= 1) {
                if (holder.itemMidDesc.getText().toString().contains("effects")) {
                    String finalStr = holder.itemMidDesc.getText().toString().replaceAll("effects","effect");
                    holder.itemMidDesc.setText(finalStr);
                }
            }

            holder.itemDescribe.setText(product.description);


            holder.moreIndicator.setVisibility(View.GONE);
            holder.installButton.setVisibility(View.VISIBLE);
            // A new listener is attached on every bind, so a recycled button always acts on the
            // product of its current position; clicks while installing do nothing.
            holder.installButton.setOnInstallBtnClickListener(new InstallButton.OnInstallBtnClickListener() {
                @Override
                public void onUninstallClick(View clickedView) {
                    if (!checkNetWorkAvailable(product, clickedView)) {
                        return;
                    }
                    //版本检查
                    if (!checkSdkVersionAvailable(product, clickedView)) {
                        return;
                    }
                    //登录检查
                    if (!checkMemberOnly(position, product, clickedView.getContext())) {
                        return;
                    }
                    doInstall(product, clickedView);
                }

                @Override
                public void onInstalledClick(View clickedView) {
                    // While EffectShopModel reports that work would be interrupted, Use first asks
                    // for confirmation instead of leaving directly.
                    if (EffectShopModel.getInstance().needInterrupt()) {
                        showInterruptDialog(product, clickedView);
                    } else {
                        doUseEffect(product, clickedView);
                    }
                }

                @Override
                public void onInstallingClick(View clickedView) {
                }
            });

            holder.itemIcon.setImageUrl(iconUrl, EffectTable.getEffectShopIconLocalPathByGuid(product.guid));


        }


    }

    /**
     * 当前引擎版本是否满足产品要求
     */
    private boolean checkEngineMin(Product product) {
        // Passes when the product has no requirements or its engineMin is at most the stored front
        // image version; for example, engineMin 5 against a stored 4 fails.
        int eid = PGCameraPreferences.get().getFrontImageVersion();

        if (product.requirements != null && product.requirements.engineMin > eid) {
            return false;
        }

        return true;
    }

    /**
     * Blocks the install only for member-only products (promoteType 2) while no user is logged in.
     * It shows a dialog whose login button opens the login page with request code 1009 and the row
     * position. The context must be an Activity for that cast.
     */
    private boolean checkMemberOnly(final int position, final Product product, final Context context) {
        boolean isMemberOnly = product.promoteType == 2;
        boolean isLogin = User.create(context).isLogin();
        if (isMemberOnly && !isLogin) {
            BSAlertDialog dialog = new BSAlertDialog(context);
            dialog.setMessage(context.getString(R.string.store_effect_install_dialog_msg));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.cs_login), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UmengStatistics.Personal.personalRegisterClick(1);
                    StartLoginPageAdapter.launchLoginPageAdapte((Activity) context, 1009, position);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.wifi_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
            return false;
        }
        return true;
    }


    private boolean checkNetWorkAvailable(final Product product, final View clickedView) {
        // Only a download path starting with "http" needs a connection; any other path passes
        // without a network check.
        if (product.downloadPath.startsWith("http")) {//产品有网络地址才要连网络
            ConnectivityManager manager = (ConnectivityManager) clickedView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!NetworkUtils.isAvailableNetWork(manager)) {
                Util.showToast(R.string.no_connect, clickedView, 3000, 0);
                return false;
            }
        }
        return true;

    }

    private boolean checkSdkVersionAvailable(Product product, final View clickedView) {
        int existVersion = Util.getVersionCode();

        // Fails when the app version code is below the product's sdkMin and offers a manual
        // update; with no requirements, every version passes.
        if (product.requirements != null && existVersion < product.requirements.sdkMin) {
            BSDialogUtils.showDialogNoTitle(clickedView.getContext(), R.string.product_install_version_too_old, R.string.update_update_now, R.string.update_after, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GlobalUpdateManager.manualUpdate(new SimpleUpdateCallBack(clickedView.getContext()));
                }
            }, null);
            return false;
        }

        return true;
    }


    /**
     * 执行安装
     */
    private void doInstall(final Product product, final View view) {
        // The product and button switch to installing before any check, so later clicks on that
        // button reach the installing case, which does nothing.
        product.installation = 3;
        ((ItemInstallButton) view).setState(InstallButton.STATE_INSTALLING);
        ((ItemInstallButton) view).setText("");
        view.setTag(product.guid + INSTALLING_TAG);

        // 检查引擎版本
        if (checkEngineMin(product)) {
            EffectShopModel.getInstance().updateFrontImage();
            ViewGroup parentView = (ViewGroup) view.getRootView();

            if (mCallbackMap.get(product.guid) == null) {
                ShopCallback callback = new ShopCallback(product, parentView);
                mCallbackMap.put(product.guid, callback);
                EffectShopModel.getInstance().registListener(product.guid, IShopModel.SHOP_OPERATION.install, callback);
            }

            EffectShopModel.getInstance().install(product);
            return;
        }

        EffectShopModel.getInstance().updateFrontImage(new IShopModel.IShopOperationCallback() {
            @Override
            public void onPostExecute(boolean result) {
                // Runs once the update finishes; the result flag is not read, and the version is
                // checked anew.
                if (checkEngineMin(product)) {
                    ViewGroup parentView = (ViewGroup) view.getRootView();
                    if (mCallbackMap.get(product.guid) == null) {
                        ShopCallback callback = new ShopCallback(product, parentView);
                        mCallbackMap.put(product.guid, callback);
                        EffectShopModel.getInstance().registListener(product.guid, IShopModel.SHOP_OPERATION.install, callback);
                    }
                    EffectShopModel.getInstance().install(product);
                    return;
                }

                // Still too old after the update: code 4 and zero progress make the rebind show
                // the retry state.
                product.installation = 4;
                product.installProgress = 0;
                notifyDataSetChanged();
            }

            @Override
            public void onProgress(int progress) {
                // do nothing
            }
        });


    }


    /**
     * 点击"使用"去用
     */
    private void doUseEffect(Product product, final View clickedView) {
        UmengStatistics.Store.storeEffectOpen(product.guid);

        // Fallback key used when the pack has no effects; only the camera path can still proceed
        // with it.
        String firstEffectTypeKey = "C360_Type_None";
        List<Effect> effects = EffectModel.getInstance().getEffectsByPackKey(product.guid);

        if (effects != null && !effects.isEmpty()) {
            firstEffectTypeKey = effects.get(0).getTypeKey();
        }
        switch (mUseType) {
            case 0:
            case 1:
                // The event carries the first effect's key and is tagged as coming from the store;
                // it is posted before the camera activity is started.
                BaseEvent event = new EffectChangeEvent(firstEffectTypeKey, null);
                event.setFromTag(StoreActivity.class.getSimpleName());
                PGEventBus.getInstance().post(event);
                CameraMainActivity.startActivityFromStore(clickedView.getContext(), "c205e3582b514d6fb5c21a953e1e901e", firstEffectTypeKey);
                break;

            case 2:
                //判断编辑是否支持该特效，不支持则提示
                if (effects != null && !effects.isEmpty()) {
                    Effect effect = effects.get(0);
                    // Effects that have CPU commands but no GPU commands are refused with a toast
                    // instead of opening the editor.
                    if (effect.haveCpuCmd() && !effect.haveGPUCmd()) {
                        Util.showToast(R.string.effect_support_edit_disable, clickedView, 3000, 0);
                        return;
                    }

                    PGEditApi.startEditFromShop(clickedView.getContext(), firstEffectTypeKey);
                }
                break;

            default:
                break;
        }
    }

    private void showInterruptDialog(final Product product, final View clickedView) {
        BSDialogUtils.showDialog(clickedView.getContext(), null, clickedView.getContext().getResources().getString(R.string.shop_exit_during_installation_tips),
                R.string.shop_exit_during_installation_confirm, R.string.shop_exit_during_installation_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming destroys EffectShopModel before using the effect; cancelling
                        // only closes the dialog.
                        EffectShopModel.getInstance().destroy();
                        dialog.dismiss();
                        doUseEffect(product, clickedView);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                0, false);
    }

    /**
     * 价格文字，price 或 coin 为0时显示免费
     */
    private String getPrice(Context context, int purchaseType, int price, int coin) {
        // Either amount being zero makes the product free. Otherwise price is read in hundredths:
        // purchaseType 1, price 1234 and coin 5 give "$12.34/#5", while type 0 or any other type
        // uses the yuan sign.
        if (price == 0 || coin == 0) {
            return context.getString(R.string.shop_item_free);
        }
        StringBuilder sb = new StringBuilder();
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
        sb.append(new BigDecimal(price).divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP));
        sb.append('/');
        sb.append("#");
        sb.append(coin);
        return sb.toString();
    }


    /**
     * Receives install results for one product. It holds the root view captured at registration,
     * so it can reach whichever row currently shows the product.
     */
    private class ShopCallback implements IShopModel.IShopOperationCallback {

        private ViewGroup mParentView;
        private Product mItemProduct;

        public ShopCallback(Product product, ViewGroup parentView) {
            this.mItemProduct = product;
            this.mParentView = parentView;
        }

        @Override
        public void onPostExecute(boolean result) {
            // Success records statistics and shows the uninstall hint only once, clearing the
            // setting flag; failure stores code 4 and resets progress. In both cases the whole
            // list is then rebound.
            if (result) {
                UmengStatistics.Store.storeEffectLayInstall(mItemProduct.guid);
                if (CameraBusinessSettingModel.instance().isNeedShowUninstallHintToastEffect()) {
                    CameraBusinessSettingModel.instance().setNeedShowUninstallHintToastEffect(false);
                    Util.showToast(R.string.where_to_uninstall_effect_hint, mParentView, 1500, 0);
                }
            } else {
                mItemProduct.installation = 4;
                mItemProduct.installProgress = 0;
            }

            GLogger.d(TAG, "Effect install finish result:" + result + ",product key:" + mItemProduct.guid);

            notifyDataSetChanged();

            GLogger.d(TAG, "Effect install mCallbackMap size:" + mCallbackMap.size());
        }

        /**
         *
         * @param progress 进度
         */
        @Override
        public void onProgress(int progress) {
            GLogger.v(TAG, "Effect install onProgress:" + progress);


            // Saved on the product so a later rebind shows the same progress.
            mItemProduct.installProgress = progress;

            // Only a button still tagged with the guid plus the installing suffix is updated. Null
            // means the row is off screen or no longer installing, and the saved progress is used
            // when it reappears.
            ItemInstallButton installButton = (ItemInstallButton) mParentView.findViewWithTag(mItemProduct.guid + INSTALLING_TAG);
            if (installButton != null) {
                installButton.setProgress(progress);
            }


        }
    }

    /**
     * Detaches every callback in the map from EffectShopModel and clears the map, so later
     * installs of the same guids register afresh.
     */
    public void unregisterAll() {

        for (Iterator iter = mCallbackMap.keySet().iterator(); iter.hasNext(); ) {
            String id = (String) iter.next();
            EffectShopModel.getInstance().unregistListener(id, IShopModel.SHOP_OPERATION.install, mCallbackMap.get(id));
        }

        mCallbackMap.clear();
    }
}
