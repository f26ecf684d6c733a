package com.lenovo.content.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of content (a folder, an album) holding its items and sub-containers.
 */
public class ContentContainer extends ContentObject {

    private final List<ContentItem> items = new ArrayList<ContentItem>();
    private final List<ContentContainer> children = new ArrayList<ContentContainer>();

    public ContentContainer(ContentType contentType, ContentProperties properties) {
        super(contentType, properties);
    }

    public void addItem(ContentItem item) {
        items.add(item);
    }

    public void addChild(ContentContainer child) {
        children.add(child);
    }

    public List<ContentItem> getItems() {
        return items;
    }

    public List<ContentContainer> getChildren() {
        return children;
    }

    /**
     * The items here and in every sub-container, depth first.
     */
    public List<ContentItem> getAllItems() {
        List<ContentItem> all = new ArrayList<ContentItem>(items);
        for (ContentContainer child : children) {
            all.addAll(child.getAllItems());
        }
        return all;
    }
}
