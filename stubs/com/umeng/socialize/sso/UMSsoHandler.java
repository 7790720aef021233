// Stand-in for the Umeng social SDK's SSO (sign-in) handler of one platform. The platform's
// client counts as installed when its package is (PackageManager); the sign-in result the
// screens forward from onActivityResult is kept in authorized.
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSsoHandler {
    public final SHARE_MEDIA platform;
    private final Context context;
    public boolean authorized;

    public UMSsoHandler(Context context, SHARE_MEDIA platform) {
        this.context = context;
        this.platform = platform;
    }

    public boolean isClientInstalled() {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(platform.clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This stub ignores requestCode and data, so any RESULT_OK counts as signed in and no token is
     * read, unlike the Umeng handler, which passes them to the platform's sign-in flow.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        authorized = resultCode == Activity.RESULT_OK;
    }
}
