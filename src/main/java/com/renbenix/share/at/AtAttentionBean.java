/*
 * Holds one person who can be @-mentioned, plus two list-only flags: the row may be a group header
 * (isTag) and may be marked as selected. Equality and hash use only uid, so beans with the same
 * uid match in maps, sets and list lookups whatever their name or selection.
 */
package com.renbenix.share.at;

import java.io.Serializable;

public class AtAttentionBean implements Serializable {
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AtAttentionBean)) return false;
        AtAttentionBean that = (AtAttentionBean) o;
        // Two beans with a null uid are equal; a null uid on only one side makes them unequal.
        if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // A null uid hashes to 0, which agrees with equals treating two null uids as equal.
        return uid != null ? uid.hashCode() : 0;
    }
    private static final long serialVersionUID = 124L;
    private String uid;
    private String name;
    private int defHead;
    private String at;
    private String head;
    private String site;
    private String groupType;
    /**
     * Starts false, so a bean built from server data is a person row, not a header.
     */
    private boolean isTag = false;
    private boolean isSelected;

    public String getAt() {
        return at;
    }

    public int getDefHead() {
        return defHead;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getHead() {
        return head;
    }

    public String getName() {
        return name;
    }

    public String getSite() {
        return site;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isTag() {
        return isTag;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public void setDefHead(int defHead) {
        this.defHead = defHead;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setTag(boolean isTag) {
        this.isTag = isTag;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
