/*
 * An event carrying one boolean, which its constructor sets and isNew returns unchanged.
 */
package com.renbenix.camera360.shop.event;

import com.renbenix.lib.eventbus.BaseEvent;

public class ProductsHaveNewFlagInShop extends BaseEvent {

    private boolean isNew = false;

    public ProductsHaveNewFlagInShop(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isNew() {
        return isNew;
    }
}
