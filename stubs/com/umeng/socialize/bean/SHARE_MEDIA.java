// Stand-in for the Umeng social SDK's share platforms, each with the request code its SSO handler
// answers to in onActivityResult and the package of the platform's client app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA(5650, "com.sina.weibo"),
    QQ(5657, "com.tencent.mobileqq"),
    QZONE(5658, "com.tencent.mobileqq"),
    WEIXIN(10086, "com.tencent.mm"),
    WEIXIN_CIRCLE(10085, "com.tencent.mm");

    public final int requestCode;
    public final String clientPackage;

    SHARE_MEDIA(int requestCode, String clientPackage) {
        this.requestCode = requestCode;
        this.clientPackage = clientPackage;
    }
}
