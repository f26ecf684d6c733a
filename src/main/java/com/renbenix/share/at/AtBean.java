/*
 * Holds one site's cached @-mention contacts: people keyed by uid, an ordered list of recently
 * mentioned uids, and the time the data was fetched. AtManager serializes it to a per-site file
 * and compares lastTime with its freshness window.
 */
package com.renbenix.share.at;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AtBean implements Serializable {

    private static final long serialVersionUID = 123L;
    private String site_code;// 网站标识
    private long lastTime;// 更新时间
    private Map<String, AtAttentionBean> mAttentionMap = new HashMap<String, AtAttentionBean>();// 存储key：uid
    /**
     * Null until set; nothing in this class creates it.
     */
    private LinkedList<String> mLastestKeys;// 最近@

    public long getLastTime() {
        return lastTime;
    }

    /**
     * Returns null, not an empty list, when there are no recent keys; otherwise it looks up each
     * key in order and skips keys with no map entry, so the result can be shorter than
     * mLastestKeys.
     */
    public List<AtAttentionBean> getLastestAttention() {
        if (mLastestKeys == null || mLastestKeys.size() == 0)
            return null;
        List<AtAttentionBean> mList = new ArrayList<AtAttentionBean>();
        for (String key : mLastestKeys)
            if (mAttentionMap.get(key) != null)
                mList.add(mAttentionMap.get(key));
        return mList;
    }

    public String getSite_code() {
        return site_code;
    }

    public Map<String, AtAttentionBean> getmAttentionMap() {
        return mAttentionMap;
    }

    public LinkedList<String> getmLastestKeys() {
        return mLastestKeys;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setSite_code(String site_code) {
        this.site_code = site_code;
    }

    public void setmAttentionMap(Map<String, AtAttentionBean> mAttentionMap) {
        this.mAttentionMap = mAttentionMap;
    }

    public void setmLastestKeys(LinkedList<String> mLastestKeys) {
        this.mLastestKeys = mLastestKeys;
    }

}
