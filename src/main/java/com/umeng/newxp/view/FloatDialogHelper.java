/*
 * Builds the content views for a float dialog: a grid, a full-screen list, a float image or a
 * configured WebView. In delay mode it shows the dialog only once content is ready. Two callbacks
 * share this helper's dialog, config and dialogShown flag: DelayShowCallback reacts to a finished
 * image bind, and FloatWebChromeClient reacts to page-load progress. Whichever reaches its trigger
 * first shows the dialog and sets the flag, so the other does nothing. WebView pages can also
 * receive device identifiers through a JavaScript call.
 */
package com.umeng.newxp.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.umeng.common.DeviceUtils;
import com.umeng.common.Log;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatDialogHelper{
	static final String TAG = FloatDialogHelper.class.getName();
    Context context;
    /**
     * Read and set by DelayShowCallback and FloatWebChromeClient, and used as their lock object,
     * so the dialog is shown at most once by either.
     */
    Boolean dialogShown = false;
    boolean pending = false;
    FloatDialogConfig config;
    Dialog dialog;

    public FloatDialogHelper(FloatDialogConfig config, Context context, Dialog dialog) {
        this.config = config;
        this.context = context;
        this.dialog = dialog;
    }


    /**
     * Sets cache-first loading, enables JavaScript and wide-viewport layout, and attaches the
     * progress-driven chrome client and a view client. Both clients keep a reference to this
     * helper.
     */
    private void configureWebView(final WebView webView) {
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);// 使得页面根据宽度调整
        // A scale of 1 together with the wide viewport starts the page fully zoomed out to fit the
        // view width, with zoom disabled.
        webView.setInitialScale(1);//设定初始缩放比例.
        webView.setWebChromeClient(new FloatWebChromeClient(this));

        webView.setWebViewClient(new FloatWebViewClient(this, webView));

    }

    /**
     * Adds a key only when its value is non-empty, so the result can be an empty object when
     * neither identifier is available.
     */
    private JSONObject buildDeviceInfo() throws JSONException {
        JSONObject object = new JSONObject();
        String id = DeviceUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(id))
            object.put("device_id", id);//设备id
        String mc = DeviceUtils.getMc(context);
        if (!TextUtils.isEmpty(mc))
            object.put("mc", mc);
        return object;
    }

    protected View createGridView(List<Promoter> promoters, ExchangeDataService dataService) {
        GridTemplateConfig gridConfig = new GridTemplateConfig();
        GridTemplate template = new GridTemplate(promoters, dataService, context, gridConfig);
        return template.contentView;
    }


    protected View createListView(List<Promoter> promoters, ExchangeDataService dataService, ExHeader header) {
        FullScreenList fullScreenList = new FullScreenList(context, dataService, promoters, header);
        return fullScreenList.contentView;
    }

 


    protected WebView createWebView() {
        WebView webView = new WebView(context);
        configureWebView(webView);
        return webView;
    }

    /**
     * 发送设备信息到界面
     */
    protected void loadDeviceInfo(WebView webView) {
        JSONObject info = null;
        try {
            info = buildDeviceInfo();
        } catch (JSONException e) {
            //毫不在意.
        }
        Log.info(TAG, "send device info " + info.toString());
        webView.loadUrl("javascript:uGap.setDeviceInfo(" + info + ")");
    }

    /**
     * Binds only the first promoter; a null or empty list binds null. A failed bind is logged, but
     * the unbound view is still returned. The DelayShowCallback lets a successful image load show
     * the dialog.
     */
    protected FloatImageView createFloatView(List<Promoter> promoters, ExchangeDataService dataService) {
        FloatImageView view = new FloatImageView(context);
        Promoter promoter = promoters == null || promoters.size() == 0 ? null:promoters.get(0);
        if (!view.bind(dataService, promoter, new DelayShowCallback(this))) {
            Log.warn(ExchangeConstants.LOG_TAG,new StringBuilder( "float-window use FImageView style.but set no match promoter.[")
            		.append(promoter==null?"promoter is null(may be promoter has filtered by installed-filter.)":"promoter.img =" +promoter.img)
            		.append("]").toString());
         }
        return view;
    }
}
