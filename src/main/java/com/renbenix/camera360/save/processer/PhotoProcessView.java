/*
 * Shows a draggable floating message view directly through the WindowManager, as a single instance
 * shared by the whole process. The view is inflated and its layout parameters are built once;
 * show, hide and sendMsg then attach and detach it.
 */
package com.renbenix.camera360.save.processer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import mineRio.Android.Camera360.R;

public class PhotoProcessView {
    private static volatile PhotoProcessView INSTANCE = null;

    private TextView photoProcessMsg;
    public View mRootView;
    private WindowManager wm;
    private WindowManager.LayoutParams params;
    public Context mContext;

    private PhotoProcessView(Context context) {
        mContext = context;
        init();
    }

    /**
     * Double-checked locking on a volatile field. The context passed on the first call is kept for
     * the life of the process, and the contexts from later calls are ignored.
     */
    public static PhotoProcessView getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PhotoProcessView.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PhotoProcessView(context);
                }
            }
        }
        return INSTANCE;
    }

    View.OnTouchListener myTouchListenter = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw screen coordinates are used, so during a move or on release the view's top-left
            // corner is placed at the finger's position.
            float x = event.getRawX();
            float y = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    updatePosition(x, y);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    updatePosition(x, y);
                    break;
                }
            }
            return true;
        }
    };


    private void init () {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mRootView = inflater.inflate(R.layout.layout_photo_process, null);
        photoProcessMsg = (TextView) mRootView.findViewById(R.id.photoProcessMsg);
        mRootView.setOnTouchListener(myTouchListenter);
        wm = (WindowManager) mContext.getApplicationContext().getSystemService("window");
        params = new WindowManager.LayoutParams();

        params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

        // Not focusable and not touch-modal, so touches outside the view go to the windows behind
        // it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 100;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // 初始位置在屏幕左侧中部
        params.x = 0;
        // With top-left gravity the view starts at the left edge, half the display height down.
        params.y = wm.getDefaultDisplay().getHeight() / 2;
    }

    private void updatePosition(float x, float y) {
        params.x = (int)x;
        params.y = (int)y;
        wm.updateViewLayout(mRootView, params);
    }
    public void hide() {
        wm.removeView(mRootView);
    }

    /**
     * Removes the view, sets the new text and adds it back, so the view must already be attached
     * when this is called.
     */
    public void sendMsg(String processMsg) {
        wm.removeView(mRootView);
        photoProcessMsg.setText(processMsg);
        wm.addView(mRootView, params);
    }

    public void show() {
        // Adds the view with the stored parameters. Calling this while the view is already
        // attached is not guarded here.
        wm.addView(mRootView, params);
    }
}
