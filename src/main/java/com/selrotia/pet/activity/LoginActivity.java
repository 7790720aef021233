/*
 * Posts the phone number, then on a reply stores its user object and sends the login broadcast. If
 * the nick is empty, the activity stays open and swaps the form for the profile step; otherwise it
 * closes. The profile step calls back through onRedo, which swaps in the follow step the same way,
 * so the order is always login, profile, follow.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selrotia.pet.R;
import com.selrotia.pet.callback.EditorListener;
import com.selrotia.pet.fragment.RegisterAddInfoFragment;
import com.selrotia.pet.fragment.RegisterCompleteFragment;
import com.selrotia.pet.util.UserUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sign-in by phone number, a plain stand-in for the app's sign-in services (/v1/fnlogin). A user
 * without a nick yet completes the profile (RegisterAddInfoFragment), then gets users to follow
 * (RegisterCompleteFragment), which lands on MainActivity.
 */
public class LoginActivity extends BaseContainerActivity implements EditorListener {

    /**
     * Bound in initViews and read only when the login button is pressed.
     */
    EditText telEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText(R.string.login);
        telEdit = (EditText) findViewById(R.id.et_tel);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topback:
                finish();
                break;
            case R.id.btn_login:
                HashMap<String, String> params = new HashMap<>();
                // Surrounding spaces are dropped, and an empty field is still sent as an empty
                // phone.
                params.put("phone", telEdit.getText().toString().trim());
                postRequest("http://api.animalapp.example/v1/fnlogin", params, null);
                break;
        }
    }

    @Override
    protected void onDataReceived(JSONObject response) {
        super.onDataReceived(response);
        JSONObject user = response.optJSONObject("user");
        UserUtil.saveUser(this, user);
        // The user is saved before the broadcast, so the stored user is already in place when it
        // goes out.
        sendBroadcast(new Intent("com.pet.userlogin.broadcast"));
        // optString gives an empty string for a missing key, so a user with no nick field also
        // goes to the profile step.
        if (TextUtils.isEmpty(user.optString("nick"))) {
            // True here, as against the false that SettingActivity passes for editing.
            RegisterAddInfoFragment fragment = RegisterAddInfoFragment.newInstance(true);
            fragment.setOnProfileSavedListener(this);
            showStep(fragment);
        } else {
            finish();
        }
    }

    /**
     * Hides the title bar and the login form so only the step fragment shows; replace drops any
     * earlier step, and no back-stack entry is added, so back does not return to an earlier step.
     */
    private void showStep(Fragment fragment) {
        titleLayout.setVisibility(View.GONE);
        findViewById(R.id.ll_login).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_content_container, fragment).commit();
    }

    // the profile is saved: users to follow next
    @Override
    public void onRedo() {
        RegisterCompleteFragment fragment = RegisterCompleteFragment.getInstance();
        // This activity listens to the follow step as well.
        fragment.setCallbackListener(this);
        showStep(fragment);
    }

    /**
     * The other EditorListener callbacks play no part in this flow and do nothing.
     */
    @Override
    public void onInit() {
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onCancel2() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTextChanged() {
    }

    @Override
    public void onUndo() {
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onSave() {
    }
}
