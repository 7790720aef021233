/*
 * Shows a list of recommended users after sign-up, with a confirm button that leaves the sign-up
 * screen for MainActivity. prepareView sets the layout and requests the list from the recommend
 * endpoint, and bindViews wires a vertical RecyclerView to a PraisedUserAdapter built on the users
 * list. onDataReceived refills that list and notifies the adapter, and retryLoad sends the request
 * again.
 */
package com.selrotia.pet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.adapter.PraisedUserAdapter;
import com.selrotia.pet.callback.EditorListener;
import com.selrotia.pet.model.User;
import com.selrotia.pet.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCompleteFragment extends BaseFragment {

    private static final String TAG = "RegisterCompleteFragment";


    EditorListener listener;
    PraisedUserAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    /**
     * Passed to the adapter in bindViews; onDataReceived refills this same list and then calls
     * notifyDataSetChanged.
     */
    ArrayList<User> users = new ArrayList<>();

    public RegisterCompleteFragment() {
    }

    public static RegisterCompleteFragment getInstance() {
        return new RegisterCompleteFragment();
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_register_complete);
        loadData();
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        backButton.setVisibility(View.GONE);

        titleText.setText(getResources().getText(R.string.recommend_follow));
        TextView confirmButton = (TextView)findView(R.id.tv_confirm);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);

        recyclerView = (RecyclerView)findView(R.id.rec_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PraisedUserAdapter(getActivity(), users);
        // The whole list arrives in one request, so the adapter is given setNoMore(true).
        adapter.setNoMore(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        requestJson("http://api.animalapp.example/v1/registerrecommendlist", AppUtil.getUserParams(getActivity()), TAG);
    }

    @Override
    protected void onDataReceived(JSONObject responseJSON) {
        super.onDataReceived(responseJSON);
        try {
            JSONArray usersArray = responseJSON.getJSONArray("list");
            // Clearing first keeps a retried load from duplicating entries; Gson parses each array
            // element from its string form into a User.
            users.clear();
            for (int i = 0; i < usersArray.length(); i++) {
                User user = gson.fromJson(usersArray.getString(i), User.class);
                users.add(user);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                // Finishes the sign-up activity and starts MainActivity with CLEAR_TOP and
                // NEW_TASK, so an existing MainActivity instance is brought forward and any
                // activities above it are cleared.
                getActivity().finish();
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }

    @Override
    protected void retryLoad() {
        super.retryLoad();
        loadData();
    }

    public void setCallbackListener(EditorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any recommend request still queued under TAG so its response does not reach a
        // destroyed fragment.
        AppController.getInstance().getRequestQueue().cancelAll(TAG);
    }
}
