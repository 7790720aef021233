/*
 * Collects free-text feedback and posts it, together with the user parameters from AppUtil, under
 * the key "content" to the feedback endpoint. The submit button stays unclickable while a request
 * is outstanding. The reply string is parsed as JSON: code 100 shows a thank-you toast and closes
 * the screen, and any other code shows a failure toast and leaves the screen open.
 */
package com.selrotia.pet.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selrotia.pet.R;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.util.AppUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    EditText feedbackText;
    Button submitButton;

    /**
     * Replies arrive as a plain Object; this assumes a String body and passes it to
     * handleResponse, so any other type throws ClassCastException here.
     */
    @Override
    public void onResponse(Object o) {
        String res = (String) o;
        handleResponse(res);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.feedback));
        setupTitle();

        feedbackText = (EditText) findViewById(R.id.feedback_txt);
        submitButton = (Button) findViewById(R.id.submit_btn);
        // These params replace the button's layout-file params, so its size comes from here; they
        // assume the button's parent is a LinearLayout.
        LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(dpToPx(660), dpToPx(80));
        bParams.topMargin = dpToPx(30);
        bParams.gravity = Gravity.CENTER_HORIZONTAL;
        submitButton.setLayoutParams(bParams);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isEmpty is true for null or zero-length text, so a blank form only shows a
                // prompt; whitespace-only text counts as content and is sent untrimmed.
                if (TextUtils.isEmpty(feedbackText.getText())) {
                    ToastUtil.show(FeedbackActivity.this, "请填写内容后提交");
                } else {

                    // disabled until the server answers, see handleResponse
                    submitButton.setClickable(false);

                    HashMap params = AppUtil.getUserParams(FeedbackActivity.this);
                    params.put("content", feedbackText.getText().toString());
                    postRequest("http://api.app-backend.example/v1/fnfeedbackadd", params, null);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first; this class adds only the top back arrow, which closes the
        // screen.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_topback:
                finish();
                break;
        }
    }

    @Override
    public void handleResponse(String jsonString) {
        super.handleResponse(jsonString);

        // Re-enabling comes before parsing so the button works again even when the reply is not
        // JSON or lacks "code" and the catch below swallows the error.
        submitButton.setClickable(true);

        try {
            JSONObject jsonResult = new JSONObject(jsonString);
            int code = jsonResult.getInt("code");

            // Only 100 counts as success; every other code, including other success-like values,
            // takes the failure toast.
            if (code == 100) {
                ToastUtil.show(FeedbackActivity.this, "感谢您的反馈，我们会努力完善的！");
                finish();
            } else {
                ToastUtil.show(FeedbackActivity.this, "提交失败，请稍候再试");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
