/*
 * Base for the sender screens: it gives typed access to the host activity and a back hook that
 * does not consume the press by default.
 */
package com.renbenix.camera360.nearbytransfer.sender;

import android.support.v4.app.Fragment;

public class NbtfSendBaseFragment extends Fragment {

    public NbtfSendActivity getContainerActivity() {
        return (NbtfSendActivity) getActivity();
    }

    /**
     * Return true to consume the press; NbtfSendActivity.onBackPressed checks this first.
     */
    public boolean onBackPressed() {
        return false;
    }

}
