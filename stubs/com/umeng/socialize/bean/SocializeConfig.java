// Stand-in for the Umeng social SDK's config: the SSO handlers by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
    private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<>();

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.platform.requestCode, handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    // The stand-in shows no toasts.
    public void closeToast() {
    }

    // Listeners are given per share here; none are kept to clean.
    public void cleanListeners() {
    }
}
