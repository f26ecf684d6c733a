/*
 * Shows the feedback and message conversation screen, sends the user's feedback text to the server
 * and keeps the local feedback table in step with server replies. onCreate sets up a main-thread
 * handler, sends any feedback passed in the intent, marks the message list read, binds the views
 * and draws the list once. Network callbacks parse JSON on a worker thread, write rows through the
 * content resolver, then post MESSAGE_UPDATE_UI so updateFeedbackUI redraws on the main thread.
 * When the screen is opened from a notification, onResume re-queries the server and listens for
 * UPDATE_UI_ACTION broadcasts until onPause.
 */
package com.renbenix.camera360.feedback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.renbenix.camera360.ActivityDestroyReceiver;
import com.renbenix.camera360.adv.interaction.Interaction;
import com.renbenix.camera360.adv.interaction.InteractionFactory;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.mycenter.PGMessage;
import com.renbenix.camera360.mycenter.PGMessageManager;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.share.util.ShareModuleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mineRio.Android.Camera360.R;

public class Camera360FeedbackActivity extends Activity implements View.OnClickListener,Interaction.InteractionUpdateListener{
	/**
	 * The only message code the handler acts on; any other code is ignored.
	 */
	private static final int MESSAGE_UPDATE_UI = 0;
	private static final Uri BASEURI =
            Camera360FeedbackDatabaseField.CONTENT_URI;
	/**
	 * Receiving this broadcast while resumed after a notification entry triggers a fresh server
	 * query.
	 */
	public static final String UPDATE_UI_ACTION = "com.renbenix.camear360.feedback.updateui.broadcast";
	public static final String EXTRA_KEY_CAN_LOGGIN_FLAG = "can_login_flag";
	/**
	 * Intent extra holding a serialized Camera360FeedbackData that is uploaded as soon as the
	 * screen is created.
	 */
	public static final String EXTRA_KEY_NEW_MESSAGE = "new_message_key";
	private Handler mHander = null;
	private EditText mFeedbackMessage;
	private Button mSubmitFeedbackButton;
	private ContentResolver mContentResolver;
	private Camera360FeedbackAdapter mFeedbackAdapter;
	private ListView mFeedbackList;
	private BSProgressDialog mWaitProgressDialog;
	/**
	 * Volatile because the JSON worker threads read it to decide whether to post a UI refresh
	 * after onDestroy has run.
	 */
	private volatile boolean mDestory = false;
	private ApiUploadFeedbackData mUploadFeedbackDataFuture;
	private ApiQueryFeedbackData mQueryFeedbackDataFuture;
	/**
	 * Counts scheduled retries. The upload error path only retries while this is zero, and it is
	 * never reset, so one retry is scheduled at most per activity instance.
	 */
	private int mRepeatCount = 0;
	private static long TIME_INTERBAL = 5000;
	/**
	 * Starts at 5000 ms and doubles after each scheduled retry: the first retry waits 5000 ms,
	 * then the value becomes 10000.
	 */
	private long mRetryInterval = TIME_INTERBAL;
	private UpdateUIBroadcastReceiver mBroadcast;
	private static final String TAG = "test";
	/**
	 * Set only when the intent carries the notification marker; onResume checks it to decide
	 * whether to query the server.
	 */
	private String mIntentType;
	private ActivityDestroyReceiver mActivityDestroyReceiver;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		// Bound to the main looper so refreshes posted from worker threads and delayed retries run
		// on the UI thread.
		mHander = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_UPDATE_UI:
					updateFeedbackUI();
					break;
				default:
					break;
				}
			}
		};
		UmengStatistics.Personal.personalRegisterLayShow(0);
		UmengStatistics.Another.anotherCMsgShow();
		// The handler must exist before this call, because a failed upload started here posts its
		// retry to mHander. Views and mContentResolver are only set in initViews, so callbacks
		// started here must not run before it.
		updateData();
		initViews();
		updateFeedbackUI();
		// Lets valid() refresh the list when the message manager updates; cleared again in
		// onDestroy.
		PGMessageManager.getInstance().setUpdateListener(this);

		mActivityDestroyReceiver = new ActivityDestroyReceiver();
		// Finishes this screen when the destroy broadcast tracked by ActivityDestroyReceiver
		// arrives.
		mActivityDestroyReceiver.registerCallback(this, new ActivityDestroyReceiver.IActivityDestroyObserver() {
			@Override
			public void onActivityDestroy(Intent intent) {
				finish();
			}
		});
	}
	
	private void initViews(){
		// Marks every cached message as read and saves the list back before the screen is shown.
		List<PGMessage> list =PGMessageManager.getInstance().getMsgList();
		Iterator<PGMessage> iterator = list.iterator();
		while(iterator.hasNext()){
			PGMessage pgMessage =iterator.next();
			pgMessage.hasReaded=true;
		}
		PGMessageManager.getInstance().updateLocalMsgs(list);
		mContentResolver = getContentResolver();
		mFeedbackList = (ListView) findViewById(R.id.umeng_fb_reply_list);
		TitleView titleView = (TitleView) findViewById(R.id.umeng_fb_conversation_header);
		titleView.setTiTleText(R.string.msg_and_feedback);
		titleView.showRightImageBtn();
		titleView.setRightImageBtnRes(R.drawable.btn_feedback_fq);
		titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}

			@Override
			public void onRightBtnClick() {
                UmengStatistics.Setting.settingFeedbackBtnClick(1);
                //跳转到常见问题
                Intent intent = new Intent(Camera360FeedbackActivity.this, Camera360CommonProblemActivity.class);
                startActivity(intent);
			}
		});
		mSubmitFeedbackButton = (Button) findViewById(R.id.umeng_fb_send);
		mSubmitFeedbackButton.setOnClickListener(this);
		mFeedbackMessage = (EditText) findViewById(R.id.umeng_fb_reply_content);
	}
	
	private void updateData(){
		Camera360FeedbackData newFeedbackData = (Camera360FeedbackData) getIntent()
				.getSerializableExtra(EXTRA_KEY_NEW_MESSAGE);

		if(newFeedbackData != null){
			sendMessage(newFeedbackData);
		}
		
		//如果是通知栏进来，则服务器的数据拉下来
		if("app://renbenix.android.team.feedback".equals(getIntent().getStringExtra("app://renbenix.android.team.feedback"))){
			UmengStatistics.Push.pushSimple(1);
			mIntentType = "app://renbenix.android.team.feedback";
		}else{
			PGMessageManager.getInstance().update(new PGMessageManager.OnUpdateMsgResult() {
				
				@Override
				public void onSuccess(final List<PGMessage> pgMessages) {
					// Local messages are overwritten only when the server returns an empty,
					// non-null list; the list is redrawn on every success either way.
					if(pgMessages!=null&&pgMessages.size()==0){
						PGMessageManager.getInstance().updateLocalMsgs(pgMessages);
					}
					updateFeedbackUI();	
				}
				
				@Override
				public void onError(Exception e) {
				}
			});
		}
		
	}
	
	private void updateFeedbackUI(){
		// The list is always rebuilt from CMessageManager's current messages, not from the local
		// feedback table directly.
		List<CMessage> cMessages = CMessageManager.getInstance().getCMessageList();
		if(mFeedbackAdapter == null){
			mFeedbackAdapter = new Camera360FeedbackAdapter(this,cMessages );
			mFeedbackAdapter.setFeedbackDatas(cMessages ); 
			mFeedbackList.setAdapter(mFeedbackAdapter);
		}else{
			mFeedbackAdapter.setFeedbackDatas(cMessages);
			mFeedbackAdapter.notifyDataSetChanged();
		}
		// Selecting the position equal to the item count scrolls to the newest entry at the
		// bottom.
		mFeedbackList.setSelection(mFeedbackAdapter.getCount());

        // Re-attached on every refresh. Only items with type 2 react to a tap: their interaction
        // URL is dispatched and the click is counted with the message id.
        mFeedbackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                GLogger.v("test", "position: "+position);
                CMessage cMessage = (CMessage)mFeedbackAdapter.getItem(position);
                if (cMessage.type == 2) {
                    String intentUrl = cMessage.messageData.getInteractionUrl();
                    doIntent(intentUrl);
                    UmengStatistics.Another.anotherCMsgClick(cMessage.messageData.id);
                }
            }
        });
	}

    private void doIntent(String intentUrl) {
        GLogger.v(TAG, "intentUrl: "+intentUrl);
        InteractionFactory factory = new InteractionFactory(this);
        // The factory picks an Interaction for the URL, and onClick is then run with the same URL.
        factory.create(intentUrl).onClick(intentUrl, 0);
    }

	private void queryFeedbackDataFromServer(){
		// A previous query is cancelled before its reference is replaced, so a late answer to an
		// older request is not tracked.
		if(mQueryFeedbackDataFuture != null){
			mQueryFeedbackDataFuture.cancel(true);
		}
		
		mQueryFeedbackDataFuture = new ApiQueryFeedbackData(this, null);
		mQueryFeedbackDataFuture.get(new AsyncResult<String>() {

			@Override
			public void onSuccess(final String response) {
				Log.i(TAG, "服务器返回的反馈数据:" + response);
				// Parsing and database writes run off the main thread; only the final refresh is
				// posted back through the handler.
				new Thread(){
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Iterator nameItor = jsonObject.keys();  
							while(nameItor.hasNext()){
								String key = (String) nameItor.next();  
								if (key.equals("status")) {
									int status = jsonObject
											.getInt(key);
									// A non-200 status stops the key scan, so "dialogs" is skipped
									// unless it was reached first; the refresh below is still
									// posted.
									if (status != 200) {
										break;
									}
								} else if(key.equals("dialogs")) {
									JSONArray jsonArray = jsonObject.getJSONArray(key);
									parseQueryDataFromServer(jsonArray);
								}
							}
							
							// Skips the post once onDestroy has started, since the handler's queue
							// was already cleared there.
							if(!mDestory){
								mHander.sendEmptyMessage(MESSAGE_UPDATE_UI);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}

			@Override
			public void onError(Exception e) {
			}
		});
	}
	//服务器返回数据保存到本地数据库
	private void parseQueryDataFromServer(JSONArray dialogsArray){
		try {
			List<Camera360FeedbackData> feedbackDatas = new ArrayList<Camera360FeedbackData>();
			// Each dialog object maps "msg", "name" and "time" onto a new record; other keys are
			// ignored and absent keys leave the record's defaults.
			if(dialogsArray != null){
				int length = dialogsArray.length();
				if(length > 0){
					for(int j = 0; j<length ; j++){
						JSONObject dialogObject = dialogsArray.getJSONObject(j);
						Iterator nameItor = dialogObject.keys();
						Camera360FeedbackData feedbackData = new Camera360FeedbackData();
						while(nameItor.hasNext()){
							String key = (String) nameItor.next();
							if(key.equals("msg")){
								feedbackData.setMessage(dialogObject
										.getString(key));
							}else if(key.equals("name")){
							  feedbackData.setName(dialogObject
										.getString(key));
							}else if(key.equals("time")){
							  feedbackData.setTime(dialogObject
										.getLong(key));
							}
						}
						feedbackDatas.add(feedbackData);
					}
				}
			}
			
			int size = feedbackDatas.size();
			// The table is wiped and refilled only when at least one dialog was parsed, so an
			// empty or missing array keeps the existing rows. A JSONException during parsing
			// happens before the delete, so old rows survive it too.
			if(size > 0){
				deleteFeedbackTable();
				//bulkInsert
				ContentValues[] cvArray = new ContentValues[size];
				for(int i = 0; i < size; i++){
					Camera360FeedbackData dataToWriteToDatabase = feedbackDatas.get(i);
					cvArray[i] = new ContentValues();
					cvArray[i].put("message", dataToWriteToDatabase.getMessage());
					cvArray[i].put("name", dataToWriteToDatabase.getName());
					cvArray[i].put("time", dataToWriteToDatabase.getTime());
					cvArray[i].put("status", dataToWriteToDatabase.getStatus());
				}
				bulkInsertFeedback(cvArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Uploads one message, showing a blocking progress dialog until the server answers. Success
	 * stores the returned dialogs and refreshes; failure shows a toast and may schedule one
	 * delayed resend.
	 */
	private void uploadFeedbackDataToServer(CMessage message){
		if(mUploadFeedbackDataFuture != null){
			mUploadFeedbackDataFuture.cancel(true);
		}
		
		mUploadFeedbackDataFuture = new ApiUploadFeedbackData(this, message);
		showProgressDialog();
		mUploadFeedbackDataFuture.get(new AsyncResult<String>() {

			@Override
			public void onSuccess(final String response) {
				dismissProgressDialog();
				new Thread(){
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Iterator nameItor = jsonObject.keys();  
							while(nameItor.hasNext()){
								String key = (String) nameItor.next();  
								if (key.equals("status")) {
									int status = jsonObject
											.getInt(key);
									if (status != 200) {
										break;
									}
								} else if(key.equals("dialogs")) {
									JSONArray jsonArray = jsonObject.getJSONArray(key);
									parseUploadDataFromServer(jsonArray);
								}
							}
							
							if(!mDestory){
								mHander.sendEmptyMessage(MESSAGE_UPDATE_UI);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}

			@Override
			public void onError(Exception e) {
				dismissProgressDialog();
				showUploadErrorMessage();
				if(mRepeatCount <=0 )
				{
					// The retry resends the same CMessage object; it stays queued across onPause
					// and is removed only by onDestroy.
					mHander.postDelayed(new ReUploadFeedbackMessage(message), mRetryInterval);
					mRetryInterval = 2 * mRetryInterval;
					mRepeatCount ++;
				}
			}
		});
		
	}
	
    private void dismissProgressDialog(){
		// The reference is cleared only after a dismiss, so a dialog that is no longer showing
		// keeps its reference until showProgressDialog replaces it.
		if(mWaitProgressDialog != null && mWaitProgressDialog.isShowing()){
			mWaitProgressDialog.dismiss();
			mWaitProgressDialog = null;
		}
	}
	
	private void showProgressDialog(){
		// Prevents stacking a second dialog when an upload starts while one is already visible.
		if((mWaitProgressDialog != null && mWaitProgressDialog.isShowing())){
			return;
		}
		
		mWaitProgressDialog = new BSProgressDialog(this);
    	mWaitProgressDialog.setProgressStyle(6);
    	// Not cancelable by back or outside touch, so it stays until a callback or onPause
    	// dismisses it.
    	mWaitProgressDialog.setCancelable(false);
    	mWaitProgressDialog.setCanceledOnTouchOutside(false);
    	mWaitProgressDialog.show();
	}
	
	private void showUploadErrorMessage() {
		Toast toast = Toast.makeText(this, R.string.feedback_upload_fail, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Unlike the query path, each returned dialog is appended with its own insert and nothing is
	 * deleted first.
	 */
	private void parseUploadDataFromServer(JSONArray dialogsArray){
		if(dialogsArray != null){
			try {
				int length = dialogsArray.length();
				if(length > 0){
					for(int j = 0; j<length ; j++){
						JSONObject dialogObject = dialogsArray.getJSONObject(j);
						Iterator nameItor = dialogObject.keys();
						Camera360FeedbackData feedbackData = new Camera360FeedbackData();
						while(nameItor.hasNext()){
							String key = (String) nameItor.next();
							if(key.equals("msg")){
								feedbackData.setMessage(dialogObject
										.getString(key));
							}else if(key.equals("name")){
							    feedbackData.setName(dialogObject
										.getString(key));
							}else if(key.equals("time")){
							    feedbackData.setTime(dialogObject
										.getLong(key));
							}
						}
						
						insertFeedbackInfoToDatabase(feedbackData);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns false only when there is no network, after showing a toast; true means the upload
	 * was started, not that it succeeded.
	 */
	private boolean sendMessage(Camera360FeedbackData feedbackData){
		
		if(!ShareModuleUtil.hasNet(getApplicationContext())){
			Toast.makeText(this, R.string.no_network_connection_toast, Toast.LENGTH_LONG).show();
			return false;
		}
		
		CMessage message = new CMessage();
		message.feedbackData = feedbackData;
		// Type 0 is set for outgoing feedback; the list's tap handler acts only on type 2.
		message.type = 0;

		uploadFeedbackDataToServer(message);
		return true;
	}
	
	private void insertFeedbackInfoToDatabase(Camera360FeedbackData feedbackData){
		ContentValues contentValues = new ContentValues();
		// The stored message is trimmed, so surrounding whitespace from the server is dropped
		// before writing.
		contentValues.put("message", feedbackData.getMessage()
				.trim());
		contentValues.put("name", feedbackData.getName());
		contentValues.put("time", feedbackData.getTime());
		contentValues.put("status", feedbackData.getStatus());
		mContentResolver.insert(BASEURI, contentValues);
	}
	
	private void bulkInsertFeedback(ContentValues[] values){
		mContentResolver.bulkInsert(BASEURI, values);
	}
	
	private void deleteFeedbackTable(){
		int deleteCount = mContentResolver.delete(BASEURI, null, null);
		GLogger.i(TAG, "deleteCount="+deleteCount);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.umeng_fb_reply_content:{
			mFeedbackMessage.setFocusable(true);
		}
		break;
		case R.id.umeng_fb_send:{
			String message = mFeedbackMessage.getText().toString();
			// Only empty text is rejected; whitespace-only text passes and is sent after trimming,
			// for example "  hi " is sent as "hi".
			if (!TextUtils.isEmpty(message)) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(mFeedbackMessage.getWindowToken(), 0); 

				// The input box is cleared only when sending started, so text typed while offline
				// stays for another try.
				if(sendMessage(new Camera360FeedbackData(message.trim(), "me",
						-1l, 0))){
					UmengStatistics.Setting.settingFeedbackBtnClick(0);
					mFeedbackMessage.setText("");
				}
				
			}
		}
		break;
		default:
			break;
		}
		
	}
	
	/**
	 * Delayed task posted by the upload error path to resend a stored message.
	 */
	private class ReUploadFeedbackMessage implements Runnable{

		CMessage mFeedbackMessage;
		
		public ReUploadFeedbackMessage(CMessage feedbackData){
			mFeedbackMessage = feedbackData;
		}
		
		@Override
		public void run() {
			// A null message is skipped so no empty upload is started.
			if(mFeedbackMessage != null){
				uploadFeedbackDataToServer(mFeedbackMessage);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		mDestory = true;
		// Clears pending refreshes and any queued retry before the in-flight requests are
		// cancelled.
		mHander.removeCallbacksAndMessages(null);
		if(mQueryFeedbackDataFuture != null){
			mQueryFeedbackDataFuture.cancel(true);
		}
		
		if(mUploadFeedbackDataFuture != null){
			mUploadFeedbackDataFuture.cancel(true);
		}
		
		PGMessageManager.getInstance().setUpdateListener(null);

		if (mActivityDestroyReceiver != null) {
			mActivityDestroyReceiver.unregisterCallback(this);
			mActivityDestroyReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The broadcast receiver is only active between onResume and onPause.
		if(mBroadcast != null){
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
		// Leaving the screen resets the unread feedback count to zero.
		CameraBusinessSettingModel.instance().setUnreadFeedbackCount(0);
		mFeedbackAdapter.clearUserInfo();
		// Refreshes still queued are dropped while paused; a worker that finishes later can still
		// post a new one.
		mHander.removeMessages(MESSAGE_UPDATE_UI);
		dismissProgressDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
        // Only a notification entry re-queries the server on each resume and listens for the
        // update broadcast; the null check avoids registering the receiver twice.
        if("app://renbenix.android.team.feedback".equals(mIntentType)){
        	queryFeedbackDataFromServer();
        	if(mBroadcast == null){
        		mBroadcast = new UpdateUIBroadcastReceiver();
        		registerReceiver(mBroadcast, new IntentFilter(UPDATE_UI_ACTION));
        	}
			
        }
        super.onResume();
		
	}
	
	
	private class UpdateUIBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context,
				Intent intent) {
			// Each broadcast starts a new query, cancelling any query already running.
			queryFeedbackDataFromServer();
		}
		
	}
	
	

	/**
	 * Callback from the message manager; the refresh goes through the handler so it runs on the
	 * main thread whatever thread calls this.
	 */
	@Override
	public void valid(boolean isSuccess) {
		if(isSuccess){
			mHander.sendEmptyMessage(MESSAGE_UPDATE_UI);
		}
	}
	
}
