// Stand-in for the Umeng social SDK's share content: what one share sends (title, text, the link
// it points at, the picture's URL or path) and, once posted, to which platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareContent {
    public final String title;
    public final String text;
    public final String targetUrl;
    public final String image;
    public SHARE_MEDIA platform;

    public ShareContent(String title, String text, String targetUrl, String image) {
        this.title = title;
        this.text = text;
        this.targetUrl = targetUrl;
        this.image = image;
    }
}
