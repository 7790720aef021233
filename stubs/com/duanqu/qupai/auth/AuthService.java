// Stand-in for the Qupai video SDK's auth service. It is no licence check: it never refuses, and
// hands the listener (on the main looper) a token derived from the key, secret and space given.
package com.duanqu.qupai.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AuthService {
    private static final AuthService instance = new AuthService();
    private QupaiAuthListener listener;

    public static AuthService getInstance() {
        return instance;
    }

    public void setQupaiAuthListener(QupaiAuthListener listener) {
        this.listener = listener;
    }

    public void startAuth(Context context, String appKey, String appSecret, String space) {
        final QupaiAuthListener target = listener;
        final String token = UUID.nameUUIDFromBytes((appKey + ":" + appSecret + ":" + space)
                .getBytes(StandardCharsets.UTF_8)).toString();
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onAuthComplte(200, token);
                }
            });
        }
    }
}
