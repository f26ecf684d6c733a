/*
 * Runs Weibo single sign-on by binding to the Weibo app's remote SSO service, asking that service
 * for the package and activity names of its login screen, and launching that screen for a result.
 * bindRemoteSSOService starts the chain. SSOServerConnection.onServiceConnected receives the
 * binder and calls startSingleSignOn, which checks the target app's signature before starting it.
 * The app key and redirect URL come from the inherited Sso fields, so they must be set before
 * binding. Failures are reported through SsoInterface.ssoFail, and success arrives later as an
 * activity result.
 */
package com.renbenix.camera360.login.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sina.sso.RemoteSSO;

public class SinaSso extends Sso {
    /**
     * Request code passed to startActivityForResult, so the login result reaches the activity's
     * onActivityResult tagged with this value.
     */
    public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32973;
    public static final String URL_USER_INFO = "https://api.weibo.com/2/users/show.json";

    public SinaSso() {
        super("sina");
    }

    /**
     * Returns false if the activity does not resolve, fails the signature check, or cannot be
     * started. The connection is unbound before returning in every case.
     */
    private boolean startSingleSignOn(Activity activity, String applicationId,
                                      String[] permissions, int activityCode, String packageName, String activityName,
                                      String redirectUrl, ServiceConnection connection) {

        boolean didSucceed = true;
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);

        intent.putExtra("appKey", applicationId);
        intent.putExtra("redirectUri", redirectUrl);

        // With an empty array, as onServiceConnected passes, no scope extra is added. Otherwise
        // the permissions are joined with commas, so {a, b} becomes "a,b".
        if (permissions.length > 0) {
            intent.putExtra("scope", TextUtils.join(",", permissions));
        }

        // The connection is unbound on this early return too, since the service is no longer
        // needed once the launch is refused.
        if (!validateAppSignatureForIntent(activity, intent)) {
            activity.unbindService(connection);
            return false;
        }

        // An ActivityNotFoundException is caught and turned into a false result instead of
        // propagating.
        try {
            activity.startActivityForResult(intent, activityCode);
        } catch (ActivityNotFoundException e) {
            didSucceed = false;
        }

        activity.unbindService(connection);

        return didSucceed;
    }

    /**
     * Resolves the intent to the package that would handle it. Returns true only if one of that
     * package's signatures, in toCharsString form, equals WEIBO_SIGNATURE. An unresolved intent or
     * an unknown package gives false.
     */
    private boolean validateAppSignatureForIntent(Activity activity, Intent intent) {
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return false;
        }

        String packageName = resolveInfo.activityInfo.packageName;

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                if (WEIBO_SIGNATURE.equals(signature.toCharsString())) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return false;
    }

    /**
     * Binds with BIND_AUTO_CREATE to the service for the remote SSO action. If bindService returns
     * false, ssoFail is called at once. Otherwise the login continues asynchronously in
     * SSOServerConnection.
     */
    public void bindRemoteSSOService(Activity activity, SsoInterface ssoInterface) {
        SSOServerConnection conn = new SSOServerConnection(activity, ssoInterface);
        if (!activity.bindService(new Intent("com.sina.weibo.remotessoservice"), conn, Context.BIND_AUTO_CREATE)) {
            ssoInterface.ssoFail();
        }
    }

    /**
     * Holds the activity and callback for one bind attempt, and drives the login once the service
     * connects.
     */
    private class SSOServerConnection implements ServiceConnection {
        SsoInterface mCallback;
        Activity mActivity;

        public SSOServerConnection(Activity activity, SsoInterface callback) {
            this.mCallback = callback;
            this.mActivity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the RemoteSSO proxy so the package and activity names can be
            // fetched across processes.
            RemoteSSO remoteSSOService = RemoteSSO.Stub.asInterface(service);
            try {
                String callingPackage = remoteSSOService.getPackageName();
                String callingActivity = remoteSSOService.getActivityName();
                // No permissions are requested. startSingleSignOn unbinds this connection itself,
                // so only the callback is notified here.
                if (!SinaSso.this.startSingleSignOn(mActivity, appkey, new String[0], DEFAULT_AUTH_ACTIVITY_CODE, callingPackage, callingActivity, redirecturl, this)) {
                    if (mCallback != null) {
                        mCallback.ssoFail();
                    }
                }
            } catch (RemoteException e) {
                // The remote call failed before startSingleSignOn could run, so the connection has
                // to be unbound here instead.
                e.printStackTrace();
                mActivity.unbindService(this);
                if (mCallback != null) {
                    mCallback.ssoFail();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mCallback != null) {
                mCallback.ssoFail();
            }
        }
    }

    /**
     * Reports failures only. A successful login is delivered through the activity result instead.
     */
    public interface SsoInterface {
        public void ssoFail();
    }

    /**
     * Matched against Signature.toCharsString() of the resolved package in
     * validateAppSignatureForIntent.
     */
    private static final String WEIBO_SIGNATURE = "30820295308201fea00302010202044b4ef1bf300d06092a864886f70d010105050030818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c74643020170d3130303131343130323831355a180f32303630303130323130323831355a30818d310b300906035504061302434e3110300e060355040813074265694a696e673110300e060355040713074265694a696e67312c302a060355040a132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c7464312c302a060355040b132353696e612e436f6d20546563686e6f6c6f677920284368696e612920436f2e204c746430819f300d06092a864886f70d010101050003818d00308189028181009d367115bc206c86c237bb56c8e9033111889b5691f051b28d1aa8e42b66b7413657635b44786ea7e85d451a12a82a331fced99c48717922170b7fc9bc1040753c0d38b4cf2b22094b1df7c55705b0989441e75913a1a8bd2bc591aa729a1013c277c01c98cbec7da5ad7778b2fad62b85ac29ca28ced588638c98d6b7df5a130203010001300d06092a864886f70d0101050500038181000ad4b4c4dec800bd8fd2991adfd70676fce8ba9692ae50475f60ec468d1b758a665e961a3aedbece9fd4d7ce9295cd83f5f19dc441a065689d9820faedbb7c4a4c4635f5ba1293f6da4b72ed32fb8795f736a20c95cda776402099054fccefb4a1a558664ab8d637288feceba9508aa907fc1fe2b1ae5a0dec954ed831c0bea4";

}
