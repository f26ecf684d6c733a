/*
 * Stand-in for the Umeng exchange SDK's ExchangeRequest (an ad service, not rebuilt here): a report
 * of the exchange pages, built in the form its callers use.
 */
package com.umeng.newxp.net;

import android.content.Context;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ReportInfo;

public class ExchangeRequest extends ReportRequest {

    public static class Builder {
        private final ExchangeRequest r = new ExchangeRequest();

        public Builder(Context context) {
        }

        public Builder setType(int action) {
            r.action = action;
            return this;
        }

        public Builder setPosition(int position) {
            r.position = position;
            return this;
        }

        public Builder setTimeConsuming(long ms) {
            r.timeConsuming = ms;
            return this;
        }

        public Builder setPage(int page) {
            r.page = page;
            return this;
        }

        public Builder setAdType(int layoutType) {
            r.layoutType = layoutType;
            return this;
        }

        public Builder setPromoters(Promoter[] promoters) {
            r.promoters = promoters;
            return this;
        }

        public Builder setHeaders(ReportInfo info) {
            r.info = info;
            return this;
        }

        public Builder setSlotId(String slotId) {
            r.slotId = slotId;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            r.sessionId = sessionId;
            return this;
        }

        public ExchangeRequest build() {
            return r;
        }
    }
}
