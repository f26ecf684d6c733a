/*
 * Process-wide singleton that buffers one result code and Intent between screens. setIntent
 * overwrites both and marks data as received only for a non-null Intent. The getters return the
 * last stored values without clearing them.
 */
package com.renbenix.camera360.camera.activity;

import android.content.Intent;

public class IntentBufferDataManager {
    private Intent intent = null;
    private int resultCode = 0;
    private boolean dataReceive = false;
    private static final IntentBufferDataManager INSTANCE = new IntentBufferDataManager();
    private IntentBufferDataManager(){

    }

    public static IntentBufferDataManager get(){
        return INSTANCE;
    }

    public boolean dataReceive(){
        return dataReceive;
    }

    public Intent getIntent(){
        return intent;
    }

    public int getResultCode(){
        return resultCode;
    }

    public void setIntent(int resultCode, Intent intent){
        this.intent = intent;
        // A result code stored with a null Intent leaves dataReceive() false.
        this.dataReceive = this.intent != null;
        this.resultCode = resultCode;
    }
}
