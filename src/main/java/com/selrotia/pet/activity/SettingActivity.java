/*
 * Wires three rows and a push switch. The switch mirrors a boolean preference and writes it on
 * every toggle. Editing lays the profile fragment over the whole window with a back-stack entry,
 * and the fragment's save callback, onRedo, pops that entry to come back here. Signing out clears
 * the stored user and reopens MainActivity.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selrotia.pet.R;
import com.selrotia.pet.callback.EditorListener;
import com.selrotia.pet.fragment.RegisterAddInfoFragment;
import com.selrotia.pet.util.PrefsUtil;
import com.selrotia.pet.util.UserUtil;

/**
 * Settings, opened from the own profile: edit the profile (RegisterAddInfoFragment's edit mode),
 * push messages on or off (pref is_open_push_msg, which MyReceiver reads; off until set here),
 * feedback, and sign out.
 */
public class SettingActivity extends BaseContainerActivity implements EditorListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText(R.string.setting);
        CheckBox pushBox = (CheckBox) findViewById(R.id.cb_push_msg);
        pushBox.setChecked(PrefsUtil.getBoolean(this, "is_open_push_msg"));
        pushBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on each toggle, so there is no separate save step and leaving the screen
                // keeps the last state.
                PrefsUtil.putBoolean(SettingActivity.this, "is_open_push_msg", isChecked);
            }
        });
        findViewById(R.id.tv_edit_info).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topback:
                finish();
                break;
            case R.id.tv_edit_info:
                RegisterAddInfoFragment fragment = RegisterAddInfoFragment.newInstance(false);
                fragment.setOnProfileSavedListener(this);
                // Added over android.R.id.content instead of replacing it, so this screen stays
                // beneath; the back-stack entry lets both the back key and onRedo's popBackStack
                // remove it.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.tv_logout:
                // the session is cleared as PersonInfoFragment does; the app starts over on the home tab
                UserUtil.clearUser(this);
                // CLEAR_TOP closes any activities above an existing MainActivity in the task, and
                // finish covers the case where none was there and this screen would otherwise stay
                // below the new one.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
        }
    }

    // the edited profile is saved
    @Override
    public void onRedo() {
        // Pops the edit fragment added in onClick; with an empty back stack the pop does nothing.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Only onRedo matters here; the other EditorListener callbacks are no-ops.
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
