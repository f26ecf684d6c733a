/*
 * Order message identified only by logic: equality, hash and ordering all use it, so a HashSet
 * collapses entries that share logic. compareTo needs non-null logic, while equals and hashCode
 * accept null.
 */
package com.renbenix.camera360.mycenter;

import android.text.TextUtils;

public class PGOrderMessage implements Comparable<PGOrderMessage> {
    public String id;
    public String type;
    public String logic;

    @Override
    public int compareTo(PGOrderMessage another) {
        return this.logic.compareTo(another.logic);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PGOrderMessage) {
            return TextUtils.equals(this.logic, ((PGOrderMessage) o).logic);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return logic == null ? 0 : logic.hashCode();
    }
}
