/*
 * Serves as the entry screen of nearby transfer: one button starts photo picking for sending, and
 * the other opens the receiver screen for a result. Picked paths come back through
 * onActivityResult, are filtered to files that still exist, and are passed on to NbtfSendActivity;
 * a reject code from the receiver shows a toast instead. When launched with the INTENT_PICK_PHOTOS
 * flag, in onCreate or in onNewIntent, it opens the photo chooser at once. It stays registered on
 * PGEventBus from onCreate to onDestroy, so a FinishNbtfActivityEvent posted elsewhere can close
 * it.
 */
package com.renbenix.camera360.nearbytransfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.photochoice.C360PhotoChoiceActivity;
import com.renbenix.camera360.nearbytransfer.event.FinishNbtfActivityEvent;
import com.renbenix.camera360.nearbytransfer.receiver.NbtfReceiverActivity;
import com.renbenix.camera360.nearbytransfer.sender.NbtfSendActivity;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.eventbus.PGEventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import mineRio.Android.Camera360.R;

public class NbtfActiviy extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = NbtfActiviy.class.getSimpleName();
    /**
     * Request code for the receiver screen; onActivityResult matches it before reading the
     * RESULT_CODE extra.
     */
    public static final int AS_RECEIVER = 0x41;
    /**
     * Value of the RESULT_CODE extra that makes onActivityResult show the already-rejected toast.
     */
    public static final int CODE_REJECT = 0x40;
    public static final String RESULT_CODE = "result_code";
    private static final int SELECT_PICTURE = 0x21;
    private static final int SELECT_RECEIVER = 0x22;
    /**
     * Boolean extra; when true, the screen opens the photo chooser right after it is created or
     * gets a new intent.
     */
    public static final String INTENT_PICK_PHOTOS = "intent_pick_photos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nbtf_layout_main);
        findViewById(R.id.ly_nbtf_receive).setOnClickListener(this);
        findViewById(R.id.ly_nbtf_send).setOnClickListener(this);

        TitleView titleView = (TitleView) findViewById(R.id.title_view_nbtf_main);
        titleView.setTiTleText(R.string.nearby_transfer_title);
        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightBtnClick() {
            }
        });
        // Must be undone in onDestroy; while registered, FinishNbtfActivityEvent posts reach
        // onEvent and finish this screen.
        PGEventBus.getInstance().register(this);

        if (getIntent().getBooleanExtra(INTENT_PICK_PHOTOS, false)) {
            pickerPhotos();
        }
    }

    @Override
    protected void onDestroy() {
        PGEventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    public void onEvent(FinishNbtfActivityEvent event) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs when an existing instance gets a new launch intent, so the pick-photos flag works
        // here as well as in onCreate.
        if (intent.getBooleanExtra(INTENT_PICK_PHOTOS, false)) {
            pickerPhotos();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_PICTURE && data != null) {
            ArrayList<String> pathList = data.getStringArrayListExtra("paths");
            if (pathList != null && pathList.size() > 0) {
                // Drops paths whose file no longer exists. Removal goes through the iterator
                // because removing from the list inside this loop would throw
                // ConcurrentModificationException.
                Iterator<String> iterator = pathList.iterator();
                while (iterator.hasNext()) {
                    String path = iterator.next();
                    File file = new File(path);
                    if (!file.exists()) {
                        iterator.remove();
                    }
                }
                // If every path was dropped, the user gets a toast instead of a send screen. A
                // null or empty list from the start does nothing at all.
                if (pathList.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("paths", pathList);
                    enterSendModule(data);
                } else {
                    Toast.makeText(this, getString(R.string.nbtf_send_photo_no_effect_path), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == AS_RECEIVER && data != null) {
            // A missing extra reads as 0, which matches no case, so only CODE_REJECT gives
            // feedback.
            int result = data.getIntExtra(RESULT_CODE, 0);
            switch (result) {
                case CODE_REJECT:
                    Toast.makeText(this, R.string.nbtf_already_reject, Toast.LENGTH_LONG).show();
                    break;
            }
        }
        // Called after handling so that FragmentActivity still passes the result on to its
        // fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void enterReceiveModule() {
        Intent intent = new Intent(this, NbtfReceiverActivity.class);
        // The receiver screen's result returns to onActivityResult under AS_RECEIVER.
        startActivityForResult(intent, AS_RECEIVER);
    }

    public void enterSendModule(Intent data) {
        Intent intent = new Intent(this, NbtfSendActivity.class);
        intent.putStringArrayListExtra("paths", data.getStringArrayListExtra("paths"));
        startActivity(intent);
    }

    /**
     * Static variant for callers outside this activity; it copies only the "paths" list of the
     * given intent.
     */
    public static void enterSendModule(Context context, Intent data) {
        Intent intent = new Intent(context, NbtfSendActivity.class);
        intent.putStringArrayListExtra("paths", data.getStringArrayListExtra("paths"));
        context.startActivity(intent);
    }

    /**
     * Cuts the string so that its UTF-8 byte length fits within maxByteCount.
     */
    public static String subStringByByteCount(String srcStr, int maxByteCount) {
        // Non-positive limits are rejected before any encoding work.
        if (maxByteCount <= 0) {
            throw new IllegalArgumentException("maxBytes must > 0");
        }
        try {
            srcStr.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Fallback cut: each UTF-16 char encodes to at most 3 UTF-8 bytes, so maxByteCount / 3
            // chars stay within the limit. For 10 bytes this keeps 3 chars, and srcStr must be at
            // least that long.
            return srcStr.substring(0, maxByteCount / 3);
        }

        try {
            // A string already within the limit is returned unchanged.
            if (srcStr.getBytes("utf-8").length <= maxByteCount) {
                return srcStr;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder dstBuilder = new StringBuilder();

        try {
            int srcStrLength = srcStr.length();
            int count = 0;
            int size = 0;
            // Encodes one code point at a time and keeps a running byte total.
            for (int i = 0; i < srcStrLength; i = srcStr.offsetByCodePoints(i, 1)) {
                // Takes one whole code point, so a surrogate pair is never split into halves.
                String srcStrSub = srcStr.substring(i, srcStr.offsetByCodePoints(i, 1));
                size = srcStrSub.getBytes("utf-8").length;

                count += size;
                // The running total must stay below maxByteCount, so the code point that reaches
                // or passes it is left out. For "aé" (1 + 2 bytes) with limit 2, "a" brings the
                // total to 1 and is kept; "é" raises it to 3, so "a" is returned.
                if (count >= maxByteCount) {
                    return dstBuilder.toString();
                }

                dstBuilder.append(srcStrSub);
            }

            return dstBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the code-point loop throws.
        return srcStr.substring(0, maxByteCount / 3);
    }

    public void pickerPhotos() {
        Intent intent = new Intent(this, C360PhotoChoiceActivity.class);
        // The action string marks this chooser launch as a nearby-transfer pick; the chooser is
        // started without a request code.
        intent.setAction("camera360.gallery.pickphotos.nbtf");
        startActivity(intent);
    }

    public static void pickerPhotos(Context context) {
        // Static variant that opens GalleryActivity with the same action instead of the chooser.
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.setAction("camera360.gallery.pickphotos.nbtf");
        context.startActivity(intent);
    }

    public static void startMeForPickPhtots(Context context) {
        Intent intent = new Intent(context, NbtfActiviy.class);
        // The flag makes onCreate or onNewIntent open the photo chooser.
        intent.putExtra(INTENT_PICK_PHOTOS, true);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Send starts photo picking; receive opens the receiver screen.
        switch (v.getId()) {
            case R.id.ly_nbtf_send:
                pickerPhotos();
                break;
            case R.id.ly_nbtf_receive:
                enterReceiveModule();
                break;
        }
    }
}
