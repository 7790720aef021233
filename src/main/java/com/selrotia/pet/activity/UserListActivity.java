/*
 * Shows one page-by-page list of users for one of six list kinds, picked by the "type" extra.
 * onCreate reads the target id, type and user name from the intent. initViews turns the type into
 * a title, the name of the id parameter and an endpoint, attaches the adapter and asks for the
 * first page. loadData posts one page per call, and onDataReceived merges each reply into the
 * users list that the adapter shares. handleErrorCode turns code 203 into an empty-state picture.
 * Leaving through the top back button returns the number of loaded users.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.PraisedUserAdapter;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.model.User;
import com.selrotia.pet.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends PagedRecyclerActivity {
    /**
     * Values of the "type" extra; each selects a title, the id parameter name and the endpoint in
     * initViews, and 0 (the extra's default) matches no case.
     */
    public static final int TYPE_USER_LIKE = 1;
    public static final int TYPE_USER_FANS = 2;
    public static final int TYPE_USER_FOLLOW = 3;
    public static final int TYPE_ALBUM_LIKE = 4;
    public static final int TYPE_PICK_LIKE = 5;
    public static final int TYPE_PICK_ALBUM_LIKE = 6;

    private static final String TAG = "UserListActivity";

    /**
     * Set only in initViews from type; loadData sends targetId under the parameter name held in
     * targetIdKey.
     */
    private String requestUrl;

    private String targetId;

    private String targetIdKey;

    private int type;

    private String userName;

    /**
     * The adapter is built on this same users list, so the list is changed in place and then
     * announced with notifyDataSetChanged rather than handed over again.
     */
    PraisedUserAdapter adapter;

    ArrayList<User> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before setContentView; initViews depends on type and userName, so
        // they must be set before it runs.
        targetId = getIntent().getStringExtra("target_id");

        type = getIntent().getIntExtra("type",0);

        userName = getIntent().getStringExtra("user_name");

        setContentView(R.layout.activity_user_list);

        // Only a toast is shown here; the activity stays open, so initViews has run and a zero
        // type leaves requestUrl and targetIdKey null.
        if(targetId == null || type == 0){
            ToastUtil.show(this,"目标不存在");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleLayout.setVisibility(View.VISIBLE);

        // The two pick types share one title and differ only in the id key and endpoint; any other
        // value sets neither field.
        switch (type){
            case TYPE_USER_LIKE:
                titleView.setText("喜欢" + userName + "的");

                targetIdKey = "target_user_id";

                requestUrl = "https://api.furryfriends.example/v1/usercenterbelikelist";
                break;
            case TYPE_USER_FANS:
                titleView.setText(userName + "的粉丝");

                targetIdKey = "target_user_id";

                requestUrl = "https://api.furryfriends.example/v1/usercenterfanslist";
                break;
            case TYPE_USER_FOLLOW:
                titleView.setText(userName + "的关注");

                targetIdKey = "target_user_id";

                requestUrl = "https://api.furryfriends.example/v1/usercenterattentionlist";
                break;
            case TYPE_ALBUM_LIKE:
                titleView.setText("喜欢");

                targetIdKey = "pet_album_id";

                requestUrl = "https://api.furryfriends.example/v1/halllikelist";
                break;
            case TYPE_PICK_LIKE:
                titleView.setText("点赞的人");

                targetIdKey = "pick_id";

                requestUrl = "https://api.furryfriends.example/v2/picktoplist";
                break;
            case TYPE_PICK_ALBUM_LIKE:
                titleView.setText("点赞的人");

                targetIdKey = "pick_album_id";

                requestUrl = "https://api.furryfriends.example/v2/pickalbumtoplist";
                break;
        }

        adapter = new PraisedUserAdapter(this, users);

        recyclerView.setAdapter(adapter);

        loadData();
    }

    @Override
    protected void loadData() {
        // Page numbers come from the inherited curPage and the page size is fixed at 20; string
        // concatenation sends a null targetId as the text null.
        HashMap<String,String> params = AppUtil.getUserParams(this);

        params.put("page", "" + curPage);
        params.put("pagesize", "20");

        params.put(targetIdKey, "" + targetId);

        postRequest(requestUrl, params, TAG);
    }

    /**
     * Code 203 sizes the empty-state views from config units (frame 450x500, tip picture 450x450,
     * text picture 450x50) and hides the list. Any other code hides the tip frame. For the two
     * pick types no case matches, so the tip frame keeps its visibility while the list is hidden.
     */
    @Override
    protected void handleErrorCode(int errorCode, String errorMsg) {
        super.handleErrorCode(errorCode, errorMsg);

        if(errorCode == 203){
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(AppUtil.getConfigValue(450), AppUtil.getConfigValue(500));
            params1.gravity = Gravity.CENTER;

            emptyUserList.setLayoutParams(params1);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(450), AppUtil.getConfigValue(450));
            emptyTipImage.setLayoutParams(params2);


            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(AppUtil.getConfigValue(450), AppUtil.getConfigValue(50));
            params3.gravity = Gravity.CENTER_HORIZONTAL;
            emptyTextImage.setLayoutParams(params3);


            switch (type){
                case TYPE_USER_LIKE:
                    emptyTextImage.setImageResource(R.drawable.userlist_like);
                    emptyTipImage.setImageResource(R.drawable.userlist_activity_pic);
                    emptyTipFrame.setVisibility(View.VISIBLE);
                    break;
                case TYPE_USER_FANS:
                    emptyTextImage.setImageResource(R.drawable.userlist_fans);
                    emptyTipImage.setImageResource(R.drawable.userlist_activity_pic);
                    emptyTipFrame.setVisibility(View.VISIBLE);
                    break;
                case TYPE_USER_FOLLOW:
                    emptyTextImage.setImageResource(R.drawable.userlist_follow);
                    emptyTipImage.setImageResource(R.drawable.userlist_activity_pic);
                    emptyTipFrame.setVisibility(View.VISIBLE);
                    break;
                case TYPE_ALBUM_LIKE:
                    emptyTextImage.setImageResource(R.drawable.userlist_like);
                    emptyTipImage.setImageResource(R.drawable.userlist_activity_pic);
                    emptyTipFrame.setVisibility(View.VISIBLE);
                    break;
            }

            recyclerView.setVisibility(View.GONE);

            return;
        }

        emptyTipFrame.setVisibility(View.GONE);
    }

    @Override
    protected void onDataReceived(JSONObject response) {
        super.onDataReceived(response);

        // Page 1 replaces the list and later pages append to it; for example, pages 1 and 2 of 20
        // each give 40 users.
        if(curPage == 1){
            users.clear();
        }


        try {
            JSONArray jsonArray = response.getJSONArray("list");

            for(int i=0; i< jsonArray.length(); i++){
                User user = gson.fromJson(jsonArray.getString(i), User.class);
                users.add(user);
            }
            // Paging stops when the last page is reached, for example curPage 3 of totalPage 3, or
            // when nothing at all has been loaded.
            if(curPage == totalPage || users.size() == 0){
                adapter.setNoMore(true);
            }

            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_topback:
                Intent intent = new Intent();

                // "num" is the count of users loaded so far, not the server's total.
                intent.putExtra("num", users.size());

                setResult(RESULT_OK, intent);

                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops queued requests tagged with TAG, so no reply is handled after the activity is
        // gone.
        AppController.getInstance().cancelRequests(TAG);
    }

    @Override
    public void onBackPressed() {

        // Unlike the top back button, the back key returns RESULT_OK with no "num" extra.
        setResult(RESULT_OK);

        finish();
    }
}
