/*
 * Copies the signed-in user's fields from a JSON object into preferences through PrefsUtil, and
 * resets the session keys on sign-out.
 */
package com.selrotia.pet.util;

import android.content.Context;

import org.json.JSONObject;

public class UserUtil {

    /**
     * Keeps the signed-in user (the "user" object of /v1/fnuser) as the session the app reads.
     */
    public static void saveUser(Context context, JSONObject user) {
        PrefsUtil.putBoolean(context, "is_login", true);
        // optString gives an empty string for an absent field, so a missing id or profile field is
        // stored that way.
        PrefsUtil.putString(context, "user_id", user.optString("id"));
        // A reply without a token keeps the one already stored instead of blanking it;
        // account_type below is handled the same way.
        PrefsUtil.putString(context, "token", user.optString("token", PrefsUtil.getString(context, "token")));
        PrefsUtil.putString(context, "user_name", user.optString("nick"));
        PrefsUtil.putString(context, "user_avatar", user.optString("avatar"));
        PrefsUtil.putString(context, "user_tel", user.optString("phone"));
        PrefsUtil.putString(context, "user_province", user.optString("province"));
        PrefsUtil.putString(context, "user_city", user.optString("city"));
        // An absent gender is stored as 0.
        PrefsUtil.putInt(context, "user_gender", user.optInt("gender"));
        PrefsUtil.putInt(context, "account_type", user.optInt("account_type", PrefsUtil.getInt(context, "account_type")));
    }

    /**
     * Ends the session: the app counts as signed out.
     */
    public static void clearUser(Context context) {
        // Only the flag, id and token are reset; name, avatar and the other profile keys keep
        // their last values.
        PrefsUtil.putBoolean(context, "is_login", false);
        PrefsUtil.putString(context, "user_id", "");
        PrefsUtil.putString(context, "token", "");
    }
}
