// Stand-in for the Umeng social SDK's share service. There is no platform to send to: a share is
// recorded in SHARED (a test reads it) and reported done (ST_CODE_SUCCESSED) to the caller's
// listener on the main looper, as the real service reports after sending.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    public static final int ST_CODE_SUCCESSED = 200;
    public static final List<ShareContent> SHARED = new ArrayList<>();
    private final SocializeConfig config = new SocializeConfig();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void postShare(Context context, final SHARE_MEDIA platform, ShareContent content, final SnsPostListener listener) {
        content.platform = platform;
        SHARED.add(content);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, ST_CODE_SUCCESSED);
                }
            });
        }
    }
}
