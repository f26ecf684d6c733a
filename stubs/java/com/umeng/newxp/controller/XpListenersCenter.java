/*
 * Stand-in for the Umeng exchange SDK's XpListenersCenter (an ad service, not rebuilt here): the
 * callbacks of the exchange views and data service.
 */
package com.umeng.newxp.controller;

import android.view.View;
import android.view.ViewGroup;

import com.umeng.newxp.Promoter;

import java.util.List;

public class XpListenersCenter {

    public enum STATUS {
        SUCCESS, FAIL
    }

    public enum BindMode {
        BIND_FORM_CACHE, BIND_FROM_NET
    }

    /** status 0: the request failed (promoters may be null); any other value: promoters came. */
    public interface ExchangeDataRequestListener {
        void dataReceived(int status, List<Promoter> promoters);
    }

    public interface InitializeListener {
        void onStartRequestData(int code);

        void onReceived(int count);
    }

    /** Hears each list row as the adapter binds it. */
    public interface AdapterListener {
        void onBind(int position, View view, Promoter promoter);
    }

    public interface ListClickListener {
        void click(Promoter promoter);
    }

    public interface LargeGalleryBindListener {
        void onStart(BindMode mode, ViewGroup page);

        void onEnd(STATUS status, ViewGroup page);
    }

    public interface onPageChangedListener {
        void onPageChanged(int position, Promoter promoter, View parent);
    }
}
