package com.renbenix.camera360.nearbytransfer.receiver;

import android.support.v4.app.Fragment;

/**
 * Base for receiver screens; gives typed access to NbtfReceiverActivity.
 */
public class NbtfReceiveBaseFragment extends Fragment {

    public NbtfReceiverActivity getContainerActviity() {
        return (NbtfReceiverActivity) getActivity();
    }
}
