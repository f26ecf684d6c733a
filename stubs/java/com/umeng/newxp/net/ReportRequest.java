/*
 * Stand-in for the Umeng exchange SDK's ReportRequest (an ad service, not rebuilt here): one
 * impression or click report of the exchange views. Builder and ReportRequestBuilder are the two
 * forms its callers build it in.
 */
package com.umeng.newxp.net;

import android.content.Context;

import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.ReportInfo;

import java.util.Arrays;

public class ReportRequest {

    int action;
    int source;
    long state;
    int layoutType;
    int position;
    int page;
    Promoter[] promoters;
    ReportInfo info;
    String slotId;
    String sessionId;
    long timeConsuming;

    ReportRequest() {
    }

    @Override
    public String toString() {
        return "action=" + action + " source=" + source + " state=" + state + " layout=" + layoutType
                + " position=" + position + " page=" + page + " slot=" + slotId + " session=" + sessionId
                + " tcost=" + timeConsuming + " promoters=" + Arrays.toString(promoters) + " info=" + info;
    }

    public static class Builder {
        private final ReportRequest r = new ReportRequest();

        public Builder(Context context) {
        }

        public Builder setActionType(int action) {
            r.action = action;
            return this;
        }

        public Builder setPageLevel(int page) {
            r.page = page;
            return this;
        }

        public Builder setLayoutType(int layoutType) {
            r.layoutType = layoutType;
            return this;
        }

        public Builder setSlotIndex(int position) {
            r.position = position;
            return this;
        }

        public Builder setPromoters(Promoter[] promoters) {
            r.promoters = promoters;
            return this;
        }

        public Builder setReportInfo(ReportInfo info) {
            r.info = info;
            return this;
        }

        public Builder setSlotId(String slotId) {
            r.slotId = slotId;
            return this;
        }

        public Builder setTimeConsuming(long ms) {
            r.timeConsuming = ms;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            r.sessionId = sessionId;
            return this;
        }

        public ReportRequest build() {
            return r;
        }
    }

    public static class ReportRequestBuilder {
        private final ReportRequest r = new ReportRequest();

        public ReportRequestBuilder(Context context) {
        }

        public ReportRequestBuilder setAction(int action) {
            r.action = action;
            return this;
        }

        public ReportRequestBuilder withType(int action) {
            return setAction(action);
        }

        public ReportRequestBuilder withSource(int source) {
            r.source = source;
            return this;
        }

        public ReportRequestBuilder withState(long state) {
            r.state = state;
            return this;
        }

        public ReportRequestBuilder setPosition(int position) {
            r.position = position;
            return this;
        }

        public ReportRequestBuilder setTimeConsuming(long ms) {
            r.timeConsuming = ms;
            return this;
        }

        public ReportRequestBuilder setPage(int page) {
            r.page = page;
            return this;
        }

        public ReportRequestBuilder setLayoutType(int layoutType) {
            r.layoutType = layoutType;
            return this;
        }

        public ReportRequestBuilder withLayoutType(int layoutType) {
            return setLayoutType(layoutType);
        }

        public ReportRequestBuilder setPromoters(Promoter[] promoters) {
            r.promoters = promoters;
            return this;
        }

        public ReportRequestBuilder withPromoters(Promoter[] promoters) {
            return setPromoters(promoters);
        }

        public ReportRequestBuilder setExtra(ReportInfo info) {
            r.info = info;
            return this;
        }

        public ReportRequestBuilder withExtra(ReportInfo info) {
            return setExtra(info);
        }

        public ReportRequestBuilder setSlotId(String slotId) {
            r.slotId = slotId;
            return this;
        }

        public ReportRequestBuilder withSlotId(String slotId) {
            return setSlotId(slotId);
        }

        public ReportRequestBuilder setSessionId(String sessionId) {
            r.sessionId = sessionId;
            return this;
        }

        public ReportRequestBuilder withSessionId(String sessionId) {
            return setSessionId(sessionId);
        }

        public ReportRequest build() {
            return r;
        }
    }
}
