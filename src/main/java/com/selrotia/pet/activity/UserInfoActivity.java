/*
 * Shows PersonInfoFragment for the user_id extra. The fragment is added only on a fresh start,
 * because after recreation the fragment manager restores it, and adding it again would stack a
 * second copy.
 */
package com.selrotia.pet.activity;

import android.os.Bundle;

import com.selrotia.pet.fragment.PersonInfoFragment;

public class UserInfoActivity extends BaseContainerActivity {

    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("user_id");
        if (savedInstanceState == null) {
            showUserInfoFragment();
        }
    }

    private void showUserInfoFragment() {
        PersonInfoFragment fragment = PersonInfoFragment.newInstance(userId, true);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
