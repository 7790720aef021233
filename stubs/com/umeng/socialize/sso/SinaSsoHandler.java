// Stand-in for the Umeng social SDK's Sina Weibo SSO handler (made without a context, so it never
// finds the Weibo client installed).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(null, SHARE_MEDIA.SINA);
    }
}
