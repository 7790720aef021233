/*
 * Dialog that lets the user type an album name and create the album on the server. onCreateView
 * inflates the layout, binds the views, applies sizes and wires clicks; onResume then sizes the
 * dialog window. The confirm button sends the name through AppUtil.sendSimpleWithRequest. On
 * success the callback builds a PetAlbum from the returned "album_id", posts an AlbumAddedEvent on
 * EventBus and closes the dialog. postRequest and postRequestWithParams are Volley helpers that
 * add the stored user_id and token when logged in, and route replies to this fragment's own
 * listeners.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.event.AlbumAddedEvent;
import com.selrotia.pet.model.PetAlbum;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.MultipartUploadRequest;
import com.selrotia.pet.util.PrefsUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Volley's response and error listeners so the request helpers can pass this fragment
 * as both callbacks.
 */
public class AddAlbumDialogFragment extends DialogFragment implements View.OnClickListener,Response.ErrorListener, Response.Listener<String> {

    private static final String TAG = "AddAlbumDialogFragment";

    private View rootView;

    private FrameLayout mainFrame;

    private LinearLayout contentLayout,buttonLayout;

    private TextView confirmButton,cancelButton,titleText;

    private EditText inputEdit;

    private RelativeLayout inputLayout;

    private ImageView coverImage;

    public static AddAlbumDialogFragment newInstance(){return new AddAlbumDialogFragment();}

    @Override
    public
    @android.support.annotation.Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_add_album, container);

        // bindViews must run before setupLayoutParams and setListeners, because both use the
        // fields it assigns.
        bindViews();

        setupLayoutParams();

        setListeners();

        return rootView;

    }

    private void bindViews(){

        mainFrame = (FrameLayout) rootView.findViewById(R.id.fm_main);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_main);
        confirmButton = (TextView) rootView.findViewById(R.id.id_add_sure);
        cancelButton = (TextView) rootView.findViewById(R.id.id_add_cancle);
        inputEdit = (EditText) rootView.findViewById(R.id.id_edit_input);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        inputLayout = (RelativeLayout) rootView.findViewById(R.id.rl_et_main);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.ll_button_main);
        coverImage = (ImageView) rootView.findViewById(R.id.album_pic);
    }

    private void setupLayoutParams(){

        // Content card width comes from AppUtil.getConfigValue(620); it is centred inside the
        // outer frame.
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(AppUtil.getConfigValue(620), LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        lp2.topMargin = AppUtil.getConfigValue(50);
        titleText.setLayoutParams(lp2);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp3.leftMargin = AppUtil.getConfigValue(30);
        lp3.rightMargin = AppUtil.getConfigValue(30);
        lp3.topMargin = AppUtil.getConfigValue(30);
        lp3.bottomMargin = AppUtil.getConfigValue(60);
        inputLayout.setLayoutParams(lp3);

        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.getConfigValue(84));
        inputEdit.setLayoutParams(lp4);

        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,AppUtil.getConfigValue(100));
        buttonLayout.setLayoutParams(lp5);

        // The cover image is centred in the frame and lifted by a bottom margin from
        // getConfigValue(190).
        FrameLayout.LayoutParams lp10 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp10.gravity = Gravity.CENTER;
        lp10.bottomMargin = AppUtil.getConfigValue(190);
        coverImage.setLayoutParams(lp10);

    }

    private void setListeners(){
        // A tap on the outer frame dismisses the dialog.
        mainFrame.setOnClickListener(this);
        // The card has its own listener, so taps inside it reach onClick with the card's id, hit
        // the default case and do not fall through to the frame's dismiss.
        contentLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sized here rather than in onCreateView because the dialog window exists by onResume.
        // Width comes from getConfigValue(750) and height from the app's stored screen height.
        Window window = getDialog().getWindow();
        window.setLayout(AppUtil.getConfigValue(750), (int) AppController.getInstance().getAppSettings().getScreenHeight());

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fm_main:
                this.dismiss();
                break;
            case R.id.id_add_cancle:
                this.dismiss();
                break;
            case R.id.id_add_sure:

                // Captured in a final local so the async callback names the album with the text as
                // it was at click time, even if the field changes before the reply.
                final String albumName = inputEdit.getText().toString();

                AppUtil.getUserParams(rootView.getContext()).put("name",inputEdit.getText().toString());
                // Sends the typed text as the single "name" parameter; the listener below receives
                // the outcome.
                AppUtil.sendSimpleWithRequest(rootView.getContext(), "http://api.app.example/v2/albumadd", "name", inputEdit.getText().toString(), (new AppUtil.DataListener() {
                    @Override
                    public void onData(JSONObject data) {
                        try {
                            PetAlbum album = new PetAlbum();
                            // If the reply lacks "album_id", the JSONException is printed, no
                            // event is posted and the dialog stays open.
                            album.setId(data.getString("album_id"));
                            album.setName(albumName);
                            // The new album starts with an empty cover string.
                            album.setCover("");
                            // Subscribers to AlbumAddedEvent on the default EventBus receive the
                            // new album before the dialog closes.
                            de.greenrobot.event.EventBus.getDefault().post(new AlbumAddedEvent(album));
                            dismiss();
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // On a network error the dialog closes without a message. On a server
                        // failure, by contrast, the message is toasted and the dialog stays open
                        // so the user can try again.
                        dismiss();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.show(getActivity(), msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                }));

                break;
            default:
                break;
        }

    }

    /**
     * Sends a form POST through the app's shared Volley queue. A null tag falls back to TAG, and
     * the tag is used to register the request with the queue.
     */
    public void postRequest(String url, Map<String, String> params, String tag) {

        String finalTag = TAG;

        if(tag != null){
            finalTag = tag;
        }

        DebugLog.log("url is " + url);

        final String requestUrl = url;

        Map<String, String> finalParams;

        // A null map is replaced by a fresh one. Otherwise the caller's map is used directly, so
        // the credentials added below end up in the caller's map too.
        if (params == null) {
            finalParams = new HashMap<String, String>();
        } else {
            finalParams = params;
        }

        if (AppUtil.isLoggedIn(rootView.getContext())) {
            finalParams.put("user_id", PrefsUtil.getString(rootView.getContext(), "user_id"));
            finalParams.put("token", PrefsUtil.getString(rootView.getContext(), "token"));
        }

        final Map<String, String> requestParams = finalParams;

        // Method code 1 is Volley's POST. This fragment is passed as both listeners, so replies go
        // to onResponse and onErrorResponse.
        StringRequest request = new StringRequest(1,
                url,
                this,
                this)
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError{
                // Headers are built for each request from the target URL.
                return AppUtil.buildAuthParams(rootView.getContext(), requestUrl);
            }

            @Override
            protected Map<String, String> getParams() {
                // Supplies the form body; only the keys are logged, not the values.
                DebugLog.log("params is" + requestParams.keySet().toString());
                return requestParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                Response<String> webServiceResponse;

                try
                {
                    // The body is always decoded as UTF-8, whatever charset the headers name, and
                    // the cache headers are kept for Volley's cache. An unsupported encoding turns
                    // into a ParseError delivered to onErrorResponse.
                    String str = new String(response.data, "UTF-8");
                    webServiceResponse = Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException e)
                {
                    webServiceResponse = Response.error(new ParseError(e));
                }

                return webServiceResponse;
            }
        };

        AppController.getInstance().addRequest(request, finalTag);

    }

    /**
     * Multipart variant of postRequest: bodyParams and params both go to MultipartUploadRequest,
     * and replies go to this fragment's listeners.
     */
    public void postRequestWithParams(String url, HashMap<String, String> bodyParams, HashMap<String, String> params, String tag) {

        url.substring(url.indexOf("/api"));

        final String requestUrl = url;

        Map<String, String> requestParams;

        if (params == null) {
            params = new HashMap<String, String>();
            // requestParams and params are the same map, so the user_id and token added below also
            // appear in what getParams returns.
            requestParams = params;
        } else {
            requestParams = params;
        }

        DebugLog.log("params is " + params.toString());

        if (AppUtil.isLoggedIn(rootView.getContext())) {
            params.put("user_id", PrefsUtil.getString(rootView.getContext(), "user_id"));
            params.put("token", PrefsUtil.getString(rootView.getContext(), "token"));
        }

        final Map<String, String> finalRequestParams = requestParams;

        MultipartUploadRequest request = new MultipartUploadRequest(url, bodyParams, params,
                this,
                this){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.buildAuthParams(rootView.getContext(), requestUrl);
            }

            @Override
            protected Map<String, String> getParams() {
                return finalRequestParams;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                Response<String> webServiceResponse;

                try
                {
                    String str = new String(response.data, "UTF-8");
                    webServiceResponse = Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException e)
                {
                    webServiceResponse = Response.error(new ParseError(e));
                }

                return webServiceResponse;
            }
        };

        // Zero initial timeout, one retry and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        // Registered with the queue under TAG.
        AppController.getInstance().addRequest(request, TAG);
    }

    private void submitAlbum(){

        HashMap<String, String> bodyParams = new HashMap<String, String>();

        HashMap<String,String> params = AppUtil.getUserParams(rootView.getContext());

        params.put("name",inputEdit.getText().toString());

        postRequestWithParams("http://api.app.example/v2/albumadd", bodyParams, params, TAG);

    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
