/*
 * Builds a Pick from the topic_id, topic_title and topic_intro extras and hosts
 * TopicPictureDetailFragment with it, the album id and the height-to-width ratio. Back first
 * closes the fragment's comment box when it is shown, and only then leaves the screen. Activity
 * results are passed to the social SDK's SSO handler as on the other topic screens.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selrotia.pet.AppController;
import com.selrotia.pet.fragment.TopicPictureDetailFragment;
import com.selrotia.pet.model.Pick;
import com.umeng.socialize.sso.UMSsoHandler;

public class TopicPictureDetailActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {

    TopicPictureDetailFragment fragment;

    private String albumId;
    private float hwRatio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumId = getIntent().getStringExtra("pick_album_id");
        // hw_ratio falls back to 0, and topic_id below to 0, when the extra is absent.
        hwRatio = getIntent().getFloatExtra("hw_ratio", 0);
        Pick pick = new Pick();
        pick.setId(getIntent().getIntExtra("topic_id", 0));
        pick.setName(getIntent().getStringExtra("topic_title"));
        pick.setIntro(getIntent().getStringExtra("topic_intro"));
        fragment = TopicPictureDetailFragment.newInstance(albumId, hwRatio, pick);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "TopicPictureDetailFragment").commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = AppController.getInstance().getSocialService().getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is used up by closing the comment box, so leaving takes a second press.
        if (fragment != null && fragment.isCommentShown()) {
            fragment.hideCommentBox();
        } else {
            super.onBackPressed();
        }
    }
}
