/*
 * Fetches the share campaign, made of poster images and share text, from the store API. getInfo
 * wraps an ApiShareCampaign request in a future and turns the raw response into its Info payload.
 * Failures are reported through the future as a Fault.
 */
package com.renbenix.camera360.order.model;

import android.content.Context;

import com.renbenix.camera360.order.model.store.v1.ApiShareCampaign;
import com.renbenix.lib.os.AsyncFuture;
import com.renbenix.lib.os.AsyncFutureAdapter;
import com.renbenix.lib.os.Fault;

import java.util.List;

/**
 * Campaign model
 */
public class Campaign {
    
    private static final String TAG = Coupon.class.getSimpleName();

    public static class PosterImage {
        public int width;
        public int height;
        public String url;
    }
    
    public static class ShareInfo {
        public String shareTitle;
        public String shareUrl;
        public String shareDes;
    }
    
    /**
     * Filled by Gson as the data payload of ApiShareCampaign.Response, so field names must match
     * the server's JSON keys.
     */
    public static class Info {
        public List<PosterImage> list;
        public ShareInfo shareInfo;
    }
    
    private Context mContext;

    /**
     * Constructor
     * 
     * @param context
     */
    public Campaign(Context context) {
        mContext = context;
    }
    
    /**
     * Get campaign info
     * 
     * @return
     */
    public AsyncFuture<Info> getInfo() {
        // Nothing is sent here; the request runs only when the returned future is used.
        return new AsyncFutureAdapter<Info, ApiShareCampaign.Response>(new ApiShareCampaign(mContext)) {

            @Override
            public Info adapte(ApiShareCampaign.Response r) throws Exception {
                // Only status 200 yields the payload; any other status becomes a Fault carrying
                // the server's status and message.
                if (r.status == 200) {
                    return r.data;
                } else {
                    throw new Fault(r.status, r.message);
                }
            }
        };
    }
}
