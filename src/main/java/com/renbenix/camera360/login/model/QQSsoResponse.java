/*
 * QQ sign-on result that uses only its status and message, with no data.
 */
package com.renbenix.camera360.login.model;

public class QQSsoResponse extends BaseResponse<Void> {
}
