/*
 * Shows a pushed theme promotion opened from a notification. It displays a title, the message with
 * its link, an optional image scaled to the screen width, a back control and a button that selects
 * the theme and opens the camera. onCreate fills the views from Intent extras, then swaps each
 * link span for a PushURLSpan so taps go through it.
 */
package com.renbenix.camera360.push.business.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.push.utils.PushURLSpan;
import com.renbenix.camera360.push.utils.PushUtils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.theme.ThemeNetConsole;
import com.renbenix.share.theme.ThemeXMLConsole;
import com.renbenix.share.theme.ThemeXMLStruct;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * push 特殊样式
 */
public class PushActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "newpush";
    private ImageView ivReturn = null;//backbtn
    private TextView tvTitle = null;//customer title
    private ImageView ivImage = null;//preview
    private TextView tvDetail = null;//message and link
    private Button button = null;//use it

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLogger.i(TAG, "onCreate");
        UmengStatistics.Push.pushOpenActivity(0);

        setContentView(R.layout.push_special);

        ivReturn = (ImageView) this.findViewById(R.id.iv_push_theme_details_back);
        ivImage = (ImageView) this.findViewById(R.id.iv_push_theme_details);
        tvTitle = (TextView) this.findViewById(R.id.tv_push_theme_details_title);
        tvDetail = (TextView) this.findViewById(R.id.tv_push_theme_details);
        button = (Button) this.findViewById(R.id.btn_push_theme_details_use);

        setDisplayContent();

        ivReturn.setOnClickListener(this);// set listener
        button.setOnClickListener(this);

        // LinkMovementMethod makes the clickable spans in the text react to taps.
        tvDetail.setMovementMethod(LinkMovementMethod.getInstance());// urlSpan
        CharSequence text = tvDetail.getText();

        // Only Spannable text is rebuilt: the copy loses all spans, then one PushURLSpan is set
        // over each original URLSpan's range, read from the original text. Without clearSpans()
        // the old URLSpans would remain alongside the new ones.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tvDetail.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                PushURLSpan myURLSpan = new PushURLSpan(this, url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvDetail.setText(style);
        }
    }

    private void setDisplayContent() {
        tvTitle.setText(getIntent().getStringExtra(PushActivityBean.KEY_TITLE));
        String msg = getIntent().getStringExtra(PushActivityBean.KEY_MSG);
        String link = getIntent().getStringExtra(PushActivityBean.KEY_LINK);
        // The link is appended as an anchor under the message, e.g. message Hi and link L give
        // Hi<br/><a href="L">L</a>.
        msg = new StringBuilder(msg).append("<br/>").append("<a href=\"").append(link).append("\">").append(link).append("</a>").toString();
        tvDetail.setText(Html.fromHtml(msg));

        // The image extra is a local file path; when PushUtils.isNull flags it or decoding gives
        // no bitmap, the image view is hidden.
        String image = getIntent().getStringExtra(PushActivityBean.KEY_IMAGE);
        Bitmap bitmap = null;
        if (!PushUtils.isNull(image)) {
            try {
                bitmap = BitmapFactory.decodeFile(image);
            } catch (Exception e) {
                GLogger.i(TAG, e);
            }
        }
        if (bitmap == null) {
            ivImage.setVisibility(View.GONE);
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Width is the screen width less 10 dp and height keeps the aspect ratio: a 600x400
            // bitmap on a 1080 px screen at density 3 gets 1050x700.
            width = outMetrics.widthPixels - Math.round(10 * outMetrics.density);
            height = height * width / bitmap.getWidth();
            lp.width = width;
            lp.height = height;
            ivImage.setLayoutParams(lp);
            ivImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_push_theme_details_use:// select the pushed theme and open the camera
                // Theme selection runs off the main thread, and only when the style id appears in
                // the template list loaded from THEME_TEMPLATE_FILE_NAME; a non-numeric id makes
                // parseInt throw, which is printed and ignored.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... arg0) {
                        String styleId = getIntent().getStringExtra(PushActivityBean.KEY_STYLE_ID);
                        if (styleId != null && styleId != null) {
                            List<ThemeXMLStruct> json = ThemeXMLConsole.loadJSONFile(ThemeNetConsole.THEME_TEMPLATE_FILE_NAME);
                            if (ThemeXMLConsole.isStyeIdIn(json, styleId)) {
                                try {
                                    GLogger.i(ThemeXMLConsole.class.getName(),"push activity");
                                    ThemeXMLConsole.setSelect(Integer.parseInt(styleId));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return null;
                    }
                }.execute();

                // The camera starts without waiting for the background task, then this screen
                // closes.
                PgCameraApplication.startCameraActivity(this);
                finish();
                break;
            // The back control and any other view just close the screen.
            case R.id.iv_push_theme_details_back:
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng pause and resume calls are paired so the SDK can time this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
