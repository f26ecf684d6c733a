/*
 * Untitled notice screen that shows a message formatted with the number 90 and closes on its
 * button or on any key press; startMe launches it from a given context.
 */
package com.renbenix.camera360.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renbenix.camera360.base.BaseActivity;

import mineRio.Android.Camera360.R;

public class AppScreenSaver extends BaseActivity implements View.OnClickListener {

    private TextView mTextView = null;
    private Button mButton = null;

    public static void startMe(Context ctx) {
        Intent it = new Intent(ctx, AppScreenSaver.class);

        ctx.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_camera_sleep_alter);

        mTextView = (TextView) findViewById(R.id.content_tv);

        mTextView.setText(getResources().getString(R.string.str_app_saver_msg, 90));

        mButton = (Button) findViewById(R.id.bug_btn_feed_back);
        mButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key closes the screen, and the event still goes on to the default handler.
        finish();

        return super.onKeyDown(keyCode, event);
    }
}
