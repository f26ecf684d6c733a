/*
 * Loads the list of people who can be @-mentioned on one website. It reads them from a per-site
 * serialized file in app storage or fetches them from the server on a background thread, and
 * reports through IAtProcess callbacks. getPeoples uses the cached AtBean if it is no more than 36
 * hours old; otherwise, or when sync is forced, it starts an AtManager thread. getPeoplesSina only
 * reads the cache and keeps just the recently mentioned people. The thread turns the server JSON
 * into AtBean objects, lets the callback edit each one in beforeSave, writes it to disk when it
 * has friends, then calls finish.
 */
package com.renbenix.share.at;

import android.app.Activity;
import android.content.Context;

import com.renbenix.share.bind.BindManager;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.share.website.WebSiteInfoBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import mineRio.Android.Camera360.R;

public class AtManager extends Thread {
    /**
     * Used as a suffix after site_code, giving one cache file per site.
     */
    private static final String AT_FILE = "atfile.txt";
    // 36 hours
    private static final long UPDATE_TIME = 1000 * 60 * 60 * 36;

    /**
     * Returns the result of Context.deleteFile, which is false when that site had no cache file or
     * it could not be removed.
     */
    public static boolean clearFile(Context mContext, String site_code) {
        return mContext.deleteFile(site_code + AT_FILE);
    }

    public static void getPeoples(WebSiteInfoBean mWebSiteInfoBean, Activity mActivity,
            IAtProcess mAtAttentionProcess, boolean isSync) {
        if (!isSync) {
        	ObjectInputStream ois = null;
        	boolean fetching = false;
            try {
                AtBean mAtBean = null;
                try {
                    // Any read failure, such as a missing file or an incompatible serialized
                    // class, leaves mAtBean null and leads to a network fetch.
                    ois = new ObjectInputStream(
                            mActivity.openFileInput(mWebSiteInfoBean.site_code + AT_FILE));
                    mAtBean = (AtBean) ois.readObject();
                } catch (Exception e) {
                }
                if (mAtBean != null)
                    for (AtAttentionBean mBean : mAtBean.getmAttentionMap().values()) {
                        // Site name and default head image are set again on each load from the
                        // current WebSiteInfoBean and resource id, not taken from the file.
                        mBean.setSite(mWebSiteInfoBean.site_name);
                        mBean.setDefHead(R.drawable.img_portal_defaut);
                    }
                // Example: a lastTime 10 hours old gives 36,000,000 ms, which is within the
                // 129,600,000 ms window, so the cache is used; at 40 hours the data is fetched
                // again.
                if (mAtBean != null && System.currentTimeMillis() - mAtBean.getLastTime() <= UPDATE_TIME) {
                    if (mAtAttentionProcess != null)
                        mAtAttentionProcess.finish(mAtBean);
                } else {
                    startThread(mWebSiteInfoBean, mActivity, mAtAttentionProcess);
                    fetching = true;
                }
            } finally {
                if (ois != null)
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                // On the non-sync path this runs only when no fetch was started; a started
                // fetch calls it when the worker ends.
                if (mAtAttentionProcess != null && !fetching)
                    mAtAttentionProcess.afterThread();
            }
        } else
            startThread(mWebSiteInfoBean, mActivity, mAtAttentionProcess);
    }

    /**
     * Never uses the network. It trims the cached map to the uids in mLastestKeys, or empties it
     * when that list is missing or empty. Finish always gets a non-null AtBean, a blank one for
     * the site when nothing usable was read.
     */
    public static void getPeoplesSina(WebSiteInfoBean mWebSiteInfoBean,
            Activity mActivity, IAtProcess mAtAttentionProcess) {
    	ObjectInputStream ois = null;
        try {
            AtBean mAtBean = null;
            try {
                ois = new ObjectInputStream(
                        mActivity.openFileInput(mWebSiteInfoBean.site_code + AT_FILE));
                mAtBean = (AtBean) ois.readObject();
            } catch (Exception e) {
            }
            if (mAtBean != null && mAtBean.getmAttentionMap() != null) {
                Iterator<AtAttentionBean> itrBean = mAtBean.getmAttentionMap().values().iterator();
                List<String> mLastest = mAtBean.getmLastestKeys();
                if (mLastest != null && mLastest.size() != 0) {
                    while (itrBean.hasNext()) {
                        AtAttentionBean mBean = itrBean.next();
                        // Removing through the iterator is what allows entries to be deleted while
                        // walking the map's values.
                        if (!mLastest.contains(mBean.getUid()))
                            itrBean.remove();
                        else {
                            mBean.setSite(mWebSiteInfoBean.site_name);
                            mBean.setDefHead(R.drawable.img_portal_defaut);
                        }
                    }
                } else
                    mAtBean.getmAttentionMap().clear();
            }
            // A blank bean has lastTime 0 and an empty map and key list, so callers get empty data
            // instead of null.
            if(mAtBean == null || mAtBean.getmAttentionMap() == null) {
            	mAtBean = new AtBean();
            	mAtBean.setSite_code(mWebSiteInfoBean.site_code);
            	mAtBean.setmAttentionMap(new HashMap<String, AtAttentionBean>());
            	mAtBean.setmLastestKeys(new LinkedList<String>());
            }
            if (mAtAttentionProcess != null)
                mAtAttentionProcess.finish(mAtBean);
        } finally {
            if (ois != null)
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            if (mAtAttentionProcess != null)
                mAtAttentionProcess.afterThread();
        }
    }

    public static void saveFile(Context mContext, AtBean atBean) {
    	ObjectOutputStream oos=null;
        FileOutputStream fos=null;
        try {
            // MODE_PRIVATE overwrites the existing file for that site code, so the cache holds
            // only the latest save.
            fos = mContext.openFileOutput(atBean.getSite_code() + AT_FILE, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(atBean);
        }catch (Exception e){
        	e.printStackTrace();
        }finally {
        	// The object stream is closed first so its buffered bytes reach the file; closing fos
        	// again afterwards has no further effect.
        	if(oos!=null)
				try {
					oos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
            if(fos!=null)
				try {
					fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
        }
    }

    /**
     * beforeThread runs on the caller's thread before the worker starts, and the worker is given
     * the application context rather than the Activity.
     */
    private static void startThread(WebSiteInfoBean mWebSiteInfoBean, Activity mActivity,
            IAtProcess mAtAttentionProcess) {
        if (mAtAttentionProcess != null)
            mAtAttentionProcess.beforeThread();
        AtManager mAtManager = new AtManager(mActivity.getApplicationContext(), mWebSiteInfoBean,
                mAtAttentionProcess);
        mAtManager.start();
    }

    private Context mContext;
    private WebSiteInfoBean mWSIB;
    private IAtProcess mAtProcess;

    /**
     * Construction does no work; startThread calls start.
     */
    public AtManager(Context mContext, WebSiteInfoBean wsib, IAtProcess mprocess) {
        this.mContext = mContext;
        this.mWSIB = wsib;
        this.mAtProcess = mprocess;
    }

    @Override
    public void run() {
        List<WebSiteInfoBean> listWebSiteInfoBean = new ArrayList<WebSiteInfoBean>();
        listWebSiteInfoBean.add(mWSIB);
        try {
            // Sends a one-site list with the stored auth. The reply must be JSON with a top-level
            // status and a sites array, each entry carrying its own status, site_code and friends.
            JSONObject result = new JSONObject(ServiceConnection.getServiceConnection(mContext)
                    .getAt(BindManager.getDispatchBean(mContext).getAuth(), mContext,
                            listWebSiteInfoBean));
            if ("200".equals(result.getString("status"))) {
                JSONArray arrays = result.getJSONArray("sites");
                JSONObject subObject;
                for (int i = 0; i < arrays.length(); i++) {
                    subObject = arrays.getJSONObject(i);
                    if ("200".equals(subObject.getString("status"))) {
                        AtBean mAtBean = new AtBean();
                        // The fetch time stored here is what getPeoples later compares with
                        // UPDATE_TIME.
                        mAtBean.setLastTime(System.currentTimeMillis());
                        mAtBean.setSite_code(subObject.getString("site_code"));
                        JSONArray subArray = subObject.getJSONArray("friends");
                        for (int j = 0; j < subArray.length(); j++) {
                            JSONObject friend = subArray.getJSONObject(j);
                            AtAttentionBean mAtAttentionBean = new AtAttentionBean();
                            mAtAttentionBean.setName(friend.getString("name"));
                            mAtAttentionBean.setUid(friend.getString("uid"));
                            mAtAttentionBean.setAt(friend.getString("at"));
                            mAtAttentionBean.setHead(friend.getString("head"));
                            mAtAttentionBean.setSite(mWSIB.site_name);
                            mAtAttentionBean.setDefHead(R.drawable.img_portal_defaut);
                            if (mAtBean.getmAttentionMap() == null)
                                mAtBean.setmAttentionMap(new HashMap<String, AtAttentionBean>());
                            // Friends with the same uid overwrite each other, so the last one in
                            // the array wins.
                            mAtBean.getmAttentionMap().put(mAtAttentionBean.getUid(),
                                    mAtAttentionBean);
                        }
                        // Without a callback nothing is saved, so beforeSave, the save and finish
                        // all depend on mAtProcess.
                        if (mAtProcess != null) {
                            mAtProcess.beforeSave(mAtBean);
                            // An empty friends list is not written, so any older cache file for
                            // the site stays in place.
                            if (subArray.length() != 0)
                                saveFile(mContext, mAtBean);
                            mAtProcess.finish(mAtBean);
                        }
                    } else if (mAtProcess != null) {
                        // With a callback, a failed site ends the loop and the remaining sites are
                        // skipped; afterThread still runs from finally.
                        mAtProcess.fail();
                        return;
                    }
                }
            } else if (mAtProcess != null)
                mAtProcess.fail();
        } catch (Exception e) {
            // Any network or JSON error, including a missing key, ends up here as a single fail
            // call.
            e.printStackTrace();
            if (mAtProcess != null)
                mAtProcess.fail();
        } finally {
            // Runs on every exit, including the early return after a failed site, so each started
            // worker ends with one afterThread.
            if (mAtProcess != null)
                mAtProcess.afterThread();
        }
    }
}
