/*
 * Fragment base that records whether it is paused and accepts rotation requests that it ignores by
 * default.
 */
package com.renbenix.camera360.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renbenix.camera360.lib.ui.Rotatable;

public class BaseFragment extends Fragment implements Rotatable {
    /**
     * True from creation until onResume and again after onPause, so subclasses can skip UI work
     * while not resumed.
     */
    protected boolean mIsPausing = true;

    @Override
    public void onCreate(Bundle savedInstanceState){
        mIsPausing = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        mIsPausing = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        mIsPausing = false;
        super.onResume();
    }

    /**
     * Rotation is ignored here; subclasses override this to rotate their views.
     */
    @Override
    public void setOrientation(int degree, boolean animation) {
    }
}
