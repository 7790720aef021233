/*
 * Base screen that puts every subclass layout inside a shared container with a title bar, a
 * loading frame and a retry ("sorry") frame, and sends POST requests whose results come back to
 * this same activity. The setContentView calls are routed into that container. The layout-resource
 * overload then wires the title bar and the state frames before it calls the initViews hook. Each
 * request adds the stored user_id and token when the user is logged in, builds its headers from
 * the URL, and hands the UTF-8 body to handleResponse. That method routes on the JSON "code" to
 * onDataReceived, a login prompt or handleErrorCode, while network failures and retry taps switch
 * between the loading and sorry frames.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.LoadingDialog;
import com.selrotia.pet.customview.LoginPromptDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.MultipartUploadRequest;
import com.selrotia.pet.util.PrefsUtil;
import com.selrotia.pet.util.UserUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley listener and error listener, so every request started here reports back
 * to onResponse or onErrorResponse.
 */
public class BaseContainerActivity extends com.selrotia.pet.activity.SwipeBackActivity implements View.OnClickListener,Response.Listener,Response.ErrorListener {

    /**
     * Default request tag: used when no identifier is given and for every upload, and the only tag
     * that onDestroy cancels.
     */
    private static final String TAG = "BaseSwipeActivity";
    public Gson gson;
    ImageView emptyTextImage;
    RelativeLayout titleLayout;
    ImageView emptyTipImage;
    LinearLayout emptyUserList;
    ImageView topBackView;
    LoadingDialog loadingDialog;
    FrameLayout contentContainer;
    FrameLayout emptyTipFrame;
    protected boolean isFirstLoad;
    protected TextView titleView;
    /**
     * Holds the last parsed response and is overwritten by each handleResponse call, whatever its
     * code.
     */
    public JSONObject responseJson;
    protected FrameLayout loadingFrame;
    public FrameLayout sorryFrame;
    protected ImageView sorryImage;

    public BaseContainerActivity() {
        gson = new Gson();
    }

    @Override
    public void onResponse(Object response) {
        // The requests built here produce a String in parseNetworkResponse, so this cast holds for
        // them.
        handleResponse((String) response);
    }


    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode,
                                           Intent fillInIntent, int flagsMask, int flagsValues,
                                           int extraFlags) throws IntentSender.SendIntentException {
        super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask,
                flagsValues, extraFlags);
    }



    // region Init
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        View containerView = inflater.inflate(R.layout.activity_base_container, null, false);
        // Calls the superclass version because this class's own overrides add into
        // contentContainer, which stays null until the next line finds it.
        super.setContentView(containerView);

        contentContainer = (FrameLayout) findViewById(R.id.ll_content_container);
        AppUtil.initScreenInfo(this);
    }

    @Override
    public void setContentView(View view) {
        // Uses the view's own layout params, which are only set when the view was inflated against
        // a parent, as the layoutResID overload does. Otherwise the view fills the container.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(view, params);
    }

    @Override
    public void setContentView(int layoutResID) {

        // Inflating against contentContainer with attachToRoot false gives the view FrameLayout
        // params from its root attributes without attaching it. The single-view overload then adds
        // it.
        View view = LayoutInflater.from(this).inflate(layoutResID, contentContainer, false);
        setContentView(view);
        // Only this overload runs initTitleBar and initViews. Passing a View directly skips both
        // and leaves the title and state views unset.
        initTitleBar();
        initViews();
    }

    // Runs after the subclass layout and the title bar are in place.
    protected void initViews() {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Index 0 puts the content first among the container's children, so any views already in
        // the container draw above it.
        contentContainer.addView(view, 0, params);
    }

    @Override
    public void onClick(View v) {

    }

    protected void initTitleBar() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_view);
        titleView = (TextView) findViewById(R.id.title);
        topBackView = (ImageView) findViewById(R.id.iv_topback);
        // Back-view clicks go to onClick, which is empty here, so subclasses decide what the back
        // view does.
        topBackView.setOnClickListener(this);
        emptyTipFrame = (FrameLayout)findViewById(R.id.frame_empty_tip);
        emptyTipImage = (ImageView)findViewById(R.id.iv_empty_tip);
        emptyTextImage = (ImageView)findViewById(R.id.iv_empty_text);
        emptyUserList = (LinearLayout)findViewById(R.id.id_user_list_empty);
        // The title bar starts hidden and stays that way unless a subclass shows it.
        titleLayout.setVisibility(View.GONE);
        initLoadingView();
        initSorryView();
    }


    //endregion


    public void initLoadingView() {
        loadingFrame = (FrameLayout) findViewById(R.id.frame_loading);
        if (loadingFrame != null) {
            // The loading frame is visible from the start and stays so until onDataReceived,
            // handleErrorCode or onErrorResponse hides it.
            loadingFrame.setVisibility(View.VISIBLE);
        }
    }

    protected int dpToPx(int dp) {
        return AppController.getInstance().getAppSettings().dpToPx(dp);
    }

    public void initSorryView() {
        sorryFrame = (FrameLayout) findViewById(R.id.frame_sorry);
        sorryImage = (ImageView) findViewById(R.id.iv_sorry);
        if (sorryFrame != null) {
            // Tapping the sorry frame runs onRetryClicked, so overrides of that method decide what
            // a retry does.
            sorryFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClicked();
                }
            }
            );
        }
    }

    protected void showLoadingDialog() {
        // The dialog is created once and then reused, and the isShowing check keeps it from being
        // shown twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showLoadingDialogWithText(String text) {
        // Each call builds a new dialog and replaces the stored one, so dismissLoadingDialog
        // reaches only the most recent.
        loadingDialog = new LoadingDialog(this, text, R.anim.loading_rotate);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLog.log("onErrorResponse is "+error.getMessage());
        DebugLog.log("networkResponse is "+error.networkResponse);
        DebugLog.log("toString is "+error.toString());
        // Any network error, timeout or parse failure ends in the sorry frame. The error's
        // response body is only logged.
        dismissLoadingDialog();
        hideLoadingFrame();
        showSorryView();
    }

    public void handleResponse(String response) {
        DebugLog.log("response is "+response);
        try {
            // A body that is not valid JSON throws here and goes to the catch block.
            responseJson = new JSONObject(response);
            // A response without a code leaves every frame and the dialog as they are.
            if (responseJson.has("code")) {
                if (responseJson.getInt("code") == 100) {
                    // Example: {"code":100,"data":{...}} passes only the inner object, and
                    // {"code":100,"list":[...]} passes the whole response. A "data" value that is
                    // not an object throws JSONException.
                    if (responseJson.has("data")) {
                        JSONObject innerData = responseJson.getJSONObject("data");
                        onDataReceived(innerData);
                    } else {
                        onDataReceived(responseJson);
                    }
                } else if(responseJson.getInt("code") == 202) {
                    // code 202: the session is over; it is cleared and the user asked to log in
                    LoginPromptDialog loginPromptDialog = new LoginPromptDialog(this);
                    loginPromptDialog.show();
                    UserUtil.clearUser(this);
                } else {
                    // A missing "msg" makes getString throw, which also lands in the catch block.
                    handleErrorCode(responseJson.getInt("code"),responseJson.getString("msg"));
                }
            }

        } catch (JSONException e) {
            // Posts the raw body that failed to parse to an error-reporting endpoint before
            // printing the stack trace.
            AppUtil.sendSimpleRequest(this,"https://api.service.example/v1/fnapierroradd","content",response,null);
            e.printStackTrace();
        }
    }

    protected void onDataReceived(JSONObject response) {
        // Subclasses override this to read the payload. The base version only hides the loading
        // frame and does not dismiss the loading dialog.
        hideLoadingFrame();
    }

    protected void handleErrorCode(int code, String msg) {
        ToastUtil.show(this,msg);
        dismissLoadingDialog();
        hideLoadingFrame();
    }

    protected void onRequestFailed() {
        hideLoadingFrame();
        showSorryView();
    }

    public void showSorryView() {
        if (sorryFrame != null) {
            sorryFrame.setVisibility(View.VISIBLE);
        }
    }

    public void hideSorryView() {
        if (sorryFrame != null) {
            sorryFrame.setVisibility(View.GONE);
        }
    }


    public void hideLoadingFrame() {
        if (loadingFrame != null) {
            loadingFrame.setVisibility(View.GONE);
        }
    }

    public void showLoadingFrame() {
        if (loadingFrame != null) {
            loadingFrame.setVisibility(View.VISIBLE);
        }
    }
    public void postRequest(final String url, final Map params, String identifer){

        // A null identifier falls back to TAG, the only tag onDestroy cancels, so requests given
        // another identifier are not cancelled there.
        if (identifer == null){
            identifer = TAG;
        }

        // Clears the sorry frame left by any earlier failure before sending.
        hideSorryView();
        DebugLog.log("url is "+url);
        final Map requestParams;
        if (params == null){
            requestParams =new HashMap<String,String>();
        }else{
            requestParams = params;
        }
        if(AppUtil.isLoggedIn(this)){
            // When a map is passed, these keys go into the caller's own map, so it holds user_id
            // and token afterwards.
            requestParams.put("user_id", PrefsUtil.getString(this, "user_id"));
            requestParams.put("token", PrefsUtil.getString(this, "token"));
        }




        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {


            @Override
            protected Map<String, String> getParams() {
                // Logs a copy with the token removed, while the unmodified map is the one that
                // gets sent.
                Map loggedParams = new HashMap(requestParams);
                loggedParams.remove("token");
                DebugLog.log("params is" + loggedParams.toString());
                return requestParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Volley asks for headers when it sends, and they are built each time from this
                // URL.
                Map<String, String> headerParams = AppUtil.buildAuthParams(BaseContainerActivity.this, url);
                return headerParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String parsed;
                try {
                    // The body is decoded as UTF-8 whatever charset the response headers name.
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }

                // Parsing the cache headers lets Volley cache the entry under the server's cache
                // rules.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

        };

        // The identifier becomes the request's tag, which is what cancellation by tag matches.
        AppController.getInstance().addRequest(stringRequest, identifer);
    }

    /**
     * Same as postRequest except for the retry policy set below and the lack of parameter logging.
     */
    public void postRequestWithRetry(final String url, final Map params, String identifer){

        if (identifer == null){
            identifer = TAG;
        }

        hideSorryView();
        final Map requestParams;
        if (params == null){
            requestParams =new HashMap<String,String>();
        }else{
            requestParams = params;
        }
        if(AppUtil.isLoggedIn(this)){
            requestParams.put("user_id", PrefsUtil.getString(this, "user_id"));
            requestParams.put("token", PrefsUtil.getString(this, "token"));
        }




        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {


            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headerParams = AppUtil.buildAuthParams(BaseContainerActivity.this, url);
                return headerParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }

                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

        };

        // Volley policy: initial timeout 0 ms, at most one retry and backoff multiplier 1.0, so a
        // timed-out attempt is sent once more with the same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0 ,
                1, 1.0f));
        AppController.getInstance().addRequest(stringRequest, identifer);
    }

    /**
     *@function 上传文件的请求
     * */

    public void postCustomRequest(final String url, HashMap<String, String> files ,final HashMap<String, String> params, String identifer){
        url.substring(url.indexOf("/api"));

        final HashMap requestParams;
        if (params == null){
            requestParams =new HashMap<String,String>();
        }else{
            requestParams = params;
        }
        // Logged before user_id and token are added, so this log line never shows the token.
        DebugLog.log("params is "+requestParams.toString());
        if(AppUtil.isLoggedIn(this)){
            requestParams.put("user_id", PrefsUtil.getString(this, "user_id"));
            requestParams.put("token", PrefsUtil.getString(this, "token"));
        }



        // The files map goes to MultipartUploadRequest along with the params, and getParams below
        // returns those same params.
        MultipartUploadRequest customRequest = new MultipartUploadRequest(url,files, requestParams,this, this) {


            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headerParams = AppUtil.buildAuthParams(BaseContainerActivity.this, url);
                return headerParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }

                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

        };

        customRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, 1, 1.0f));

        // Tagged with TAG rather than identifer, so onDestroy cancels pending uploads.
        AppController.getInstance().addRequest(customRequest, TAG);
    }

    /**
     * Only swaps the sorry frame for the loading frame. The base version sends no request.
     */
    protected void onRetryClicked() {
        hideSorryView();
        showLoadingFrame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests tagged TAG are cancelled here.
        AppController.getInstance().cancelRequests(TAG);

    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
