/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The invite SDK's name for NetworkService.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.tonesdk.IToneReceiver;
import com.lenovo.tonesdk.IToneSender;

public class NetworkManager extends NetworkService {

    public NetworkManager(Context context, final NetworkStatusListener listener, IToneSender toneSender,
            IToneReceiver toneReceiver, String nickname, int icon, boolean disableTone) {
        super(context, new NetworkStatusCallback() {
            @Override
            public void onNetworkStatusChanged(NetworkRole role, boolean enabled) {
                listener.onNetworkStatusChanged(NetworkStatusType.valueOf(role.name()), enabled);
            }
        }, toneSender, toneReceiver, nickname, icon, disableTone);
    }

    public void switchMode(NetworkState.Mode mode) {
        switchMode(ModeSwitcher.Mode.valueOf(mode.name()));
    }
}
