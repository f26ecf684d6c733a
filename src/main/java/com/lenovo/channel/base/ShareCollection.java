package com.lenovo.channel.base;

import com.lenovo.content.base.ContentContainer;

/**
 * A container shared as one unit (an album, a folder).
 */
public class ShareCollection {
    private final ContentContainer container;

    private ShareCollection(ContentContainer container) {
        this.container = container;
    }

    public static ShareCollection create(ContentContainer container) {
        return new ShareCollection(container);
    }

    public ContentContainer getContainer() {
        return container;
    }
}
