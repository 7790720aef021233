/*
 * Holds the static helpers the screens share. getConfigValue scales sizes from a 750-px design
 * width, and the session fields come from prefs. Every public send method goes through post. The
 * DataCallback, DataListener and SimpleCallback sends are first adapted to SimpleDataCallback by
 * wrap. post adds the session fields, builds a form or multipart Volley request with
 * version/device headers, and decodes the reply as UTF-8. handleResponse then reads the
 * code/msg/data envelope and calls the callback. Share texts, version code, network type, count
 * formatting, URL trimming and SHA-256 hex are the remaining helpers.
 */
package com.selrotia.pet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.selrotia.pet.AppController;
import com.selrotia.pet.activity.UserInfoActivity;
import com.selrotia.pet.customview.LoginPromptDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Sizing, session, request and share-text helpers shared by the screens.
 */
public class AppUtil {

    /** Layout sizes in the code are given for a screen this many pixels wide. */
    private static final int DESIGN_WIDTH = 750;

    /**
     * Replies to this address are not parsed (see post). A report that itself fails to parse
     * therefore cannot send another report.
     */
    private static final String ERROR_REPORT_URL = "https://api.service.example/v1/fnapierroradd";

    /**
     * Each %s is filled with the nickname, or with "我" when the nickname is empty.
     */
    private static final String[] SHARE_TEXTS = {
            "%s家的小可爱萌化了，快来看看！",
            "看到%s家的萌宠，心都要化了",
            "每天看一眼%s家的萌宠，心情好一整天"
    };

    private static final Random RANDOM = new Random();

    /**
     * A request failed on the network: onNetworkError. Then onSuccess (code 100) or onFailure
     * (another code), and onFinish last.
     */
    public abstract static class SimpleCallback {
        public void onNetworkError() {
        }

        public void onSuccess() {
        }

        public void onFailure(int code, String msg) {
        }

        public void onFinish() {
        }
    }

    /**
     * A request failed on the network: onNetworkError. Code 100 hands its "data" to onData; another
     * code goes to onFailure; onFinish comes last.
     */
    public abstract static class DataCallback {
        public void onNetworkError() {
        }

        public void onData(JSONObject data) {
        }

        public void onFailure(int code, String msg) {
        }

        public void onFinish() {
        }
    }

    /**
     * Adds nothing to DataCallback. It is the type that sendSimpleWithRequest and requestWithRetry
     * accept.
     */
    public abstract static class DataListener extends DataCallback {
    }

    /**
     * The callback type post calls directly. onSuccess receives the envelope's "data" object.
     */
    public abstract static class SimpleDataCallback {
        public void onSuccess(JSONObject data) {
        }

        public void onFailure(int code, String msg) {
        }

        public void onNetworkError() {
        }

        public void onFinish() {
        }
    }

    public static int getConfigValue(int designPx) {
        // The product designPx*widthPixels is an int, divided by a float. On a 1080-px screen, 100
        // → 108000/750 = 144.
        return Math.round(designPx * AppController.getInstance().getResources().getDisplayMetrics().widthPixels / (float) DESIGN_WIDTH);
    }

    public static int dipToPx(Resources resources, int dp) {
        // At density 2.75, 3 dp → 8.25 → 8 px.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static void initScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stores the display's width, height and density in AppController for later use.
        AppController.getInstance().setAppSettings(new AppSettings(metrics.widthPixels, metrics.heightPixels, metrics.density));
    }

    public static boolean isLoggedIn(Context context) {
        // The flag is written to prefs at sign-in. Tests set it through signIn.
        return PrefsUtil.getBoolean(context, "is_login");
    }

    /**
     * The session fields every request carries when signed in.
     */
    public static HashMap<String, String> getUserParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        // When signed out the map is empty, so post adds no session fields.
        if (isLoggedIn(context)) {
            params.put("user_id", PrefsUtil.getString(context, "user_id"));
            params.put("token", PrefsUtil.getString(context, "token"));
        }
        return params;
    }

    /**
     * Request headers: the app's version and the device.
     */
    public static Map<String, String> buildAuthParams(Context context, String url) {
        Map<String, String> headers = new HashMap<>();
        // getVersionCode gives 0 when the package info cannot be read.
        headers.put("version", String.valueOf(getVersionCode(context)));
        headers.put("platform", "android");
        headers.put("os_version", Build.VERSION.RELEASE);
        headers.put("device", Build.MODEL);
        return headers;
    }

    public static boolean checkLoginOrPrompt(Activity activity) {
        if (isLoggedIn(activity)) {
            return true;
        }
        // On false the dialog is already showing; the caller should stop the action.
        new LoginPromptDialog(activity).show();
        return false;
    }

    public static void goToUserInfo(Context context, String userId) {
        // NEW_TASK lets a non-activity context start the screen.
        context.startActivity(new Intent(context, UserInfoActivity.class).putExtra("user_id", userId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void sendSimpleRequest(Context context, String url, String key, String value, SimpleCallback callback) {
        // A null key sends no parameter, and a null callback becomes a no-op.
        post(context, url, paramsWith(key, value), null, wrap(callback));
    }

    public static void sendSimpleWithRequest(Context context, String url, String key, String value, DataListener listener) {
        post(context, url, paramsWith(key, value), null, wrap(listener));
    }

    public static void sendJsonRequest(Context context, String url, DataCallback callback) {
        post(context, url, null, null, wrap(callback));
    }

    public static void sendJsonRequest(Context context, String url, SimpleDataCallback callback) {
        // No wrap here, so the callback must be non-null, because post calls it directly. The same
        // holds for DataCallback arguments.
        post(context, url, null, null, callback);
    }

    public static void postWithParams(Context context, String url, HashMap<String, String> params) {
        // The empty callback ignores the result. A 202 reply or an unparseable reply is still
        // handled by handleResponse.
        post(context, url, params, null, new SimpleDataCallback() {
        });
    }

    public static void postWithParamsCallback(Context context, String url, HashMap<String, String> params, SimpleCallback callback) {
        post(context, url, params, null, wrap(callback));
    }

    /**
     * Sends the files (form name to path) multipart with the params.
     */
    public static void requestWithRetry(Context context, String url, HashMap<String, String> files, HashMap<String, String> params, DataListener listener) {
        post(context, url, params, files, wrap(listener));
    }

    private static HashMap<String, String> paramsWith(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        if (key != null) {
            params.put(key, value);
        }
        return params;
    }

    private static SimpleDataCallback wrap(SimpleCallback callback) {
        // The no-op fallback lets handleResponse send its error report with a null callback.
        final SimpleCallback c = callback != null ? callback : new SimpleCallback() {
        };
        return new SimpleDataCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The "data" object is dropped; SimpleCallback only learns of success.
                c.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                c.onFailure(code, msg);
            }

            @Override
            public void onNetworkError() {
                c.onNetworkError();
            }

            @Override
            public void onFinish() {
                c.onFinish();
            }
        };
    }

    private static SimpleDataCallback wrap(final DataCallback c) {
        return new SimpleDataCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                c.onData(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                c.onFailure(code, msg);
            }

            @Override
            public void onNetworkError() {
                c.onNetworkError();
            }

            @Override
            public void onFinish() {
                c.onFinish();
            }
        };
    }

    /**
     * Posts params (plus the session when signed in) as a form, or multipart when files are given,
     * and reads the reply envelope as the screens' bases do.
     */
    private static void post(final Context context, final String url, HashMap<String, String> params, HashMap<String, String> files, final SimpleDataCallback callback) {
        // A non-null params map is the posted map itself, so the caller's map gains user_id and
        // token. Session values override same-named keys.
        final HashMap<String, String> form = params == null ? new HashMap<String, String>() : params;
        form.putAll(getUserParams(context));
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The error report's reply skips handleResponse, so a reply that fails to parse
                // cannot trigger yet another report.
                if (ERROR_REPORT_URL.equals(url)) {
                    callback.onFinish();
                    return;
                }
                handleResponse(context, response, callback);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.log("onErrorResponse " + url + " " + error);
                // On a network error only onNetworkError and onFinish run; neither onSuccess nor
                // onFailure is called.
                callback.onNetworkError();
                callback.onFinish();
            }
        };
        Request<String> request;
        if (files == null) {
            request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    return form;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return buildAuthParams(context, url);
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return parseUtf8(response);
                }
            };
        } else {
            request = new MultipartUploadRequest(url, files, form, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return buildAuthParams(context, url);
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return parseUtf8(response);
                }
            };
            // Uploads get an initial timeout of 0 ms, at most one retry, and a backoff multiplier
            // of 1. Form posts keep Volley's default policy.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        }
        // Queued with a null tag.
        AppController.getInstance().addRequest(request, null);
    }

    private static Response<String> parseUtf8(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8, whatever charset the Content-Type header names.
            return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch exists only to satisfy the
            // checked exception.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Code 100 hands over "data" (or the whole reply when it has none); 202 ends the session and
     * asks to sign in again; another code goes to onFailure with "msg". A reply that is not the
     * envelope is reported to the server.
     */
    private static void handleResponse(Context context, String response, SimpleDataCallback callback) {
        DebugLog.log("response is " + response);
        try {
            JSONObject json = new JSONObject(response);
            // A JSON reply with no "code" reaches only onFinish.
            if (json.has("code")) {
                int code = json.getInt("code");
                if (code == 100) {
                    // {"code":100,"data":{…}} passes the inner object, and {"code":100,"list":[…]}
                    // passes the whole reply. A "data" that is not an object throws, and the reply
                    // is then reported as unparseable.
                    callback.onSuccess(json.has("data") ? json.getJSONObject("data") : json);
                } else if (code == 202) {
                    // 202 calls neither onSuccess nor onFailure. The prompt is shown only when the
                    // context is an Activity.
                    UserUtil.clearUser(context);
                    if (context instanceof Activity) {
                        new LoginPromptDialog(context).show();
                    }
                } else {
                    // A reply without "msg" throws JSONException and takes the report path.
                    callback.onFailure(code, json.getString("msg"));
                }
            }
        } catch (JSONException e) {
            // Sends the raw reply as "content". The null callback is turned into a no-op by wrap.
            sendSimpleRequest(context, ERROR_REPORT_URL, "content", response, null);
            e.printStackTrace();
        }
        // Runs for every reply that reaches this method, including unparseable ones.
        callback.onFinish();
    }

    private static String nickOrMine(String nick) {
        // An empty or null nickname becomes "我".
        return TextUtils.isEmpty(nick) ? "我" : nick;
    }

    public static String formatTitle(Context context, String nick) {
        return nickOrMine(nick) + "家的萌宠照片，快来围观";
    }

    public static String randomShareContent(Context context, String nick) {
        return String.format(SHARE_TEXTS[RANDOM.nextInt(SHARE_TEXTS.length)], nickOrMine(nick));
    }

    public static String formatShareVideoTitle(Context context, String nick) {
        return nickOrMine(nick) + "家的萌宠视频，快来围观";
    }

    public static String getShareVideoContent(Context context) {
        return "萌宠视频来袭，看完忍不住想摸摸它";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The active network's ConnectivityManager type (1 = wifi), or -1 when offline.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /**
     * 9999 stays as it is; 12345 reads 1.2万.
     */
    public static String formatCount(int count) {
        // 9999 → "9999", 10000 → "1.0万", 12345 → "1.2万", 99999 → "10.0万". Locale.CHINA keeps '.'
        // as the decimal mark.
        return count < 10000 ? String.valueOf(count) : String.format(Locale.CHINA, "%.1f万", count / 10000f);
    }

    /**
     * The picture URL without its query (the thumbnail parameters), for the full-size picture.
     */
    public static String stripTail(String url) {
        int query = url.indexOf('?');
        // "a.jpg?w=200" → "a.jpg". A URL with no '?' is returned unchanged.
        return query < 0 ? url : url.substring(0, query);
    }

    public static String sha256Hex(String text) {
        try {
            return FileUtils.toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to be thrown.
            throw new IllegalStateException(e);
        }
    }
}
