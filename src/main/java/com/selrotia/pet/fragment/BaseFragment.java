/*
 * Base fragment that builds its screen from a layout chosen by a subclass, wires optional title,
 * back, loading and sorry views found by fixed IDs, and sends Volley POST requests whose callbacks
 * come back to itself. Subclasses override prepareView to set the layout, then the final
 * onCreateView calls bindViews, which shows the loading view at once. A request from requestJson
 * or requestWithParams adds login fields when logged in; success goes through onResponse to
 * handleResponse, which hides loading and routes by the JSON "code" to onDataReceived or
 * onRequestFailed. A network failure goes to onErrorResponse, which swaps loading for the sorry
 * view; tapping that view calls retryLoad.
 */
package com.selrotia.pet.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.LoginPromptDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.MultipartUploadRequest;
import com.selrotia.pet.util.PrefsUtil;
import com.selrotia.pet.util.UserUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里是Fragment的父类，规定了一些操作pattern
 */
public class BaseFragment extends Fragment implements View.OnClickListener, Listener<String>, ErrorListener {

    private static final String TAG = "BaseFragment";

    /**
     * Application context taken from the host activity; set in onCreate, cleared in onDetach and
     * restored in onResume, so it is null between detach and the next resume.
     */
    protected Context context;


    private View contentView;

    protected LayoutInflater inflater;
    protected ViewGroup container;

    protected TextView titleText;

    protected FrameLayout loadingLayout;
    public FrameLayout sorryLayout;

    protected ImageView sorryImage;

    ImageView backButton;


    RelativeLayout titleView;


    /**
     * Last parsed response body; each handleResponse call overwrites it, even when the code is not
     * a success.
     */
    public JSONObject responseJson;

    public Gson gson = new Gson();

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the application context so requests and prefs do not hold on to the activity after
        // it is gone.
        context = getActivity().getApplicationContext();
        //初始化屏幕信息
        AppUtil.initScreenInfo(getActivity());

    }


    @Override
    public void onResume() {
        super.onResume();

        // Covers the case where onDetach nulled the context but the same instance resumes again
        // without another onCreate.
        if (context == null) {
            context = getActivity().getApplicationContext();
            //初始化屏幕信息
            AppUtil.initScreenInfo(getActivity());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        prepareView(savedInstanceState);
        bindViews();
        return contentView == null ? super.onCreateView(inflater, container, savedInstanceState) : contentView;
    }


    /**
     * Hook for subclasses to call setContentLayout or setContentView; inflater and container are
     * already set when it runs.
     */
    protected void prepareView(Bundle savedInstanceState) {
    }

    /**
     * Set content layout
     *
     * @param layoutResId Layout resource ID
     */
    public void setContentLayout(int layoutResId) {
        // Needs the inflater saved in onCreateView, so call it from prepareView or later. The root
        // is not attached to the container, which only supplies layout params, and the cast
        // requires the layout's root to be a ViewGroup.
        setContentView((ViewGroup) inflater.inflate(layoutResId, container, false));
    }

    /**
     * Set content view
     *
     * @param contentView A view already inflated
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }


    /**
     * Get the content view
     *
     * @return the content view
     */
    public View getContentView() {
        return contentView;
    }

    public View findView(int id) {
        // Returns null until a content view exists, so every caller here null-checks the result.
        return contentView != null ? contentView.findViewById(id) : null;
    }


    @Override
    public void onDetach() {

        super.onDetach();

        try {
            // Uses reflection to null the support Fragment's private child fragment manager field.
            // If that field name is not present in the support library in use, detach fails with a
            // RuntimeException.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
            context = null;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {

    }


    protected void bindViews() {

        // All these IDs are optional; a layout without them leaves the fields null and the helpers
        // below skip them.
        titleView = (RelativeLayout) findView(R.id.title_view);
        titleText = (TextView) findView(R.id.title);
        backButton = (ImageView) findView(R.id.iv_topback);

        if (backButton != null) {

            // Back clicks go to onClick, which does nothing here, so a subclass must override it
            // to react.
            backButton.setOnClickListener(this);

        }

        // Loading is shown as soon as views are bound, on the expectation that a request follows
        // and its response or error hides it again.
        initLoading();
        initSorry();
    }

    protected void loadData() {
    }

    public void requestJson(final String url, final Map params, String tag) {
        DebugLog.log("url is " + url);

        // A null tag falls back to the class TAG, so all such requests share one tag in the queue.
        if (tag == null) tag = TAG;

        // A caller's non-null map is used as is, so the login fields below are written into the
        // caller's own map.
        final Map<String, String> finalParams = (params == null) ? new HashMap<String, String>() : params;

        if(AppUtil.isLoggedIn(context)){

            finalParams.put("user_id", PrefsUtil.getString(context, "user_id"));
            finalParams.put("token", PrefsUtil.getString(context, "token"));
        }

        // Both listeners are this fragment: success reaches onResponse and failure reaches
        // onErrorResponse.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt from the context and URL each time Volley asks for them.
                return AppUtil.buildAuthParams(context, url);
            }

            @Override
            protected Map<String, String> getParams() {
                DebugLog.log("params is" + finalParams.keySet().toString());
                return finalParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsed;
                try {
                    // The body is always decoded as UTF-8, whatever charset the response headers
                    // give; only an unsupported encoding turns it into a ParseError.
                    parsed = Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                }
                return parsed;
            }
        };

        AppController.getInstance().addRequest(stringRequest, tag);
    }


    public void requestWithParams(final String url, final HashMap<String, String> fileParams, HashMap<String, String> params, String tag) {
        DebugLog.log("url is " + url);
        url.substring(url.indexOf("/api"));

        // Same parameter handling as requestJson; fileParams go to the multipart request
        // unchanged.
        final HashMap<String, String> finalParams = (params == null) ? new HashMap<String, String>() : params;

        if(AppUtil.isLoggedIn(context)){

            finalParams.put("user_id", PrefsUtil.getString(context, "user_id"));
            finalParams.put("token", PrefsUtil.getString(context, "token"));
        }


        MultipartUploadRequest stringRequest = new MultipartUploadRequest(url, fileParams, finalParams, this, this) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.buildAuthParams(context, url);
            }

            @Override
            protected Map<String, String> getParams() {
                DebugLog.log("params is" + finalParams.keySet().toString());
                return finalParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsed;
                try {
                    parsed = Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                }
                return parsed;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        // Queued under the class TAG, whatever tag is passed in.
        AppController.getInstance().addRequest(stringRequest, TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("BaseFragment result is " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void handleResponse(String response) {

        // Loading is hidden before parsing, so it also disappears when the body is not valid JSON.
        hideLoading();
        DebugLog.log("response is " + response);
        try {
            responseJson = new JSONObject(response);

            // A body without "code" only hides loading; neither data nor failure callbacks run.
            if (responseJson.has("code")) {

                if (responseJson.getInt("code") == 100) {

                    if (responseJson.has("data")) {
                        // For example {"code":100,"data":{...}} passes the inner object, while
                        // {"code":100} passes the whole body. If "data" is not an object,
                        // getJSONObject throws and the catch branch runs instead.
                        onDataReceived(responseJson.getJSONObject("data"));
                    } else {
                        onDataReceived(responseJson);
                    }

                } else if(responseJson.getInt("code")==202){  //登陆状态过期
                    // Code 202 shows a login prompt and clears the stored user before the usual
                    // failure callback.
                    new LoginPromptDialog(getActivity()).show(); //发现登陆被踢出提示登陆重新提示登陆

                    UserUtil.clearUser(getActivity());

                    // A 202 or other failure body without "msg" makes getString throw, which lands
                    // in the catch branch.
                    onRequestFailed(responseJson.getInt("code"), responseJson.getString("msg"));


                }else{

                    onRequestFailed(responseJson.getInt("code"), responseJson.getString("msg"));

                }
            }

        } catch (JSONException e) {
            // Bodies that fail to parse are sent as the "content" field to a remote error-report
            // endpoint, with no callback.
            AppUtil.sendSimpleRequest((Context) getActivity(), "https://api.app-backend.example/v1/fnapierroradd", "content", response, (AppUtil.SimpleCallback) null);
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        DebugLog.log("onErrorResponse response is " + error.getMessage());
        DebugLog.log("response is " + error.networkResponse);
        DebugLog.log("toString is " + error.getLocalizedMessage());

        //网络请求错误普显示 表情错误的页面
        hideLoading();
        // Any Volley error, including timeouts and HTTP error statuses, ends with the sorry view
        // and no onRequestFailed call.
        showSorry();

    }


    public void initLoading() {

        loadingLayout = (FrameLayout) findView(R.id.frame_loading);

        if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);

    }

    public void hideLoading() {
        if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);

    }


    public void showLoading() {
        if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
    }

    protected void onDataReceived(JSONObject responseJson) {

    }


    protected void onRequestFailed(int code, String message) {
        DebugLog.log("onFailed");


        // Shows the server's message as a toast; subclasses can override for other handling.
        ToastUtil.show(getActivity(), message);

    }

    protected void hideLoadingAndShowSorry() {
        hideLoading();
        showSorry();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    public void initSorry() {

        sorryLayout = (FrameLayout) findView(R.id.frame_sorry);
        sorryImage = (ImageView) findView(R.id.iv_sorry);

        if (sorryLayout != null) {
            // The whole sorry area acts as a retry button.
            sorryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });
        }

    }


    public void showSorry() {
        if (sorryLayout != null) sorryLayout.setVisibility(View.VISIBLE);
    }


    public void hideSorry() {
        if (sorryLayout != null) sorryLayout.setVisibility(View.GONE);
    }


    /**
     * Only swaps the sorry view for loading; the base class sends no request, so an override has
     * to send one again.
     */
    protected void retryLoad() {
        hideSorry();
        showLoading();
    }
}
