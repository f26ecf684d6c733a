/*
 * Stand-in for the Umeng exchange SDK's ExHeader (an ad service, not rebuilt here): a view put on
 * top of an exchange list.
 */
package com.umeng.newxp.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

public class ExHeader {

    private final View mView;

    public ExHeader(View view) {
        mView = view;
    }

    void attachToList(Context context, ListView listView) {
        listView.addHeaderView(mView);
    }
}
