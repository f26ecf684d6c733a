package com.renbenix.lib.util.state;

import android.os.Message;

/**
 * A state of a {@link StateMachine}.
 */
public class State {

    /**
     * Called when the machine enters this state.
     */
    public void enter() {
    }

    /**
     * Called when the machine leaves this state.
     */
    public void exit() {
    }

    /**
     * Handles a message in this state.
     *
     * @return true when handled; an unhandled message is logged and dropped
     */
    public boolean processMessage(Message msg) {
        return false;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
