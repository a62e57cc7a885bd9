// Stand-in for the Umeng share SDK (not served by any registry): the share platforms, with their keyword and board label.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("qq", "QQ"),
    WEIXIN("wxsession", "微信"),
    WEIXIN_CIRCLE("wxtimeline", "朋友圈"),
    QZONE("qzone", "QQ空间"),
    SINA("sina", "新浪微博"),
    WEIXIN_FAVORITE("wxfavorite", "微信收藏"),
    MORE("more", "更多");

    private final String keyword;
    private final String label;

    SHARE_MEDIA(String keyword, String label) {
        this.keyword = keyword;
        this.label = label;
    }

    public String getName() {
        return keyword;
    }

    /** The text the share board shows for this platform. */
    public String getLabel() {
        return label;
    }
}
