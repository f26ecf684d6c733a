/*
 * Sends one form-encoded POST over SSL built from the inherited mData entries, maps the status
 * code found in the response body to typed exceptions, and retries through sendMethod. send resets
 * the shared response fields, joins each entry not typed "null" as name=value pairs, posts with
 * 40-second timeouts, then reads the service status via getServiceStatus. sendMethod keeps trying
 * while fewer than three failures have been counted, tracks timeouts separately, and on network,
 * request or general server errors calls sendErrorFunction, which may repoint strAddress before
 * the next try. Register and login failures store the status code in ResultSharedPreferences and
 * end with false.
 */
package com.renbenix.camera360.cloud.struct;

import com.renbenix.camera360.cloud.controller.UploadHelperController;
import com.renbenix.camera360.cloud.exception.DisableServerException;
import com.renbenix.camera360.cloud.exception.GernelException;
import com.renbenix.camera360.cloud.exception.NetException;
import com.renbenix.camera360.cloud.exception.RequestException;
import com.renbenix.camera360.cloud.exception.TimeOutException;
import com.renbenix.camera360.cloud.exception.UnknowException;
import com.renbenix.camera360.cloud.exception.UserAlreadyExistsException;
import com.renbenix.camera360.cloud.exception.UserInvalidException;
import com.renbenix.camera360.cloud.exception.UserNameAndPassWordNotMatcherException;
import com.renbenix.camera360.cloud.service.ResultSharedPreferences;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.renbenix.cloudshare.support.Config;
import org.renbenix.cloudshare.support.FileSupport;
import org.renbenix.cloudshare.support.ToolUtil;

public abstract class HttpsRequestConsole extends RequestConsole {
    public HttpsRequestConsole(int code, String address, String path) {
        super(code, address, path);
    }

    protected boolean send() throws TimeOutException,
            UnknowException, GernelException,
            UserAlreadyExistsException, UserInvalidException,
            UserNameAndPassWordNotMatcherException, NetException,
            RequestException {
        // Resets the shared fields first, because sendMethod reads nHttpStatusCode,
        // nServiceStatusCode, strResponse and strSendData after every attempt, failed ones
        // included.
        this.nHttpStatusCode = 0;
        this.nServiceStatusCode = 0;
        this.strServiceMessage = "";
        this.strResponse = "";
        this.strSendData = "";
        Iterator iterator = Arrays.asList(this.mData).iterator();

        while (iterator.hasNext()) {
            PostStruct postStruct = (PostStruct) iterator.next();
            if (postStruct.getType().equals("null")) {
                continue;
            }
            // Entries are joined in array order, so entries a=1 and b=2 give "a=1&b=2&" before the
            // trailing "&" is cut.
            this.strSendData = (this.strSendData + postStruct.getName()
                    + "=" + postStruct.getValue() + "&");

        }
        // With no entries, or every entry typed "null", trimming is skipped, so substring never
        // runs on an empty string and nSendSize keeps its earlier value.
        if (!this.strSendData.isEmpty()) {
            // drop the trailing "&"
            this.strSendData = this.strSendData.substring(0,
                    -1 + this.strSendData.length());
            GLogger.i("i", "Send data length : " + this.strSendData.length());
            // nSendSize counts bytes in the platform default charset, which can exceed the
            // character count logged above.
            this.nSendSize = this.strSendData.getBytes().length;
        }
        try {
            this.strResponse = NetConnection.postForSSL(this.strAddress
                    + this.strPath, 40000, 40000, this.strSendData);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            throw new TimeOutException();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new TimeOutException();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new RequestException();
        } catch (IOException e) {
            // Other I/O failures are written to the error log only when a context is set, then
            // surface as NetException.
            if (context != null) {
                FileSupport.insertErrorLog("100",
                        ToolUtil.getString(e), System.currentTimeMillis(),
                        ToolUtil.getParmater(context), "");
            }
            e.printStackTrace();
            throw new NetException();
        }

        // Success is judged by the service status in the response body, not the HTTP status; only
        // 200 returns true, and every other code throws.
        this.nServiceStatusCode = getServiceStatus(this.strResponse);
        switch (this.nServiceStatusCode) {
            case 200:
                return true;
            case 420:
            case 422:
            case 423:
                throw new UserInvalidException();
            case 421:
                throw new UserAlreadyExistsException();
            case 430:
                throw new UserNameAndPassWordNotMatcherException();
            case 438:
            case 500:
                throw new GernelException();
            default:
                throw new UnknowException();
        }
    }

    /**
     * Under this object's lock, logs the configured active server and, when UploadHelperController
     * reports no active server, points strAddress at a fixed address so the next send in
     * sendMethod goes there.
     */
    protected void sendErrorFunction(String statusCode, String response,
            long timeMillis, String sendData, String url)
            throws DisableServerException, UserInvalidException,
            TimeOutException {
        synchronized (this) {
            GLogger.e("Change Server",
                    "Server : " + Config.ACTIVE_SERVER_ADDRESS);
            if (!UploadHelperController.getActiveServer()) {
                this.strAddress = "https://api.example";
            }
            return;
        }
    }

    public boolean sendMethod() throws DisableServerException,
            UserInvalidException, TimeOutException {
        // i counts failures other than timeouts and j counts timeouts; because timeouts do not
        // advance i, the loop can run five times, for example two timeouts followed by three other
        // failures.
        int i = 0;
        int j = 0;
        while (i < 3) {
            // bClose lets another caller stop the retries; the method then returns false.
            if (bClose) {
                break;
            }
            GLogger.w("", "Send Count : " + i + " TimeOut Count : " + j);
            try {
                if (send())
                    return true;
                i++;

            } catch (TimeOutException e) {
                j++;
                e.printStackTrace();
                // The third timeout rethrows the original TimeOutException to the caller.
                if (j >= 3) {
                    throw e;
                }

            } catch (NetException e) {
                i++;
                // On the third counted failure the error becomes DisableServerException instead of
                // another server switch.
                if (i >= 3) {
                    throw new DisableServerException();
                }
                sendErrorFunction(String.valueOf(this.nHttpStatusCode),
                        this.strResponse, System.currentTimeMillis(),
                        this.strSendData, this.strAddress + this.strPath);

            } catch (GernelException e) {
                i++;
                if (i >= 3) {
                    throw new DisableServerException();
                }
                // Statuses 438 and 500 trigger the server switch before the next try.
                switch (this.nServiceStatusCode) {

                    case 438:
                    case 500:
                        sendErrorFunction(
                                String.valueOf(this.nHttpStatusCode),
                                this.strResponse, System.currentTimeMillis(),
                                this.strSendData, this.strAddress + this.strPath);
                        break;
                    default:
                        break;
                }

            } catch (UserInvalidException e) {
                // Invalid-user statuses 420, 422 and 423 are not retried.
                throw e;
            } catch (RequestException e) {
                i++;
                if (i >= 3) {
                    throw new DisableServerException();
                }
                sendErrorFunction(String.valueOf(this.nHttpStatusCode),
                        this.strResponse, System.currentTimeMillis(),
                        this.strSendData, this.strAddress + this.strPath);

            } catch (UnknowException e) {
                // Unrecognised statuses are counted but do not switch servers; once three are
                // counted the loop ends and the method returns false.
                i++;
                GLogger.e("Unknow", "Unknow Exception");
            } catch (UserAlreadyExistsException e) {
                // Status 421 is stored as the register error code and the method gives up with
                // false without retrying.
                ResultSharedPreferences.setREGISTER_ERROR_CODE(this.context,
                        this.nServiceStatusCode);

                return false;
            } catch (UserNameAndPassWordNotMatcherException e) {
                // Status 430 is stored as the login error code and the method gives up with false
                // without retrying.
                ResultSharedPreferences.setLOGIN_ERROR_CODE(this.context,
                        this.nServiceStatusCode);

                return false;
            }
        }
        return false;
    }
}
