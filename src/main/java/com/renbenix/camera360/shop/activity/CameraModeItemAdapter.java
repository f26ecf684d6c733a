/*
 * Shows camera-mode shop products as list rows, each with an icon, a name, a description and an
 * install button whose look follows the product's installation code. getView inflates and sets up
 * a row once, records the list parent, then calls bindView, which maps the code to a button state
 * and attaches a click listener. An install click checks version and device gates, marks the
 * product as installing and registers one ShopCallback per guid in mCallbackMap with the shop
 * model. It then starts the install. The callback pushes progress to the button found by its
 * installing tag, and when the install ends it records success or failure and refreshes the list.
 */
package com.renbenix.camera360.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.base.BaseArrayAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.camera.model.plugin.CameraPluginManager;
import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.model.CameraShopModel;
import com.renbenix.camera360.shop.model.IShopModel;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.view.InstallButton;
import com.renbenix.camera360.shop.view.ItemInstallButton;
import com.renbenix.camera360.sony.SonyGuideActivity;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.updateOnline.GlobalUpdateManager;
import com.renbenix.camera360.updateOnline.SimpleUpdateCallBack;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.activity.CameraMainActivity;

public class CameraModeItemAdapter extends BaseArrayAdapter {

    /**
     * Receives install progress and the final result for one product, and keeps the root view so
     * it can find that product's button wherever the row currently sits.
     */
    private class ShopCallback implements IShopModel.IShopOperationCallback {

        private Product mItemProduct;
        private ViewGroup mParentView;

        public ShopCallback(Product itemProduct, ViewGroup viewGroup) {
            mItemProduct = itemProduct;
            mParentView = viewGroup;
        }

        @Override
        public void onPostExecute(boolean success) {
            // On success the product's installation code is not changed here, so the refresh below
            // depends on the shop model having updated the same Product object.
            if (success) {
                UmengStatistics.Store.storeModeLayInstall(mItemProduct.guid);

                //安装成功后提示一次在哪里卸载
                if (CameraBusinessSettingModel.instance().isNeedShowUninstallHintToastCamera()) {
                    // The flag is cleared before the toast, so the uninstall hint appears after
                    // the first successful install only.
                    CameraBusinessSettingModel.instance().setNeedShowUninstallHintToastCamera(false);
                    Util.showToast(R.string.where_to_uninstall_camera_hint, mParentView, 3000, 0);
                }
            } else {
                // Code 4 matches none of the states in bindView, so the row falls to the failed
                // state; progress is reset so a retry starts its bar from zero.
                mItemProduct.installation = 4;
                mItemProduct.installProgress = 0;
            }

            GLogger.d(TAG, "Camera install finish result:" + success + ",product key:" + mItemProduct.guid + ", mItemProduct:" + mItemProduct);
            // Rebinding every row moves this product's button out of the installing state, since
            // its tag and state are rebuilt from the product fields.
            notifyDataSetChanged();
            
            GLogger.d(TAG, "Camera install mCallbackMap size:" + mCallbackMap.size());
        }

        @Override
        public void onProgress(int percentage) {
            GLogger.v(TAG, "Camera install onProgress:" + percentage);
            // Progress is also kept on the product, so a row bound later (scrolled back into view)
            // restores the bar through setProgress in bindView.
            mItemProduct.installProgress = percentage;
            
            // Only a button showing the installing state carries the guid plus the installing
            // suffix as its tag, so this finds the live view for this product even after row
            // recycling; when the row is off screen the lookup returns null and only the field is
            // updated.
            ItemInstallButton installBtn = (ItemInstallButton) mParentView.findViewWithTag(mItemProduct.guid + INSTALLING_TAG);
            if (installBtn != null) {
                installBtn.setProgress(percentage);
            }
        }

    }

    private static final String TAG = CameraModeItemAdapter.class.getSimpleName();

    /**
     * The suffix keeps an installing button's tag apart from the plain guid tag used in the other
     * states, so findViewWithTag never matches an idle button.
     */
    private String INSTALLING_TAG = "_installing";
    
    /**
     * Keyed by guid, so bindView and the click path register at most one callback per product with
     * the shop model.
     */
    private Map<String, ShopCallback> mCallbackMap = new HashMap<String, ShopCallback>();

    /**
     * List view passed to the latest getView call, used to reach the attached root view.
     */
    private ViewGroup mListParent;

    /**
     * 绑定view
     * 
     * @param view
     */
    private void bindView(int position, View view) {
        // A null item leaves the recycled row exactly as it was last bound.
        Object obj = getItem(position);

        if (obj == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        if (obj instanceof Product) {
            final Product product = (Product)obj;

            // Codes 0 and 2 both show the price button; 1 shows "open" plus the summary line; 3
            // shows progress; any other value shows the failed state.
            if (product.installation == 0 || product.installation == 2) {
                holder.installButton.setState(InstallButton.STATE_UNINSTALLED);
                holder.installButton.setText(getPrice(view.getContext(), product.purchaseType, product.price, product.coin));
                holder.installButton.setTag(product.guid);

                holder.itemSummary.setVisibility(View.GONE);
            } else if (product.installation == 1) {
                holder.installButton.setState(InstallButton.STATE_INSTALLED);
                holder.installButton.setText(R.string.open);
                holder.installButton.setTag(product.guid);

                holder.itemSummary.setVisibility(View.VISIBLE);
            } else if (product.installation == 3) {
                holder.installButton.setState(InstallButton.STATE_INSTALLING);
                holder.installButton.setText("");
                holder.installButton.setTag(product.guid + INSTALLING_TAG);
                holder.installButton.setProgress(product.installProgress);

                // Covers a product that is already installing when bound but has no callback yet,
                // for example one started from the login result in the store activity; the root of
                // mListParent is used, so getView must set that field before calling bindView.
                if (mCallbackMap.get(product.guid) == null) {
                    ShopCallback callback = new ShopCallback(product, (ViewGroup) mListParent.getRootView());
                    mCallbackMap.put(product.guid, callback);
                    CameraShopModel.getInstance().registListener(product.guid, IShopModel.SHOP_OPERATION.install, callback);
                }

                holder.itemSummary.setVisibility(View.GONE);
            } else {
                holder.installButton.setState(InstallButton.STATE_FAILED);
                holder.installButton.setText(R.string.install_failed);
                holder.installButton.setTag(product.guid);

                holder.itemSummary.setVisibility(View.GONE);
            }

            // The icon is loaded from the product URL with a per-guid cache taken from
            // CameraModeTable.
            holder.itemIcon.setImageUrl(product.icon, CameraModeTable.getCameraIconCache(product.guid));
            holder.itemName.setText(product.name);
            holder.itemDescribe.setText(product.description);

            // The listener is replaced on every bind because rows are recycled, and each new
            // listener captures the product for this position.
            holder.installButton.setOnInstallBtnClickListener(new InstallButton.OnInstallBtnClickListener() {

                @Override
                public void onInstalledClick(View v) {
                    // This one guid opens a guide screen for a result instead of the camera;
                    // CameraStoreActiviry handles REQUEST_CODE_SONY, and the cast needs the row to
                    // be hosted in an Activity.
                    if (product.guid.equals("7b3b6b04486f12d95690f533f5253a74")) {
                        Activity activity = (Activity) v.getContext();
                        Intent intent = new Intent(activity, SonyGuideActivity.class);
                        activity.startActivityForResult(intent, CameraStoreActiviry.REQUEST_CODE_SONY);
                        UmengStatistics.Store.storeModeLayOpen(product.guid);
                    } else {
                        // For every other mode the new flag is cleared in the database before the
                        // main camera is opened on that guid.
                        CameraPluginManager.getInstance().clearNewFlagInDB(product.guid);

                        CameraMainActivity.startActivityFromStore(v.getContext(), product.guid);
                        UmengStatistics.Store.storeModeLayOpen(product.guid);
                    }
                }

                @Override
                public void onInstallingClick(View v) {
                }

                @Override
                public void onUninstallClick(View v) {
                    // Two gates come before an install: the app version code against the product's
                    // sdkMin, and whether CameraModeTable allows this mode.
                    int version = Util.getVersionCode();

                    // Null requirements skip the sdkMin check. For example, sdkMin 500 with
                    // version 480 offers an update dialog instead of installing; choosing update
                    // runs a manual update.
                    if ((product.requirements != null && version < product.requirements.sdkMin) || !CameraModeTable.canInstallCameraMode(product.guid)) {
                        BSDialogUtils.showDialogNoTitle(v.getContext(), R.string.update_version_to_use_camera_mode, R.string.update_update_now, R.string.update_after,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        GlobalUpdateManager.manualUpdate(new SimpleUpdateCallBack(v.getContext()));
                                    }
                                }, null);
                    } else {
                        // One specific guid is refused with a toast when GAdapter reports that the
                        // ID camera cannot be used.
                        if (GAdapter.canNotUseIDCamera() && product.guid.equals("e46227d3cf94f4bbab8edb68d0c8d68e")) {
                            Util.showToast(R.string.not_support_id_photo, v, 3000, 0);
                        } else {
                            // The code is set to 3 before the install starts, so any rebind in
                            // between shows the installing state instead of the price.
                            product.installation = 3;
                            
                            if (v instanceof ItemInstallButton) {
                                ((ItemInstallButton)v).setState(InstallButton.STATE_INSTALLING);
                                ((ItemInstallButton)v).setText("");
                            }
                            
                            // Retagging lets ShopCallback.onProgress find this button by guid plus
                            // suffix.
                            v.setTag(product.guid + INSTALLING_TAG);
                            ViewGroup viewGroup = (ViewGroup)v.getRootView();
                            
                            // The callback is registered before install() so that no progress or
                            // result events are missed.
                            if (mCallbackMap.get(product.guid) == null) {
                                ShopCallback callback = new ShopCallback(product, viewGroup);
                                mCallbackMap.put(product.guid, callback);
                                CameraShopModel.getInstance().registListener(product.guid, IShopModel.SHOP_OPERATION.install, callback);
                            }
                            
                            CameraShopModel.getInstance().install(product);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the button label from amounts in cents and coins. For example rmb 199, coin 0, type 1
     * gives "$1.99"; rmb 100, coin 50, type 0 gives "￥1.00/#50"; rmb 0, coin 50 gives "#50".
     */
    private String getPrice(Context context, int priceType, int rmbPrice, int coinPrice) {
        if ((rmbPrice == 0) && (coinPrice == 0)) {
            // 如果RMB与币均为0，则可以为免费，也可以为空（空也是免费）
            return context.getString(R.string.shop_item_free);
        } else {
            StringBuilder stringBuilder = new StringBuilder();

            if (rmbPrice != 0) {
                // Type 1 gives a dollar sign; type 0 and any unknown type give the yuan sign.
                switch (priceType) {
                case 0:
                    stringBuilder.append("￥");
                    break;
                case 1:
                    stringBuilder.append("$");
                    break;
                default:
                    stringBuilder.append("￥");
                    break;
                }

                // Dividing by 100 always ends exactly, and setScale forces two decimals, so 100
                // becomes "1.00" and not "1".
                stringBuilder.append(
                        new BigDecimal(rmbPrice).divide(
                                new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP));

                if (coinPrice != 0) {
                    stringBuilder.append('/');
                }
            }
            if (coinPrice != 0) {
                stringBuilder.append("#");
                stringBuilder.append(coinPrice);
            }

            return stringBuilder.toString();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        // A fresh row gets its button colours, state drawables and default icon once; recycled
        // rows keep them.
        if (itemView == null) {
            itemView = View.inflate(parent.getContext(), R.layout.layout_camera_mode_item, null);
            ViewHolder holder = new ViewHolder(itemView);

            holder.itemIcon.setDefaultImage(R.drawable.mode_default);

            holder.installButton.setProgressBackgroundColor(itemView.getResources().getColor(R.color.camera_install_background));
            holder.installButton.setProgressColor(itemView.getResources().getColor(R.color.camera_install_progress));
            holder.installButton.setUnintallState(R.drawable.btn_free_selector);
            holder.installButton.setInstallFailedState(R.drawable.btn_fail_selector);
            holder.installButton.setInstalledState(R.drawable.btn_open_selector);

            // bindView reads the holder back from this tag.
            itemView.setTag(holder);
        }

        // Updated on every call, since bindView and ShopCallback use its root view to look up
        // buttons by tag.
        mListParent = parent;
        bindView(position, itemView);

        return itemView;
    }

    /**
     * Caches the row's child views so each bind skips findViewById.
     */
    private static class ViewHolder {
        ImageLoaderView itemIcon;
        TextView itemName;
        TextView itemSummary;
        TextView itemDescribe;

        ItemInstallButton installButton;

        public ViewHolder(View itemView) {
            itemIcon = (ImageLoaderView) itemView.findViewById(R.id.item_icon);
            itemName = (TextView) itemView.findViewById(R.id.item_title);
            itemSummary = (TextView) itemView.findViewById(R.id.item_title_tip);
            itemDescribe = (TextView) itemView.findViewById(R.id.item_description);

            installButton = (ItemInstallButton) itemView.findViewById(R.id.item_install_button);
        }

    }

}
