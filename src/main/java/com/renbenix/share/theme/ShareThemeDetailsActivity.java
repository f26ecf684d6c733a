/*
 * Full-screen detail view of one theme, built from Intent extras. It shows a large picture scaled
 * to the screen width and an HTML description with its link spans removed. onCreate must run
 * initData before updateView, because updateView reads the path and text it fills in. It must also
 * run initView before initListener, which needs the found views. Tapping back or the picture just
 * closes the screen. The use button returns the original intent as the result and records the
 * theme id through ThemeXMLConsole.setSelect.
 */
package com.renbenix.share.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.util.ShareModuleUtil;

import java.io.File;

import mineRio.Android.Camera360.R;

public class ShareThemeDetailsActivity extends Activity implements
        OnClickListener {
    private ImageView ivThemeDetailsBack = null;
    private Button btnThemeDetailsUse = null;
    private ImageView ivThemeDetails = null;
    private TextView tvThemeDetails = null;
    private String mDetailsPicturePath = null;
    private String mDetails = null;
    private Intent intent = null;

    /**
     * Prefers the converted "big_path" file. If no file exists at that converted path, it falls
     * back to the raw "path" extra.
     */
    private void initData() {
        intent = getIntent();
        mDetailsPicturePath = intent.getStringExtra("big_path");
        mDetailsPicturePath = ShareModuleUtil
                .getNewThemeFileName(mDetailsPicturePath);
        if(!new File(mDetailsPicturePath).exists() ){
        	mDetailsPicturePath = intent.getStringExtra("path");
        }
        mDetails = intent.getStringExtra("push");
    }

    private void initView() {
        ivThemeDetailsBack = (ImageView) findViewById(R.id.iv_theme_details_back);
        btnThemeDetailsUse = (Button) findViewById(R.id.btn_theme_details_use);
        ivThemeDetails = (ImageView) findViewById(R.id.iv_theme_details);
        tvThemeDetails = (TextView) findViewById(R.id.tv_theme_details);
    }

    private void initListener() {
        ivThemeDetailsBack.setOnClickListener(this);
        ivThemeDetails.setOnClickListener(this);
        btnThemeDetailsUse.setOnClickListener(this);
    }

    /**
     * The description is parsed as HTML, then copied into a builder with every span cleared. The
     * text stays but link styling and click targets are dropped.
     */
    private void updateView() {
        if (mDetails != null) {
            tvThemeDetails.setText(Html.fromHtml(mDetails));
            tvThemeDetails
                    .setMovementMethod(LinkMovementMethod.getInstance());
            // 去掉超链接及其样式
            CharSequence text = tvThemeDetails.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) tvThemeDetails.getText();
                URLSpan[] urls = sp
                        .getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();// should clear old spans
                tvThemeDetails.setText(style);
            }

        }
        Bitmap bitmap = BitmapFactory.decodeFile(mDetailsPicturePath);
        ivThemeDetails.setImageBitmap(bitmap);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        LinearLayout.LayoutParams detailsParams = (LinearLayout.LayoutParams) ivThemeDetails
                .getLayoutParams();

        // Width is the screen width minus 10dp, and height keeps the bitmap's aspect ratio. For
        // example, 1080px at density 3 gives 1080 - 30 = 1050, and a 700x1400 bitmap then gets
        // 1050 * 1400 / 700 = 2100. Multiplying before dividing keeps integer precision. With no
        // bitmap, the layout size is left as declared.
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float dnsity = dm.density;
            int detailsWidth = dm.widthPixels - Math.round(10 * dnsity);
            int detailsHeight = detailsWidth * bitmapHeight / bitmapWidth;
            detailsParams.width = detailsWidth;
            detailsParams.height = detailsHeight;
            ivThemeDetails.setLayoutParams(detailsParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_theme_details_back:
                finish();
                break;
            // The intent that started this activity is handed back with result code 0. finish()
            // only schedules closing, so the id handling after it still runs.
            case R.id.btn_theme_details_use:
                this.setResult(0, intent);
                finish();
                String idString = intent.getStringExtra("id");
                if (idString != null) {
                    GLogger.i(ThemeXMLConsole.class.getName(), "share theme Details " );
                    // The "id" extra must be a decimal integer string, or parseInt throws.
                    ThemeXMLConsole.setSelect(Integer.parseInt(idString));
                }
                break;
            case R.id.iv_theme_details:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_share_theme_details);
        initData();
        initView();
        initListener();
        updateView();
    }

    /**
     * Paired with statOnResume so each visible period of this screen is reported.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ShareAccess.statOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShareAccess.statOnResume(this);
    }
}
