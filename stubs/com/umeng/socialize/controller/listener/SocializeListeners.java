// Stand-in for the Umeng social SDK's listener types.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {
    public interface SnsPostListener {
        void onComplete(SHARE_MEDIA platform, int statusCode);
    }
}
