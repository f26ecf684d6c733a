/*
 * Plain data holder for a customised order and its product lines, with every field filled as it
 * stands; only stateChanged has a default, false.
 */
package com.renbenix.camera360.order.model;

import java.util.List;

/**
 * Custom order.
 */
public class OrderBean {
    public String status;
    public String showStatus;
    public String oid;
    public String userId;
    public String type;
    public long createTime;
    public List<MagicData> detail;
    public boolean stateChanged = false;
    
    public static class MagicData {
        public String id;
        public String oid;
        public String productName;
        public String productId;
        public String amount;
        public String buyCount;
        public String promoteType;
    }
}
