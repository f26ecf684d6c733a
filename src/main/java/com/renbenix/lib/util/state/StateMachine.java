package com.renbenix.lib.util.state;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A state machine whose messages are handled one at a time on a looper. The current state handles
 * each message; a transitionTo made while handling it takes effect after: the current state's
 * exit, then the new state's enter, then the deferred messages are handled first, in the order
 * they were deferred.
 */
public class StateMachine {

    private final String mName;
    private final Handler mHandler;
    private final List<State> mStates = new ArrayList<State>();
    private final List<Message> mDeferred = new ArrayList<Message>();
    private State mInitialState;
    private volatile State mCurrentState;
    private State mDestState;
    private boolean mHalted = false;

    protected StateMachine(String name, Looper looper) {
        mName = name;
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    protected final void addState(State state) {
        if (!mStates.contains(state)) {
            mStates.add(state);
        }
    }

    protected final void setInitialState(State state) {
        mInitialState = state;
    }

    /**
     * Makes the initial state current at once; its enter runs on the looper before any message.
     */
    public void start() {
        final State initial = mInitialState;
        mCurrentState = initial;
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (initial != null && mCurrentState == initial && !mHalted) {
                    initial.enter();
                }
            }
        });
    }

    /**
     * Stops the machine after the messages sent before: the current state exits and onHalting
     * runs; later messages are ignored.
     */
    public final void quit() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHalted) {
                    return;
                }
                mHalted = true;
                if (mCurrentState != null) {
                    mCurrentState.exit();
                }
                onHalting();
            }
        });
    }

    /**
     * Called on the looper when the machine stops.
     */
    protected void onHalting() {
    }

    protected final State getCurrentState() {
        return mCurrentState;
    }

    public final Handler getHandler() {
        return mHandler;
    }

    /**
     * Switches to destState once the message being handled is done.
     */
    protected final void transitionTo(State destState) {
        mDestState = destState;
    }

    /**
     * Keeps a copy of msg to be handled again after the next state change.
     */
    protected final void deferMessage(Message msg) {
        mDeferred.add(Message.obtain(msg));
    }

    public final Message obtainMessage(int what) {
        return Message.obtain(mHandler, what);
    }

    public final void sendMessage(int what) {
        mHandler.sendMessage(obtainMessage(what));
    }

    public final void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public final void sendMessageDelayed(int what, long delayMillis) {
        mHandler.sendMessageDelayed(obtainMessage(what), delayMillis);
    }

    protected final void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    private void processMessage(Message msg) {
        State state = mCurrentState;
        if (state == null || mHalted) {
            return;
        }
        if (!state.processMessage(msg)) {
            GLogger.d(mName, state.getName() + " did not handle message what=" + msg.what);
        }
        performTransitions();
    }

    private void performTransitions() {
        boolean changed = false;
        while (mDestState != null) {
            State dest = mDestState;
            mDestState = null;
            if (mCurrentState != null) {
                mCurrentState.exit();
            }
            mCurrentState = dest;
            dest.enter();
            changed = true;
        }
        if (changed) {
            // Deferred messages go to the front of the queue, keeping their order.
            for (int i = mDeferred.size() - 1; i >= 0; i--) {
                Message m = mDeferred.get(i);
                m.setTarget(mHandler);
                mHandler.sendMessageAtFrontOfQueue(m);
            }
            mDeferred.clear();
        }
    }
}
