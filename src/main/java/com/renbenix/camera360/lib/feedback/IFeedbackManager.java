package com.renbenix.camera360.lib.feedback;

import java.util.Set;

/**
 * The feedback log's manager: one queue and writer per key, fed by log and drained to the keys'
 * files once started.
 */
public interface IFeedbackManager {

    /** Sets up a queue, a file and a writer for each key. */
    void init(Set<String> keys);

    /** Starts the writers. */
    void start();

    /** Queues one line of the given application (key) and level. */
    void log(String application, String logLevel, String msg, boolean isDebug);

    /** Asks the writers to stop. */
    void destroy();
}
