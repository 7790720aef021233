/*
 * Hosts a CommentListFragment for the "target_id" extra, placing it directly in the activity's
 * content root.
 */
package com.selrotia.pet.activity;

import android.os.Bundle;

import com.selrotia.pet.fragment.CommentListFragment;

public class CommentListActivity extends BaseFragmentActivity {
    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("target_id");

        // The id is passed through unchanged, and may be null if the extra is absent.
        CommentListFragment fg = CommentListFragment.newInstance(targetId);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fg, "CommentListFragment")
                .commit();
    }
}
