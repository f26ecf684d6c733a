package com.renbenix.share;

import java.io.Serializable;

/**
 * 分享类型;<br/>
 */
public enum ShareType implements Serializable {
    /**
     * Enum constants serialize by name, so renaming one changes the value passed between
     * components.
     */
    LOCAL_QQ, // 本地QQ分享
    LOCAL_WX_CHATS, // 微信聊天
    LOCAL_WX_FRIENDS, // 微信朋友圈
    LOCAL_SMS, // 本地短信分享
    WEBSITE_SHARE, // 网站分享
    OTHER // 其他应用分享
}
