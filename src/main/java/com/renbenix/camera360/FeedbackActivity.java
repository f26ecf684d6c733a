/*
 * Shows a feedback log on screen. onCreate inflates the layout, fills a spinner with the names of
 * two FLogger.KEY values, initializes FLogger and then wires the listeners. Choosing a spinner
 * entry stores that name in mKey. The generate button runs a loop, waits a second, then reloads
 * the file that FeedbackManager maps to "COMMON" and scrolls to the bottom. The clear button
 * deletes that file and empties the text view. The handlers share the view fields assigned in
 * onCreate, so they rely on onCreate having run first.
 */
package com.renbenix.camera360;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renbenix.camera360.lib.feedback.F;
import com.renbenix.camera360.lib.feedback.FLogger;
import com.renbenix.camera360.lib.feedback.FeedbackManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Random;

import mineRio.Android.Camera360.R;

public class FeedbackActivity extends Activity {
    public static final String TAG = FeedbackActivity.class.getSimpleName();

    public static final String UPDATE_FEEDBACK_ICON_ACTION = "com.renbenix.camear360.feedback.update.mycenter";

    /**
     * Spinner entries in display order; a spinner position indexes straight into this array.
     */
    private static final String[] KEYS = {
            FLogger.KEY.USER.name(),
            FLogger.KEY.PICTURE.name(),
    };

    private Spinner mSpinKey;
    private Button mBtnGenLog;
    private Button mBtnClearLog;
    private ScrollView mSVLog;
    private TextView mTvLogname;
    private TextView mTvLog;
    private Button mBtnUpload;
    private TextView mTvUploadInfo;

    /**
     * Set to KEYS[0] in onCreate and replaced by the spinner listener on each selection.
     */
    private String mKey;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        mSpinKey = (Spinner)findViewById(R.id.spi_key);
        mBtnGenLog = (Button)findViewById(R.id.btn_genlog);
        mBtnClearLog = (Button)findViewById(R.id.btn_clear_log);
        mSVLog = (ScrollView)findViewById(R.id.sv_log);
        mTvLogname = (TextView)findViewById(R.id.tv_logname);
        mTvLog = (TextView)findViewById(R.id.tv_log);
        mBtnUpload = (Button)findViewById(R.id.btn_upload);
        mTvUploadInfo = (TextView)findViewById(R.id.tv_upload_info);

        ArrayAdapter<String> adapterKey = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, KEYS);
        adapterKey.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinKey.setAdapter(adapterKey);
        // Mirrors the spinner's initial selection at position 0, so mKey holds a value before any
        // selection callback arrives.
        mKey = KEYS[0];

        initFeedback();
        initListeners();
    }

    private void initFeedback() {
        // Passes the application context, which outlives this activity.
        FLogger.init(getApplicationContext());
    }

    private void initListeners() {
        mSpinKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the adapter built over KEYS, so it is 0 or 1 here.
                mKey = KEYS[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mBtnGenLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Random r = new Random();
                // Each of the 50 passes takes a random value from each of the three F enums, plus
                // the current time in milliseconds as a string.
                for (int i = 0; i < 50; i++) {
                    // Random picks are computed but not written anywhere
                    F.activity[] activities = F.activity.values();
                    F.activity a = activities[r.nextInt(activities.length)];
                    F.action[] actions = F.action.values();
                    F.action ac = actions[r.nextInt(actions.length)];
                    F.effect[] effects = F.effect.values();
                    F.effect e = effects[r.nextInt(effects.length)];
                    String k = String.valueOf(System.currentTimeMillis());
                }

                try {
                    // Click listeners run on the main thread, so the 1000 ms wait happens there,
                    // before the file is read.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                refreshLog();

                // Posting the scroll defers it until after the layout pass for the newly appended
                // text, so fullScroll scrolls to the real bottom.
                mSVLog.post(new Runnable() {
                    @Override
                    public void run() {
                        mSVLog.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });

        mBtnClearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the "COMMON" file, whatever mKey holds; the view is cleared
                // directly rather than re-read.
                FeedbackManager.getInstance().deleteLogFileByKey("COMMON");
                mTvLog.setText("");
            }
        });
    }

    private void refreshLog() {
        Map<String, String> map = FeedbackManager.getInstance().getFileMap();
        // If the map has no "COMMON" entry, value is null, the path ends in "null", and the
        // resulting FileNotFoundException is caught, leaving the log view empty.
        String value = map.get("COMMON");

        mTvLogname.setText(value);
        mTvLog.setText("");

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // The map value is a file name relative to the app's private files directory.
            fis = new FileInputStream(getFilesDir()+ File.separator+ value);

            isr = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isr);
            String line = null;
            // readLine strips line terminators, so each line gets its newline appended again.
            while((line=br.readLine()) != null) {
                mTvLog.append(line);
                mTvLog.append("\n");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close sits in its own try, so a failure on one still lets the remaining streams
            // be closed. Closing br also closes isr and fis underneath it.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
