/*
 * Routes a tap on either grid of ExchangeSwitcherView to its onPromoterClick with the tapped
 * PromoterItem.
 */
package com.umeng.newxp.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.umeng.newxp.controller.PromoterController.PromoterItem;

class ItemClickListener implements AdapterView.OnItemClickListener {
    // When promoter is clicked
     final ExchangeSwitcherView owner;

     ItemClickListener(ExchangeSwitcherView exchangeSwitcherView) {
        owner = exchangeSwitcherView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        PromoterItem item;
        // Any exception drops the click silently, such as a parent that is not a GridView, an item
        // that is not a PromoterItem, or one thrown inside onPromoterClick.
        try {
            GridView grid = (GridView) parent;
            ListAdapter listAdapter = grid.getAdapter();

            item = (PromoterItem) listAdapter.getItem(position);
            owner.onPromoterClick(item, view);
        } catch (Exception e) {
            return;
        }
    }
}
