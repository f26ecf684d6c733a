/*
 * Runs a small authorization exchange with a device over one TCP socket to the address and port
 * given at construction. Every message is framed as a 4-byte big-endian total length (8 header
 * bytes plus payload), a 4-byte action code, then UTF-less JSON bytes. openSocket connects,
 * sendToken sends the token (action 1100) and blocks reading frames until a 1200 result frame
 * arrives, and startAuthorize sends an authorization reply (action 1000). Results go to the
 * callback in mIAuthorizeResult, which must be set before openSocket or sendToken because they
 * call it without a null check. mAuthState and mIsDone are shared by all methods.
 */
package qr.recognize.huawei_tv;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiTvModel {

    private static final String TAG = HuaweiTvModel.class.getSimpleName();

    private IAuthorizeResultCallBack mIAuthorizeResult;
    private Socket mSocket;
    /**
     * Last known state; it persists between calls, so a value left from an earlier run still
     * steers openSocket's close check.
     */
    private AuthState mAuthState;
    private String mAddress;

    private int mPort;
    /**
     * Loop flag for sendToken's read loop; closeSocket and startAuthorize set it, but it is tested
     * only between frames, not while readInt is blocked.
     */
    private boolean mIsDone = false;

    HuaweiTvModel(String address, int port) {
        mAddress = address;
        mPort = port;
    }

    public interface IAuthorizeResultCallBack {
        void authorizeFailed();
        void authorizeSuccess();
        void authorNetworkException();
    }

    public enum AuthState {
        AUTH_TOKEN_GETS,
        STARTING_AUTH,
        AUTH_SUCCESS,
        AUTH_FAILED,
        AUTH_CANCEL,
        NETWORK_EXCEPTION,
    }

    /**
     * Integer codes carried in the JSON "authorize" field in both directions.
     */
    public static final int AUTH_FAILED = 0;
    public static final int AUTH_START = 1;
    public static final int AUTH_SUCCESS = 2;
    public static final int AUTH_CANCEL = 3;

    public void closeSocket() {
        GLogger.i(TAG, "closeSocket");
        mIsDone = true;
        if (mSocket != null) {
            try {
                mSocket.close();
                mSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public AuthState getAuthState() {
        return mAuthState;
    }

    public void openSocket(String scanResult) {
        // The null check and socket creation happen under the instance lock, so two concurrent
        // openSocket calls create at most one socket.
        synchronized (this) {
            GLogger.i(TAG, "scanResult = " + scanResult);
            mIsDone = false;
            if (mSocket == null) {
                GLogger.i(TAG, "address = " + mAddress + " port = " + mPort);
                try {
                    mSocket = new Socket(mAddress, mPort);
                    GLogger.i(TAG, "openSocket mSocket=" + mSocket);
                } catch (Exception e) {
                    GLogger.i(TAG, "open mSocket exception = " + e.toString());
                    mAuthState = AuthState.NETWORK_EXCEPTION;
                    mIAuthorizeResult.authorNetworkException();
                }
                // Uses whatever state is current, including AUTH_CANCEL set by startAuthorize or
                // setAuthState before this call, so a cancelled flow drops the socket it just
                // opened.
                if (mAuthState == AuthState.AUTH_CANCEL || mAuthState == AuthState.NETWORK_EXCEPTION) {
                    closeSocket();
                }
            }
        }
    }

    public void sendToken(String token) {
        GLogger.i(TAG, "sendToken  mSocket" + mSocket + " token = " + token);
        // Without a socket, sendToken returns without any callback and without reaching the
        // closing finally block.
        if (mSocket == null) {

            return;
        }
        mAuthState = AuthState.STARTING_AUTH;
        try {
            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("token", token);
                mJsonObject.put("authorize", AUTH_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataInputStream mDataInputStream;
            DataOutputStream mDataOutputStream;
            // message type: send token
            int action1 = 1100;
            // Frame length counts the 8 header bytes; e.g. a 28-byte JSON payload gives 36.
            int flag1 = 8 + mJsonObject.toString().getBytes().length;
            int action2;
            int result;
            String length;
            byte[] buffer;
            GLogger.i(TAG, "mSocket " + mSocket.isConnected());
            if (mSocket != null && mSocket.isConnected()) {
                if (!mSocket.isOutputShutdown()) {
                    mDataOutputStream = new DataOutputStream(mSocket.getOutputStream());
                    mDataOutputStream.writeInt(flag1);
                    mDataOutputStream.writeInt(action1);
                    mDataOutputStream.write(mJsonObject.toString().getBytes());
                    mDataOutputStream.flush();
                    mDataInputStream = new DataInputStream(mSocket.getInputStream());
                    mIsDone = false;
                    while (!mIsDone) {
                        // First int is the frame's total length, second is its action code.
                        result = mDataInputStream.readInt();
                        action2 = mDataInputStream.readInt();
                        GLogger.i(TAG, "result = " + result + " action2  =" + action2);
                        // message type: authorization result
                        if (action2 == 1200) {
                            // Lengths under 8 cannot hold the header and would give a negative
                            // payload size.
                            if (result < 8) {
                                throw new IOException("Invalid message length: " + result);
                            }
                            buffer = readPayload(mDataInputStream, result - 8);
                            GLogger.i(TAG, "buffer.toString() = " + result + " action2  =" + action2);
                            length = new String(buffer);
                            JSONObject mAuthJSON = null;
                            mAuthJSON = new JSONObject(length);
                            String authResultString = mAuthJSON.getString("authorize");
                            // A non-numeric "authorize" value throws here and ends in the catch
                            // below as a failure.
                            int authorResult = Integer.parseInt(authResultString);
                            GLogger.i(TAG, "authorResult =" + authorResult);
                            if (authorResult == AUTH_FAILED) {
                                mAuthState = AuthState.AUTH_FAILED;
                                mIAuthorizeResult.authorizeFailed();
                            } else if (authorResult == AUTH_SUCCESS) {
                                mAuthState = AuthState.AUTH_SUCCESS;
                                mIAuthorizeResult.authorizeSuccess();
                            } else {
                                mAuthState = AuthState.AUTH_FAILED;
                                mIAuthorizeResult.authorizeFailed();
                            }
                            break;
                        } else if (result > 8) {
                            readPayload(mDataInputStream, result - 8);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mAuthState = AuthState.AUTH_FAILED;
            mIAuthorizeResult.authorizeFailed();
        } finally {
            // Every path past the null check ends with the socket closed, so a new openSocket is
            // needed before the next token.
            closeSocket();
        }
    }

    public void setAuthState(AuthState authState) {
        mAuthState = authState;
    }

    /**
     * Reads exactly size bytes, looping because read may return fewer than asked; e.g. size 20000
     * is filled as 8192, 8192 and 3616. The buffer's initial capacity is capped so a large
     * declared length does not preallocate it, and size 0 returns an empty array.
     */
    private static byte[] readPayload(DataInputStream in, int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
        byte[] chunk = new byte[8192];
        int remaining = size;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public void setIAuthorizeResult(IAuthorizeResultCallBack iAuthorizeResult) {
        this.mIAuthorizeResult = iAuthorizeResult;
    }

    public void startAuthorize(int authorize) {
        // Setting this first lets a running sendToken loop stop after its current frame.
        mIsDone = true;
        GLogger.i(TAG, "startAuthorize  mSocket" + mSocket + "authorize = " + authorize);
        if (authorize == AUTH_START) {
            mAuthState = AuthState.AUTH_TOKEN_GETS;
        } else if (authorize == AUTH_CANCEL) {
            mAuthState = AuthState.AUTH_CANCEL;
        }
        // The state is recorded before this check, so a cancel without a socket still makes a
        // later openSocket close its new socket.
        if (mSocket == null) {
            return;
        }
        try {

            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("result", true);
                mJsonObject.put("authorize", authorize);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DataOutputStream mDataOutputStream;
            // message type: authorization response
            int action11 = 1000;
            int flag2 = 8 + mJsonObject.toString().getBytes().length;
            GLogger.i(TAG, "mSocket " + mSocket.isConnected());
            if (mSocket != null && mSocket.isConnected()) {
                if (!mSocket.isOutputShutdown()) {
                    mDataOutputStream = new DataOutputStream(mSocket.getOutputStream());
                    mDataOutputStream.writeInt(flag2);
                    mDataOutputStream.writeInt(action11);
                    mDataOutputStream.write(mJsonObject.toString().getBytes());
                    mDataOutputStream.flush();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A cancel closes the socket even when the write failed; IOExceptions above are only
            // printed.
            if (authorize == AUTH_CANCEL) {
                closeSocket();
            }
        }
    }
}
