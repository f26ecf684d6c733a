/*
 * Posts an error log string together with the app key as a two-field text form, and replaces the
 * base sendMethod with its own retry loop. The loop calls send until it returns true, stopping
 * early when bClose is set. Most failures count against a budget of three attempts, while timeouts
 * use a separate counter. Some errors escalate to DisableServerException or are rethrown, and the
 * rest end in a false return once the budget runs out.
 */
package com.renbenix.camera360.cloud.request;

import com.renbenix.camera360.cloud.exception.DisableServerException;
import com.renbenix.camera360.cloud.exception.GernelException;
import com.renbenix.camera360.cloud.exception.NetException;
import com.renbenix.camera360.cloud.exception.RequestException;
import com.renbenix.camera360.cloud.exception.TimeOutException;
import com.renbenix.camera360.cloud.exception.UnknowException;
import com.renbenix.camera360.cloud.exception.UserAlreadyExistsException;
import com.renbenix.camera360.cloud.exception.UserInvalidException;
import com.renbenix.camera360.cloud.exception.UserNameAndPassWordNotMatcherException;
import com.renbenix.camera360.cloud.struct.HttpsRequestConsole;
import com.renbenix.camera360.cloud.struct.PostStruct;
import com.renbenix.Camera360Lib.log.GLogger;

public class UploadErrorLogRequestConsole extends HttpsRequestConsole {
    private static final String APP_KEY_NAME = "app_key";
    private static final String ERRORS_NAME = "errors";
    private PostStruct mAppKey = null;
    private PostStruct mErrors = null;

    public UploadErrorLogRequestConsole(String url, String path, String errorStr) {
        super(2, url, path);
        mAppKey = new PostStruct("text", APP_KEY_NAME, "");
        mErrors = new PostStruct("text", ERRORS_NAME, "");

        mData[0] = mAppKey;
        mData[1] = mErrors;

        mAppKey.setValue("YOUR_APP_KEY");
        mAppKey.createData();
        mErrors.setValue(errorStr);
        mErrors.createData();
    }

    @Override
    public boolean sendMethod() throws DisableServerException, UserInvalidException, TimeOutException {
        // sendCount limits ordinary failures to three; timeOutCount is separate, so timeouts do
        // not use up send attempts.
        int sendCount = 0;
        int timeOutCount = 0;
        while (sendCount < 3) {
            // bClose is checked before every attempt; once set, the method returns false without
            // sending again.
            if (!bClose) {
                GLogger.w("", "Send Count : " + sendCount + " TimeOut Count : " + timeOutCount);
                boolean bRet = false;
                try {
                    bRet = send();
                } catch (GernelException e) {
                    // General and request errors count as attempts, and the third one throws
                    // DisableServerException instead of returning false: with sendCount at 2, the
                    // increment makes it 3 and the method throws.
                    if (++sendCount >= 3) {
                        throw new DisableServerException();
                    }
                    continue;
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    // Timeouts are rethrown only on the fourth one: the counter reaches 1, 2 and 3
                    // and the loop continues, then at 4 it rethrows. Because sendCount is not
                    // advanced, the loop can run more than three times.
                    if (++timeOutCount > 3) {
                        throw e;
                    }
                    continue;
                } catch (UserInvalidException e) {
                    // An invalid user is passed to the caller at once, with no retry.
                    throw e;
                } catch (RequestException e) {
                    if (++sendCount >= 3) {
                        throw new DisableServerException();
                    }
                    continue;
                } catch (UnknowException e) {
                    // Unknown errors, name/password mismatches and network errors each use up one
                    // attempt but never throw, so three of them end the loop with false.
                    GLogger.e("Unknow", "Unknow Exception");
                    sendCount++;
                    continue;
                } catch (UserAlreadyExistsException e) {
                    // This case increments neither counter, so it retries without using up an
                    // attempt.
                    continue;
                } catch (UserNameAndPassWordNotMatcherException e) {
                    sendCount++;
                    continue;
                } catch (NetException e) {
                    e.printStackTrace();
                    sendCount++;
                    continue;
                }
                // A false result from send counts as a failed attempt, just like a caught error.
                if (bRet) {
                    return true;
                } else {
                    sendCount++;
                }
            } else {
                return false;
            }
        }
        // Reached only when sendCount hits 3 through failures that do not throw.
        return false;
    }
}
