/*
 * Runs the account login screen: it reads launch extras, sets up a phone-or-email or email-only
 * form depending on whether the user is a mainland user, checks the account and password fields
 * while the user types and on submit, and starts an asynchronous login request. Phone, email and
 * SSO requests report back through AsyncResult callbacks. Errors go to the shared prompt area or a
 * message, and success goes through loginSuccess to returnResultFinish. Third-party sign-in starts
 * from a grid of site cells, and its results come back through onActivityResult, the qzone
 * callback or a LoginResultEvent on the event bus. mError records which kind of prompt is showing,
 * so later edits clear only the prompts they own.
 */
package com.renbenix.camera360.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.model.EmailLogin;
import com.renbenix.camera360.login.model.FacebookLogin;
import com.renbenix.camera360.login.model.KuPanLogin;
import com.renbenix.camera360.login.model.LoginResultEvent;
import com.renbenix.camera360.login.model.PhoneLogin;
import com.renbenix.camera360.login.model.QQLogin;
import com.renbenix.camera360.login.model.QQSsoResponse;
import com.renbenix.camera360.login.model.SinaLogin;
import com.renbenix.camera360.login.model.SinaSso;
import com.renbenix.camera360.login.model.Sso;
import com.renbenix.camera360.login.model.SsoLogin;
import com.renbenix.camera360.login.model.TwitterLogin;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.login.view.CheckEmailViewGroup;
import com.renbenix.camera360.login.view.DimFrameLayout;
import com.renbenix.camera360.login.view.EditTextWithPrompt;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.lib.os.AsyncResult;
import com.renbenix.lib.os.Fault;
import com.renbenix.lib.util.SystemUtils;
import com.renbenix.lib.util.ViewUtils;
import com.renbenix.share.util.ShareModuleUtil;

import mineRio.Android.Camera360.R;

/**
 * Implements the prompt-listener and register-way interfaces so the account input view can show or
 * hide prompts here and read the current login mode.
 */
public class PGNewLoginActivity extends PGLoginBaseActivity implements View.OnClickListener,
		EditTextWithPrompt.HideErrorPromptListener, EditTextWithPrompt.IRegisterWay {

	/**
	 * Defaults to -999 when the launch extra is absent. It survives recreation through
	 * onSaveInstanceState and is sent back under "context_data" in the success result.
	 */
	public int mEffectPosition = -999;//将登录之前作用的结果带过来，方便带到登录之后

	private EditTextWithPrompt mEmailInput;
	private EditTextWithPrompt mEmailPasswordInput;

	private SnsSiteAdapter mSiteAdapter;

	/**
	 * Read from the "loginDirect" extra only on a fresh launch and used up once in onResume.
	 */
	private boolean mDirectLogin;

	private ImageView mEyeImageView;

	private DimFrameLayout mThirdLoginParent;
	private DimFrameLayout mFindPasswordParent;

	private GridView mSitesGridView;

	private boolean mShowPassword = false;
	/**
	 * Makes the account check on first password focus run only once per activity instance.
	 */
	private boolean mOnceFocus = false;

	private CheckEmailViewGroup mCheckEmailViewGroup;
	/**
	 * Set by the eye toggle so that the next password text change is skipped once and clears the
	 * flag.
	 */
	private boolean mClickEye = false;

	private boolean mIsMainLandUser = true;
	/**
	 * Starts at 0. Callers pass 1 for account problems, 2 for password problems and 3 for other
	 * server messages. hideErrorMessage does not reset it.
	 */
	private int mError = 0;

	private EmailLogin mEmailLoginFuture;
	private PhoneLogin mPhoneLoginFuture;
	private SsoLogin mSsoLogin;

	/**
	 * Also returned by getRegisterWay, and it selects the empty and format messages in
	 * checkInputTextAndPrompt. Only 0 and 1 are assigned in this class.
	 */
	private int mLoginMode = 0; // 0 手机&&邮箱登陆 1 邮箱登陆 2 手机登陆

	private static final int REQUEST_CODE_MODIFY_PASSWORD = 1088;
	private static final int REQUEST_CODE_FIND_PASSWORD = 1089;
	private String mPhoneNumber;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy. It is what lets onEvent receive
		// LoginResultEvent.
		PGEventBus.getInstance().register(this);
		setContentView(R.layout.layout_pg_login_new);
		// On recreation only the effect position is restored, because it is the only value saved.
		// The direct-login flag stays false, so the automatic login is not repeated.
		if (savedInstanceState == null) {
			final Intent intent = getIntent();
			if (intent != null) {
				mEffectPosition = intent.getIntExtra("context_data", -999);
				mDirectLogin = intent.getBooleanExtra("loginDirect", false);
				mPhoneNumber = intent.getStringExtra("phoneNumber");
				mPassword = intent.getStringExtra("phonePassword");
			}
		} else {
			mEffectPosition = savedInstanceState.getInt("context_data");
		}
		// Must be set before initView, which picks the login mode and the site list from it.
		mIsMainLandUser = SystemUtils.isMainLandUser(this);
		initView();
	}

	@Override
	protected void onResume() {
		// The flag is cleared before the call so that coming back to this screen does not log in
		// again. The intent credentials go straight to the phone request without the checks in
		// login().
		if (mDirectLogin) {
			mDirectLogin = false;
			loginFromPhone(mPhoneNumber, mPassword);
		}
		super.onResume();
	}

	@Override
	public void initView() {
		mRootView = findViewById(R.id.id_pg_login_root_view);
		setRootViewBackground(mRootView);
		TitleView titleView = (TitleView) findViewById(R.id.title_view_main);
		titleView.setTiTleText(getString(R.string.id_photo_login));
		titleView.setOnTitleViewClickListener(this);

		TextView encounterProblemView = (TextView) findViewById(R.id.id_show_pg_login_encounter_problem);
		encounterProblemView.setOnClickListener(this);

		findViewById(R.id.id_show_pg_login_use_third_site).setOnClickListener(this);

		mEmailInput = (EditTextWithPrompt) findViewById(R.id.register_email_edittext);
		mEmailInput.setHideErrorPromptListener(this);
		mEmailInput.setRegisterWayListener(this);

		mEmailPasswordInput = (EditTextWithPrompt) findViewById(R.id.register_password_edittext);
		mEmailPasswordInput.setTypeface(Typeface.DEFAULT);

		preparePasswordListener();
		mErrorTipText = (TextView) findViewById(R.id.id_pg_login_error_prompt_text);
		hideErrorMessage();

		mEyeImageView = (ImageView) findViewById(R.id.register_password_eye);
		mEyeImageView.setOnClickListener(this);

		mCheckEmailViewGroup = (CheckEmailViewGroup) findViewById(R.id.id_login_check_email_parent);

		mThirdLoginParent = (DimFrameLayout) findViewById(R.id.id_pg_login_third_parent);
		mFindPasswordParent = (DimFrameLayout) findViewById(R.id.id_pg_login_find_password_parent);

		findViewById(R.id.id_pg_login_button).setOnClickListener(this);
		findViewById(R.id.id_pg_login_third_dismiss).setOnClickListener(this);
		findViewById(R.id.id_pg_login_find_password_dismiss).setOnClickListener(this);
		findViewById(R.id.id_pg_login_find_password_from_email).setOnClickListener(this);
		findViewById(R.id.id_pg_login_find_password_from_sms).setOnClickListener(this);

		mSitesGridView = (GridView) findViewById(R.id.id_third_site_gridView);
		mSitesGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Mainland users get mode 0, which accepts a phone number or an email and pre-fills from
		// the intent extras. Everyone else gets mode 1, email only, and the problem link is
		// relabelled as find password.
		if (mIsMainLandUser) { // 如果是大陆用户，进来的时候直接展示手机号码
			mLoginMode = 0;
			if (!TextUtils.isEmpty(mPhoneNumber)) {
				mEmailInput.setText(mPhoneNumber);
			}
			mEmailInput.setHint(R.string.pg_login_phone_or_email_empty_hint);

			if (!TextUtils.isEmpty(mPassword)) {
				mEmailPasswordInput.setText(mPassword);
			}

			mSiteAdapter = new SnsSiteAdapter(PGLoginConstants.THRID_BUTTON_ICON_FOR_ZH_CN, PGLoginConstants.THRID_BUTTON_NAME_FOR_ZH_CN,
					PGLoginConstants.THRID_BUTTON_TAG_FOR_ZH_CN);
		} else {
			mEmailInput.setHint(R.string.id_pg_login_email_hint_text);

			mLoginMode = 1;
			encounterProblemView.setText(getString(R.string.id_photo_find_password));
			mSiteAdapter = new SnsSiteAdapter(PGLoginConstants.THRID_BUTTON_ICON_FOR_DEFAULT,
					PGLoginConstants.THRID_BUTTON_NAME_FOR_DEFAULT, PGLoginConstants.THRID_BUTTON_TAG_FOR_DEFAULT);
		}
		mSitesGridView.setAdapter(mSiteAdapter);

		// A tap closes the third-party panel and then starts sign-in for the site named by the
		// tapped cell's tag.
		mSitesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
				UmengStatistics.Cloud.cloudOtherEnter();
				mThirdLoginParent.hide(false);
				startThridLogin(view);
			}
		});

		//进来的时候直接拿到User中保存的用户名
		final String username = User.create(this).getLastUserName();
		// Runs after the pre-fill above, so a saved last username replaces any phone number taken
		// from the intent.
		if (!TextUtils.isEmpty(username)) {
			mEmailInput.setText(username);
			mEmailInput.setSelection(username.length());
		}
	}

	private void preparePasswordListener() {

		// On the first password focus the account is checked once, but only if no error is already
		// showing, so an existing prompt is not overwritten.
		mEmailPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					if (!mOnceFocus) {
						mOnceFocus = true;
						if (getErrorTipVisibility() != View.VISIBLE) {
							String text = mEmailInput.getText().toString();
							checkInputTextAndPrompt(text);//没有错误提示时校验账号输入
						}
					}
				}
			}
		});

		mEmailPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Skips the change made right after an eye click so that toggling visibility does
				// not re-validate the account.
				if (mClickEye) {
					mClickEye = false;
					return;
				}
				String text = mEmailInput.getText().toString();

				// A bad account shows a type 1 prompt and stops here, leaving any password error
				// to the account prompt.
				if (!checkInputTextAndPrompt(text)) {
					return;
				}
				// Clears only password (2) or server (3) prompts. With mError 2,
				// hideErrorPromptTextView(2) hides the prompt, while an account prompt (1) stays
				// until the account is fixed.
				if (mError != 2 && mError != 3) {
					return;
				}
				hideErrorPromptTextView(2);

			}
		});
	}

	/**
	 * Returns false and shows a type 1 account prompt for empty or malformed input, with the
	 * wording chosen by mLoginMode. For example, in mode 1 the input "abc" fails checkEmailFormat
	 * and shows the email format error.
	 */
	private boolean checkInputTextAndPrompt(String text) {
		String prompt = null;
		boolean isChecked = true;
		if (TextUtils.isEmpty(text)) {
			if (mLoginMode == 0) {
				prompt = getResources().getString(R.string.pg_login_phone_or_email_empty_hint);
			} else if (mLoginMode == 1) {
				prompt = getResources().getString(R.string.pg_login_email_empty);
			} else {
				prompt = getResources().getString(R.string.pg_login_phone_number_empty);
			}
			showErrorPromptTextView(prompt, 1);
			isChecked = false;
		} else if (mLoginMode == 0) {
			boolean isEmail = SystemUtils.checkEmailFormat(text);
			boolean isPhone = SystemUtils.checkPhoneNumber(text);
			if (!isEmail && !isPhone) {
				prompt = getResources().getString(R.string.pg_login_phone_or_email_format_error);
				showErrorPromptTextView(prompt, 1);
				isChecked = false;
			}
		} else if (mLoginMode == 1) {
			if (!SystemUtils.checkEmailFormat(text)) {
				prompt = getResources().getString(R.string.pg_login_email_format_error);
				showErrorPromptTextView(prompt, 1);
				isChecked = false;
			}
		} else {
			if (!SystemUtils.checkPhoneNumber(text)) {
				prompt = getResources().getString(R.string.pg_login_phone_number_format_error);
				showErrorPromptTextView(prompt, 1);
				isChecked = false;
			}
		}
		return isChecked;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("context_data", mEffectPosition);
	}

	/**
	 * 登录
	 *
	 * @param context
	 */
	private void login(final Context context) {
		// The network check comes first and shows a plain message without touching mError.
		if (!ShareModuleUtil.hasNet(context)) {
			showMessage(getString(R.string.pg_login_network_exception));
			return;
		}
		String input = mEmailInput.getText().toString();
		String passwrod = mEmailPasswordInput.getText().toString();


		// Picks the message from mIsMainLandUser rather than mLoginMode. The result is the same,
		// because initView derives the mode from that flag.
		if (TextUtils.isEmpty(input)) {
			if (!mIsMainLandUser) {
				showErrorPromptTextView(getString(R.string.pg_login_email_empty), 1);
			} else {
				showErrorPromptTextView(getString(R.string.pg_login_phone_or_email_empty_hint), 1);
			}
			return;
		}

		boolean isEmail = false;
		boolean isPhone = false;
		if (mIsMainLandUser) {
			isEmail = SystemUtils.checkEmailFormat(input);
			isPhone = SystemUtils.checkPhoneNumber(input);
		} else {
			isEmail = SystemUtils.checkEmailFormat(input);
		}

		// Outside the mainland isPhone stays false, so a phone number is rejected here with the
		// email format error.
		if (!isEmail && !isPhone) {
			if (!mIsMainLandUser) {
				showErrorPromptTextView(getString(R.string.pg_login_email_format_error), 1);
			} else {
				showErrorPromptTextView(getString(R.string.pg_login_phone_or_email_format_error), 1);
			}
			return;
		}

		// An empty password is reported as type 2 and also logged as an analytics event.
		if (TextUtils.isEmpty(passwrod)) {
			showErrorPromptTextView(getString(R.string.pg_login_password_empty), 2);
			UmengStatistics.Personal.personalLoginErrorTipsShow(1);
			return;
		}

		hideSoftwareKeyboard(mEmailInput);
		// Cancels earlier requests so that only the newest one reports back.
		if (mEmailLoginFuture != null) {
			mEmailLoginFuture.cancel(true);
		}
		if (mPhoneLoginFuture != null) {
			mPhoneLoginFuture.cancel(true);
		}

		// Starts the request for whichever format matched.
		if (isEmail)
			loginFromEmail(input, passwrod);
		if (isPhone)
			loginFromPhone(input, passwrod);
	}

	/**
	 * Cancels its own earlier request because onResume calls it directly, skipping the cancels in
	 * login().
	 */
	private void loginFromPhone(String input, String passwrod) {
		if (mPhoneLoginFuture != null) {
			mPhoneLoginFuture.cancel(true);
		}
		mPhoneLoginFuture = new PhoneLogin(this, input, passwrod);
		showDialog();

		mPhoneLoginFuture.get(new AsyncResult<Void>() {

			@Override
			public void onSuccess(final Void t) {
				dismissDialog();
				loginSuccess();
			}

			@Override
			public void onError(final Exception e) {
				dismissDialog();
				String message = null;
				int status = 0;
				// Exceptions that are not a Fault leave the message null and fall through to the
				// generic login-failure message.
				if (e instanceof Fault) {
					status = ((Fault) e).getStatus();
					final Fault fault = (Fault) e;
					message = StatusErrorCodeMessage.getServerStatusErrorMessage(PGNewLoginActivity.this,
							fault.getStatus());
				}
				if (TextUtils.isEmpty(message)) {
					message = getString(R.string.pg_login_fail);
					showMessage(message);
				} else {
					// Sorts the server message into a prompt slot. Status 10511 goes to the
					// account slot (1), 10510 to the password slot (2), and any other mapped
					// status to slot 3.
					if (status == 10511) {
						showErrorPromptTextView(message, 1);
					} else if (status == 10510) {
						showErrorPromptTextView(message, 2);
					} else {
						showErrorPromptTextView(message, 3);
					}

				}
			}
		});
	}

	private void loginFromEmail(String input, String passwrod) {
		mEmailLoginFuture = new EmailLogin(this, input, passwrod);
		showDialog();

		mEmailLoginFuture.get(new AsyncResult<Void>() {

			@Override
			public void onSuccess(final Void t) {
				dismissDialog();
				loginSuccess();
			}

			@Override
			public void onError(final Exception e) {
				dismissDialog();
				String message = null;
				int status = 0;
				if (e instanceof Fault) {
					final Fault fault = (Fault) e;
					status = fault.getStatus();
					message = StatusErrorCodeMessage.getServerStatusErrorMessage(PGNewLoginActivity.this,
							fault.getStatus());
				}
				// Same handling as the phone path: no mapped message means the generic failure
				// message, otherwise the status picks the prompt slot.
				if (TextUtils.isEmpty(message)) {
					message = getString(R.string.pg_login_fail);
					showMessage(message);
				} else {
					if (status == 10511) {
						showErrorPromptTextView(message, 1);
					} else if (status == 10510) {
						showErrorPromptTextView(message, 2);
					} else {
						showErrorPromptTextView(message, 3);
					}
				}
			}
		});
	}

	private void loginSuccess() {
		// When forgetPass is 1 the user must set a new password first. RESULT_OK from that screen
		// finishes this one through onActivityResult.
		if (User.create(PGNewLoginActivity.this).getInfo().forgetPass == 1) { // 用户忘记了密码，需要让用户修改密码
			startActivityForResult(new Intent(PGNewLoginActivity.this, PGNewModifyPasswordActivity.class), REQUEST_CODE_MODIFY_PASSWORD);
		} else {
			returnResultFinish();
		}
	}

	/**
	 * SSO failures always use showMessage, never the prompt area, so mError is left unchanged.
	 */
	private void loginForSso(final String tokenData, final String sso_type) {
		showDialog();
		if (mSsoLogin != null) {
			mSsoLogin.cancel(true);
		}
		mSsoLogin = new SsoLogin(this, sso_type, tokenData);

		mSsoLogin.get(new AsyncResult<Void>() {

			@Override
			public void onSuccess(final Void t) {
				dismissDialog();
				returnResultFinish();
			}

			@Override
			public void onError(final Exception e) {
				dismissDialog();
				String message = null;
				if (e instanceof Fault) {
					final Fault fault = (Fault) e;

					message = StatusErrorCodeMessage.getServerStatusErrorMessage(PGNewLoginActivity.this,
							fault.getStatus());
				}
				if (TextUtils.isEmpty(message))
					message = getString(R.string.pg_login_fail);
				showMessage(message);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A Sina error is taken from "error" or else "error_type". If either is present, the
		// activity finishes without calling setResult, so the caller gets the default cancelled
		// result.
		if (requestCode == SinaSso.DEFAULT_AUTH_ACTIVITY_CODE) { // 新浪 SSO 授权
			if (resultCode == RESULT_OK) {
				String error = data.getStringExtra("error");
				if (error == null) {
					error = data.getStringExtra("error_type");
				}

				if (error != null) {
					Log.i("test", "sina sso error=" + error);
					finish();
				} else {
					String tokenData = processSsoTokenData(data);
					loginForSso(tokenData, "sina");
				}
			}
		} else if (requestCode == REQUEST_CODE_MODIFY_PASSWORD) {
			if (resultCode == RESULT_OK) // 在修改密码界面完成了操作
			{
				returnResultFinish();
			}
		} else if (requestCode == REQUEST_CODE_FIND_PASSWORD) {
			if (resultCode == RESULT_OK) {
				showMessage(getString(R.string.find_password_success));
			}
		}
		// The superclass sees every result, including codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * If the extras are missing, the exception is caught and the SsoInfo fields keep their
	 * defaults. The object is still serialized to JSON and returned.
	 */
	private String processSsoTokenData(Intent data) {
		Sso.SsoInfo ssoInfo = new Sso.SsoInfo();
		try {
			String access_token = data.getExtras().getString("access_token");
			String expires_in = data.getExtras().getString("expires_in");
			String refresh_token = data.getExtras().getString("refresh_token");
			String uid = data.getExtras().getString("uid");

			ssoInfo.uid = uid;
			ssoInfo.access_token = access_token;
			ssoInfo.refresh_token = refresh_token;
			ssoInfo.expires_in = expires_in;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Gson gson = new Gson();
		String tokenData = gson.toJson(ssoInfo, Sso.SsoInfo.class);
		return tokenData;
	}

	private void startThridLogin(final View view) {
		if (!ShareModuleUtil.hasNet(getApplicationContext())) {
			showMessage(getString(R.string.pg_login_network_exception));
			return;
		}

		// The tag comes from the tapped grid cell. Only "qzone" gets a callback here; the other
		// types pass null. An unrecognised tag does nothing.
		String sso_type = (String) view.getTag();
		if (sso_type.equals("sina")) {
			SinaLogin sinaLogin = new SinaLogin(this);
			sinaLogin.get(null);
		} else if (sso_type.equals("qzone")) {
			QQLogin qqLogin = new QQLogin(this);
			qqLogin.get(new AsyncResult<QQSsoResponse>() {
				@Override
				public void onSuccess(final QQSsoResponse t) {
					// The QQ response's message field is used as the token data for the SSO
					// request.
					final String access_token = t.message;
					loginForSso(access_token, "qzone");
				}

				@Override
				public void onError(final Exception e) {
				}
			});
		} else if (sso_type.equals("facebook")) {
			FacebookLogin fbLogin = new FacebookLogin(this);
			fbLogin.get(null);
		} else if (sso_type.equals("twitter")) {
			TwitterLogin twLogin = new TwitterLogin(this);
			twLogin.get(null);
		} else if (sso_type.equals("kupan")) {
			KuPanLogin ssoLogin = new KuPanLogin(this);
			ssoLogin.get(null);
		}
	}

	@Override
	public void showErrorPromptTextView(final String promptText, int error) {
		mError = error;
		if(error == 1){
			showEmailCheckStatus(4);
		}
		showErrorMessage(promptText);
	}

	@Override
	public void hideErrorPromptTextView(int error) {
		// Example: if mError is 1 (account) and the password watcher asks to hide type 2, the
		// account prompt stays. A type 3 prompt is hidden by either request.
		if(mError == 1 && error == 2 || mError == 2 && error == 1){// 账号错误与密码错误的提示互不隐藏
			return;
		}
		hideErrorMessage();
	}

	@Override
	public void showEmailCheckStatus(int status) {
		mCheckEmailViewGroup.changePromptIconState(status);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.register_password_eye:
				// Each guarded button is disabled and re-enabled after 500 ms to absorb repeated
				// taps.
				v.setClickable(false);
				ViewUtils.setDelayedClickable(v, true, 500);
				// Set before setInputType so that the password text watcher skips the change that
				// follows.
				mClickEye = true;
				mShowPassword = !mShowPassword;
				mEyeImageView.setSelected(mShowPassword);
				CharSequence text = mEmailPasswordInput.getText();
				mEmailPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT |
						(mShowPassword ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
				//切换之后光标移到末尾
				mEmailPasswordInput.setSelection(text.length());
				mEmailPasswordInput.setTypeface(Typeface.DEFAULT);//在切换点击显示眼睛的时候重新设置默认字体
				break;
			case R.id.id_pg_login_button:
				v.setClickable(false);
				ViewUtils.setDelayedClickable(v, true, 500);
				login(this);
				break;
			case R.id.id_show_pg_login_use_third_site:
				v.setClickable(false);
				ViewUtils.setDelayedClickable(v, true, 500);
				hideSoftwareKeyboard(mEmailInput);
				mThirdLoginParent.show(true);
				break;
			case R.id.id_show_pg_login_encounter_problem: {
				v.setClickable(false);
				ViewUtils.setDelayedClickable(v, true, 500);
				hideSoftwareKeyboard(mEmailInput);
				// Mainland users get a panel to choose SMS or email recovery. Others go straight
				// to email recovery.
				if (mIsMainLandUser) {
					mFindPasswordParent.show(true);
				} else {
					gotoFindPasswordForEmail();
				}
				break;
			}
			case R.id.id_pg_login_third_dismiss:
				v.setClickable(false);
				ViewUtils.setDelayedClickable(v, true, 500);
				mThirdLoginParent.hide(true);
				break;
			case R.id.id_pg_login_find_password_dismiss:
				// Dismissing the find-password panel has no tap guard.
				mFindPasswordParent.hide(true);
				break;
			case R.id.id_pg_login_find_password_from_sms: {
				gotoFindPasswordForSMS();
				mFindPasswordParent.hide(false);
				break;
			}
			case R.id.id_pg_login_find_password_from_email: {
				gotoFindPasswordForEmail();
				mFindPasswordParent.hide(false);
				break;
			}

		}
	}


	/**
	 * Pre-fills the phone number only when the account field holds a valid one.
	 */
	private void gotoFindPasswordForSMS() {
		Intent intent = new Intent(PGNewLoginActivity.this, PGPhoneFindPasswordActivity.class);
		String input = mEmailInput.getText().toString();
		if (SystemUtils.checkPhoneNumber(input)) {
			intent.putExtra("phoneNumber", input);
		}
		startActivityForResult(intent, REQUEST_CODE_MODIFY_PASSWORD);
	}

	/**
	 * Pre-fills the email only when the account field holds a valid address. RESULT_OK shows a
	 * success message and the user stays on this screen.
	 */
	private void gotoFindPasswordForEmail() {
		Intent intent = new Intent(PGNewLoginActivity.this, PGEmailFindPasswordActivity.class);
		String input = mEmailInput.getText().toString();
		if (SystemUtils.checkEmailFormat(input)) {
			intent.putExtra("email", input);
		}
		startActivityForResult(intent, REQUEST_CODE_FIND_PASSWORD);
	}

	@Override
	public void onDestroy() {
		// Unregisters from the event bus and cancels any pending request before the activity goes
		// away.
		PGEventBus.getInstance().unregister(this);
		mCheckEmailViewGroup.cancelAllMessage();
		if (mPhoneLoginFuture != null) {
			mPhoneLoginFuture.cancel(true);
		}
		if (mEmailLoginFuture != null) {
			mEmailLoginFuture.cancel(true);
		}
		if (mSsoLogin != null) {
			mSsoLogin.cancel(true);
		}
		super.onDestroy();
	}

	public void onEvent(LoginResultEvent result) {
		Log.i("test", "第三方登录成功后的回调");
		if (result == null) {
			return;
		}
		// Any status other than 200 shows the event's message, or the generic failure text, and
		// keeps the screen open.
		if (result.getStatus() != 200) {
			String message = result.getMessage();
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.pg_login_fail);
			}
			showMessage(message);
			return;
		}
		returnResultFinish();

	}

	/**
	 * Broadcasts login success, then returns mEffectPosition under "context_data" with RESULT_OK
	 * and closes the screen.
	 */
	private void returnResultFinish() {
		sendBroadcast(new Intent("com.renbenix.intent.login.success"));
		final Intent data = new Intent();
		data.putExtra("context_data", mEffectPosition);
		setResult(RESULT_OK, data);
		finish();
	}


	@Override
	public void onBackPressed() {
		// Back first closes whichever overlay panel is open, and leaves the screen only when
		// neither is showing.
		if (mThirdLoginParent.getVisibility() == View.VISIBLE) {
			mThirdLoginParent.hide(true);
			return;
		}

		if (mFindPasswordParent.getVisibility() == View.VISIBLE) {
			mFindPasswordParent.hide(true);
			return;
		}

		super.onBackPressed();
	}

	@Override
	public int getRegisterWay() {
		return mLoginMode;
	}
}
