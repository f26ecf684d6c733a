/*
 * Receives broadcast events that carry an action code, and handles two of them. For one, it
 * decodes the payload bytes to a string, saves that string in preferences under push_data and
 * starts PushService with it in the json extra, where PushService reads the message. For the
 * other, it saves the client id. Other actions are ignored.
 */
package com.renbenix.camera360.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renbenix.camera360.push.utils.PushPreference;

public class PushGeTuiReceiver extends BroadcastReceiver {

    private static String TAG = "GexinSdkDemo";

    private Context mContext = null;
    /**
     * Static, so the last seen client id and the preference object outlive a single receiver
     * instance; both are replaced on each broadcast.
     */
    private static String mClientId = null;
    private static PushPreference mPreference = null;

    private static final String TAG_JSON = "json";

    private void setPushIntent(String payloadData) {
        if (payloadData == null) {
            return;
        }

        mPreference.putString("push_data", payloadData);
        mPreference.commit();
        Intent intent = new Intent(mContext, PushService.class);
        intent.putExtra(TAG_JSON, payloadData);
        mContext.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        mContext = context;
        Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));
        mPreference = new PushPreference(mContext);

        String payloadData;

        switch (bundle.getInt("action")) {
        case 10001:
            // 获取透传数据
            byte[] payload = bundle.getByteArray("payload");

            if (payload != null) {
                // Decoded with the platform default charset.
                payloadData = new String(payload);
                // 解析透传消息
                Log.d(TAG, "Got Payload:" + payloadData);
                setPushIntent(payloadData);
            }
            break;

        case 10002:
            // 获取ClientID(CID)
            mClientId = bundle.getString("clientid");

            Log.i(TAG, "cid:" + mClientId);
            if (mClientId != null) {
                mPreference.putString("clientId", mClientId);
                mPreference.commit();
            }

            break;

        default:
            break;
        }
    }
}
