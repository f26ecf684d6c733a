package com.renbenix.share.bind;

/**
 * Callbacks of a request for the share sites (the dispatch) or the account binding. beforeThread
 * comes on the caller's thread before the request starts; the others come from the request's
 * thread.
 */
public interface IBindProcess {
    void beforeThread();

    void finishBind();

    void stopProgress();

    void fail();
}
