/*
 * Hosts TopicNewFragment full-screen in a swipe-back activity, passing it the id extra, which is 0
 * when absent. Activity results go to the social SDK's SSO handler for that request code, if one
 * exists, so a share-platform sign-in started from this screen can finish.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selrotia.pet.AppController;
import com.selrotia.pet.fragment.TopicNewFragment;
import com.selrotia.pet.util.DebugLog;
import com.umeng.socialize.sso.UMSsoHandler;

public class TopicNewActivity extends SwipeBackActivity {

    private int pendingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopicNewFragment fragment = TopicNewFragment.newInstance(getIntent().getIntExtra("id", 0));
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "TopicNewFragment").commit();
        DebugLog.log("TopicNewActivity tag is " + fragment.getClass().getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = AppController.getInstance().getSocialService().getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
