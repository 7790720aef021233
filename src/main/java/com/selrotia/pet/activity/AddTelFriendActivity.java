/*
 * Shows the add-friend title over the contacts layout and closes on the back arrow; it loads and
 * matches nothing itself.
 */
package com.selrotia.pet.activity;

import android.os.Bundle;
import android.view.View;

import com.selrotia.pet.R;

/**
 * Friends from the phone's contacts, opened from the own profile; no contact is matched here, so
 * it only says so.
 */
public class AddTelFriendActivity extends BaseContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tel_friend);
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText(R.string.add_friend);
    }

    @Override
    public void onClick(View v) {
        // Only the top back arrow is handled, and any other click that reaches here is ignored.
        if (v.getId() == R.id.iv_topback) {
            finish();
        }
    }
}
