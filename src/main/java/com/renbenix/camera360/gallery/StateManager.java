/*
 * Holds a gallery activity's ActivityState pages on a stack and drives their lifecycle from the
 * activity's: only the top page is resumed, and only while mIsResumed. startState and
 * startStateForResult pause the current top and push a new page. finishState pops the top, passes
 * its ResultEntry to the page below as mReceivedResults and resumes it; for the last page it
 * finishes the activity instead. saveState and restoreFromState turn the stack into bundles of
 * class, data and page state and back.
 */
package com.renbenix.camera360.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;

import com.renbenix.album.common.PGLog;

import java.util.Stack;

/**
 * The stack of pages of a gallery activity. The top page is the one shown and, while the
 * activity is resumed, the resumed one. Finishing the last page finishes the activity, with the
 * page's result.
 */
public class StateManager {
    private static final String TAG = "StateManager";
    /**
     * Bundle keys for saveState and restoreFromState; changing them makes previously saved state
     * unreadable.
     */
    private static final String KEY_MAIN = "activity-state";
    private static final String KEY_DATA = "data";
    private static final String KEY_STATE = "bundle";
    private static final String KEY_CLASS = "class";

    private final RootActivity mActivity;
    private final Stack<StateEntry> mStack = new Stack<StateEntry>();
    /**
     * Mirrors the activity's resumed state; pages are resumed or paused only while this is true.
     */
    private boolean mIsResumed = false;
    /**
     * Result for the activity as a whole. It is set only when startStateForResult runs on an empty
     * stack, and written out when the last page finishes.
     */
    private ActivityState.ResultEntry mResult;

    private static class StateEntry {
        final Bundle data;
        final ActivityState activityState;

        StateEntry(Bundle data, ActivityState state) {
            this.data = data;
            this.activityState = state;
        }
    }

    public StateManager(RootActivity activity) {
        mActivity = activity;
    }

    private ActivityState newState(Class<? extends ActivityState> klass) {
        try {
            // Pages need an accessible no-argument constructor; any failure becomes an
            // AssertionError.
            return klass.newInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void startState(Class<? extends ActivityState> klass, Bundle data) {
        PGLog.v(TAG, "startState " + klass);
        ActivityState state = newState(klass);
        if (!mStack.isEmpty()) {
            ActivityState top = getTopState();
            // The old top is only paused, not destroyed, so it resumes when the new page finishes.
            if (mIsResumed) top.onPause();
        }
        push(state, data, null);
    }

    public void startStateForResult(Class<? extends ActivityState> klass, int requestCode,
            Bundle data) {
        PGLog.v(TAG, "startStateForResult " + klass + ", " + requestCode);
        ActivityState state = newState(klass);
        ActivityState.ResultEntry entry = new ActivityState.ResultEntry();
        entry.requestCode = requestCode;
        if (!mStack.isEmpty()) {
            ActivityState top = getTopState();
            // Clears results the top had received, so whatever it gets next is this request's.
            top.mReceivedResults = null;
            if (mIsResumed) top.onPause();
        } else {
            // With no page to receive it, the result belongs to the activity and goes out when
            // this page finishes.
            mResult = entry;
        }
        push(state, data, entry);
    }

    private void push(ActivityState state, Bundle data, ActivityState.ResultEntry result) {
        // Pushed before onCreate so getTopState already returns the new page while it creates.
        // Without saved state it is resumed only if the manager is.
        state.initialize(mActivity, data);
        state.mResult = result;
        mStack.push(new StateEntry(data, state));
        state.onCreate(data, null);
        if (mIsResumed) state.resume();
    }

    /**
     * Puts a new page in place of oldState (which must be on top).
     */
    public void switchState(ActivityState oldState, Class<? extends ActivityState> klass,
            Bundle data) {
        PGLog.v(TAG, "switchState " + oldState + ", " + klass);
        // Only the top page can be switched; anything else throws.
        if (oldState != getTopState()) {
            throw new IllegalArgumentException("The stateview to be switched is not at the top");
        }
        mStack.pop();
        if (mIsResumed) oldState.onPause();
        oldState.onDestroy();
        ActivityState state = newState(klass);
        state.initialize(mActivity, data);
        // The new page inherits the old one's ResultEntry, so a caller waiting on a result still
        // gets it.
        state.mResult = oldState.mResult;
        mStack.push(new StateEntry(data, state));
        state.onCreate(data, null);
        if (mIsResumed) state.resume();
    }

    /**
     * Drops the top page without resuming the one below (a new page is about to be started).
     */
    public void destroyTop() {
        if (mStack.isEmpty()) return;
        // Unlike finishState, no result is passed down and the last page does not finish the
        // activity.
        ActivityState state = mStack.pop().activityState;
        if (mIsResumed) state.onPause();
        state.onDestroy();
    }

    public void finishState(ActivityState state) {
        if (mStack.isEmpty() || state != getTopState()) {
            PGLog.w(TAG, "finishState: not the top state " + state);
            return;
        }
        // Finishing the last page finishes the activity, with mResult as its result when one was
        // set.
        if (mStack.size() == 1) {
            Activity activity = mActivity;
            if (mResult != null) {
                activity.setResult(mResult.resultCode, mResult.resultData);
            }
            activity.finish();
            // If the activity refuses to finish, the page stays on the stack untouched.
            if (!activity.isFinishing()) {
                PGLog.w(TAG, "finish is rejected, keep the last state");
                return;
            }
        }
        mStack.pop();
        // Marked finishing before onPause and onDestroy, so the page knows it is leaving for good.
        state.setFinishing();
        if (mIsResumed) state.onPause();
        state.onDestroy();
        if (!mStack.isEmpty()) {
            ActivityState top = getTopState();
            // The finished page's result goes to the page below; it is null for pages started with
            // startState.
            top.mReceivedResults = state.mResult;
            if (mIsResumed) top.resume();
        }
    }

    public ActivityState getTopState() {
        return mStack.isEmpty() ? null : mStack.peek().activityState;
    }

    public int getStateCount() {
        return mStack.size();
    }

    public boolean hasStateClass(Class<? extends ActivityState> klass) {
        for (StateEntry entry : mStack) {
            if (klass.isInstance(entry.activityState)) return true;
        }
        return false;
    }

    public void resume() {
        // Repeated calls do nothing, so the top page is never resumed twice in a row.
        if (mIsResumed) return;
        mIsResumed = true;
        if (!mStack.isEmpty()) getTopState().resume();
    }

    public void pause() {
        if (!mIsResumed) return;
        mIsResumed = false;
        if (!mStack.isEmpty()) getTopState().onPause();
    }

    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the top page receives activity results.
        if (!mStack.isEmpty()) getTopState().onStateResult(requestCode, resultCode, data);
    }

    public void onConfigurationChange(Configuration config) {
        for (StateEntry entry : mStack) {
            entry.activityState.onConfigurationChanged(config);
        }
    }

    public void onBackPressed() {
        if (!mStack.isEmpty()) getTopState().onBackPressed();
    }

    public void destroy() {
        while (!mStack.isEmpty()) {
            // Pages are destroyed top first without being paused.
            mStack.pop().activityState.onDestroy();
        }
        mStack.clear();
    }

    /**
     * Keeps each page's class, data and saved state, bottom first.
     */
    public void saveState(Bundle outState) {
        // Stack iterates from bottom to top, so index 0 is the bottom page.
        Parcelable[] list = new Parcelable[mStack.size()];
        int i = 0;
        for (StateEntry entry : mStack) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_CLASS, entry.activityState.getClass());
            bundle.putBundle(KEY_DATA, entry.data);
            Bundle state = new Bundle();
            entry.activityState.onSaveState(state);
            bundle.putBundle(KEY_STATE, state);
            list[i++] = bundle;
        }
        outState.putParcelableArray(KEY_MAIN, list);
    }

    /**
     * Rebuilds the pages saveState kept; false when there was nothing.
     */
    @SuppressWarnings("unchecked")
    public boolean restoreFromState(Bundle inState) {
        Parcelable[] list = inState == null ? null : inState.getParcelableArray(KEY_MAIN);
        // Null state, no saved array or an empty one means nothing to restore.
        if (list == null || list.length == 0) return false;
        for (Parcelable parcelable : list) {
            Bundle bundle = (Bundle) parcelable;
            Class<? extends ActivityState> klass =
                    (Class<? extends ActivityState>) bundle.getSerializable(KEY_CLASS);
            Bundle data = bundle.getBundle(KEY_DATA);
            // Pushed in saved order, so the bottom page stays at the bottom. Each page gets its
            // saved state in onCreate but is not resumed here; mResult and the pages' result
            // entries are not restored.
            ActivityState state = newState(klass);
            state.initialize(mActivity, data);
            state.onCreate(data, bundle.getBundle(KEY_STATE));
            mStack.push(new StateEntry(data, state));
        }
        return true;
    }
}
