/*
 * Shows one pet's album screen: a header with the pet's details, a three-column staggered grid of
 * album entries fetched page by page, and owner-only controls to edit or delete the pet and add
 * photos. Requests go out through the base class's postRequest, and replies come back in
 * onDataReceived, handleErrorCode or onErrorResponse. Because those callbacks are shared, the
 * requestMode field tells them which request a reply belongs to. The paging fields currentPage,
 * pageTotal and loadingMore are moved forward by the scroll listener and overwritten from every
 * reply. Album removals made elsewhere arrive as a broadcast and change the list in place, while a
 * CountEvent on the event bus reloads the screen from page 1.
 */
package com.selrotia.pet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.PictureAdapter2;
import com.selrotia.pet.event.CountEvent;
import com.selrotia.pet.customview.OkCancelDialog;
import com.selrotia.pet.customview.LoadingView;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.model.Pet;
import com.selrotia.pet.model.SimpleAlbum;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Description：    相册
 */
public class MyPetActivity extends BaseActivity {

    private static final String TAG = "AlbumActivity";
    /**
     * Set to 1 when the viewer owns the pet. It is read only from a MODE_LOAD reply and decides
     * the owner buttons, the bottom bar and which empty-state view is shown.
     */
    private int isOwner;
    /**
     * Sent as the page parameter and then replaced by the page number in each reply's page_data,
     * so the server's value is the one the list logic uses.
     */
    private int currentPage;
    private int pageTotal;

    RecyclerView albumList;

    private ArrayList<SimpleAlbum> albumItems;

    StaggeredGridLayoutManager layoutManager;
    ImageView deleteButton;

    LinearLayout petInfoLayout;
    PictureAdapter2 adapter;
    private ImageView avatarImage;
    private TextView petNickText;
    private ImageView genderImage;
    private TextView petInfoText;

    private ImageView editImage;
    /**
     * Holds one last-visible position per grid column, filled by the layout manager on each
     * scroll.
     */
    private int lastVisiblePositions[];

    private int lastVisiblePosition;

    private Pet pet;
    private int petType;

    public LoadingView loadingView;

    private static final int MODE_LOAD = 1;
    private static final int MODE_LIST = 2;
    private static final int MODE_DELETE = 3;
    /**
     * Holds one of the three MODE_ constants and is read by every reply callback to tell what the
     * reply is for.
     */
    private int requestMode;

    private TextView addAlbumText;
    private TextView tipUploadText;
    private ImageView emptyTipImage;
    private RelativeLayout bottomLayout;
    private LinearLayout emptyTipLayout;
    private TextView noticeText;
    private LinearLayout hostNoLayout;
    private ImageView hostNoImage;
    private TextView hostNoText;
    /**
     * Taken from the "id" extra. It is sent as pet_id in every request and passed on to the edit
     * and upload screens.
     */
    private String petId;

    private boolean isPetAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting in MODE_LOAD makes the first request fetch the pet details and ownership along
        // with the first album page.
        requestMode = MODE_LOAD;
        petId = getIntent().getStringExtra("id");
        isPetAlbum = getIntent().getBooleanExtra("petalbum", false);


        setContentView(R.layout.activity_album);
        // finish() does not stop the rest of onCreate, so the receiver and bus are still
        // registered here and onDestroy still finds them to unregister.
        if (TextUtils.isEmpty(petId)) {
            ToastUtil.show(this, "宠物不存在");
            finish();
        }

        // Paired with unregisterReceiver in onDestroy.
        registerAlbumReceiver();

        // Routes CountEvent posts to onEvent. It is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void registerAlbumReceiver() {
        albumReceiver = new AlbumDeleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pet.deletealbum.broadcast");
        registerReceiver(albumReceiver, intentFilter);
    }


    /**
     * Removes an album that was deleted on another screen, using the position and album id carried
     * by the broadcast. The entry is removed only when the id stored at that position matches the
     * extra. For example, position 3 with pet_album_id 57 removes item 3 only if that item's id
     * parses to 57, so a position that has gone stale removes nothing.
     */
    private class AlbumDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pet.deletealbum.broadcast")) {
                // 刷新相册列表
                int position = intent.getIntExtra("position", -1);
                if (albumItems != null && albumItems.size() > position && position >= 0) {
                    if (Integer.valueOf(albumItems.get(position).getId()) == intent.getIntExtra("pet_album_id", -1)) {
                        // getIntExtra returns a primitive int, so this calls remove(int) and
                        // removes by index, not by value.
                        albumItems.remove(intent.getIntExtra("position", -1));

                        // When the last album goes, the same empty-state views as in onDataReceived
                        // are shown, split by owner and visitor.
                        if (albumItems.size() == 0) {
                            if (isOwner == 1) {
                                addAlbumText.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                emptyTipLayout.setVisibility(View.VISIBLE);
                                emptyTipImage.setImageResource(R.drawable.album_add_tip);
                                tipUploadText.setOnClickListener(MyPetActivity.this);
                            } else {
                                addAlbumText.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                emptyTipLayout.setVisibility(View.GONE);
                                hostNoLayout.setVisibility(View.VISIBLE);
                                hostNoImage.setImageResource(R.drawable.album_add_tip);
                                hostNoText.setText(MyPetActivity.this.getString(R.string.host_have_no_album));
                            }
                            // Both branches tell the adapter which index went away so the grid
                            // animates the removal instead of rebuilding.
                            adapter.notifyItemRemoved(intent.getIntExtra("position", -1));
                        } else {
                            adapter.notifyItemRemoved(intent.getIntExtra("position", -1));
                        }

                    }
                }
            }
        }
    }


    AlbumDeleteReceiver albumReceiver;

    @Override
    protected void initViews() {
        super.initViews();
        titleLayout.setVisibility(View.VISIBLE);
        // The title stays blank until refreshPetInfo fills in the pet's nickname.
        titleView.setText("");
        loadingView = new LoadingView(this);
        loadingView.setState(LoadingView.LoadState.Idle);
        loadingFrame.setVisibility(View.VISIBLE);
        noticeText = (TextView) findViewById(R.id.id_notice);

        deleteButton = (ImageView) findViewById(R.id.iv_topright);
        // Stays hidden until refreshPetInfo confirms that the viewer is the owner.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setImageResource(R.drawable.pet_album_delete);
        deleteButton.setOnClickListener(this);

        petInfoLayout = (LinearLayout) findViewById(R.id.ll_pet_info);
        avatarImage = (ImageView) findViewById(R.id.pet_avatar);
        petNickText = (TextView) findViewById(R.id.tv_pet_nick);
        genderImage = (ImageView) findViewById(R.id.iv_pet_gender);
        petInfoText = (TextView) findViewById(R.id.tv_pet_info);
        editImage = (ImageView) findViewById(R.id.iv_edit);
        editImage.setOnClickListener(this);

        albumItems = new ArrayList<>();
        // The adapter works on the same albumItems list, so the grid changes only through edits to
        // this list followed by a notify call.
        adapter = new PictureAdapter2(this, albumItems);
        albumList = (RecyclerView) findViewById(R.id.rec_list);
        albumList.setHasFixedSize(true);
        addAlbumText = (TextView) findViewById(R.id.tv_add_album);
        addAlbumText.setOnClickListener(this);


        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        emptyTipLayout = (LinearLayout) findViewById(R.id.ll_empty_tip);
        tipUploadText = (TextView) findViewById(R.id.tv_tip_upload);
        emptyTipImage = (ImageView) findViewById(R.id.iv_tip);
        hostNoLayout = (LinearLayout) findViewById(R.id.ll_host_no);
        hostNoImage = (ImageView) findViewById(R.id.iv_host_no);
        hostNoText = (TextView) findViewById(R.id.tv_host_no);


        // Three columns scrolling vertically. Items can end at different heights, which is why the
        // last visible position is checked per column.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        albumList.setLayoutManager(layoutManager);
        albumList.setAdapter(adapter);
        albumList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                if (lastVisiblePositions == null) {
                    // Sized once to the span count (3) and reused on later scrolls.
                    lastVisiblePositions = new int[layoutManager.getSpanCount()];
                }
                layoutManager.findLastVisibleItemPositions(lastVisiblePositions);
                // The largest index across columns counts as the bottom. For example, if the
                // columns end at 10, 11 and 9, the value is 11.
                lastVisiblePosition = findMaxPosition(lastVisiblePositions);
                // 滑到底部时加载下一页
                if (!loadingMore && visibleItemCount > 0 && currentPage < pageTotal && lastVisiblePosition >= totalItemCount - 1) {
                    DebugLog.log("Last Item Wow !");
                    loadingMore = true;
                    currentPage++;
                    loadAlbums();
                }
            }
        });

        // First request, sent in MODE_LOAD.
        loadAlbums();
    }

    /**
     * Needs a non-empty array. It starts from the first element, so negative positions are handled
     * correctly.
     */
    private int findMaxPosition(int[] positions) {
        int max = positions[0];
        for (int value : positions) {
            max = value > max ? value : max;
        }
        return max;
    }

    int visibleItemCount;
    protected boolean loadingMore = false;
    int totalItemCount;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_edit:
                Intent intent = new Intent(this, EditPetActivity.class);
                intent.putExtra("is_add", false);
                intent.putExtra("pet_id", petId);
                // Request code 4 comes back to the empty branch of onActivityResult. Any refresh
                // after an edit relies on other paths such as CountEvent.
                startActivityForResult(intent, 4);
                break;
            case R.id.tv_tip_upload:
            case R.id.tv_add_album:
                // Both the empty-state link and the add button open the picker, but only after the
                // login check passes. Request code 2 equals REQUEST_SELECT_IMAGE.
                if (AppUtil.checkLoginOrPrompt(MyPetActivity.this)) { // 检查登陆
                    Intent intent2 = new Intent(this, MultiImageSelectorActivity.class);
                    intent2.putExtra("show_camera", true);
                    intent2.putExtra("pet_id", petId);
                    intent2.putExtra("select_count_mode", 0);
                    startActivityForResult(intent2, 2);
                }
                break;

            case R.id.iv_topback:
                finish();
                break;

            case R.id.iv_topright:
                // Only a confirm deletes. Dismissing the dialog leaves everything as it was.
                OkCancelDialog dialog = new OkCancelDialog(this, new OkCancelDialog.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        deletePet();
                    }

                    @Override
                    public void onDismissed() {

                    }
                }, "提醒", "确定要删除此宠物吗？");
                dialog.showOkCancel();

                break;
        }
    }

    /**
     * Sets MODE_DELETE before posting so onDataReceived treats the reply as a deletion and not as
     * album data.
     */
    private void deletePet() {
        requestMode = MODE_DELETE;

        HashMap<String, String> params = AppUtil.getUserParams(this);
        params.put("pet_id", petId);


        postRequest("http://api.petshow.cc/v1/fnpetdelete", params, TAG);
    }

    /**
     * Sends 12 items per page for the current page. MODE_LOAD calls the pet-center endpoint, which
     * also returns pet and is_owner, and MODE_LIST calls the album-list endpoint. In MODE_DELETE
     * this method posts nothing.
     */
    private void loadAlbums() {
        HashMap<String, String> params = AppUtil.getUserParams(this);
        params.put("pet_id", petId);
        params.put("pagesize", "12");
        params.put("page", currentPage + "");
        if (requestMode == MODE_LOAD) {
            postRequest("http://api.petshow.cc/v1/usercenterpet", params, TAG);
        } else if (requestMode == MODE_LIST) {
            postRequest("http://api.petshow.cc/v1/usercenterpetalbumlist", params, TAG);
        }
    }

    /**
     * Posted after uploads and deletes. It switches back to MODE_LOAD so pet info and counts are
     * reloaded along with the albums, from the first page.
     */
    public void onEvent(CountEvent event) {
        requestMode = MODE_LOAD;
        // Asks for page 1. When the reply reports page 1, onDataReceived clears the list and
        // rebuilds it, so entries are not duplicated.
        currentPage = 1;
        loadAlbums();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void handleErrorCode(int error, String errorMsg) {
        super.handleErrorCode(error, errorMsg);
        // Every finished request, whether error, network failure or response, clears loadingMore
        // so that scrolling can trigger paging again; a failed next page is asked for again.
        if (loadingMore) {
            currentPage--;
        }
        loadingMore = false;
        // The footer loading view is only set to loading during list paging, so only that mode
        // sets it back to idle.
        if (requestMode == MODE_LIST) {
            loadingView.setStateDelayed(LoadingView.LoadState.Idle, 600L);
        }
    }


    @Override
    protected void onDataReceived(JSONObject response) {
        super.onDataReceived(response);
        // Clearing the flag here lets the scroll listener request another page.
        loadingMore = false;
        // A successful delete posts a CountEvent for bus subscribers, returns result code 1 to the
        // caller and closes the screen.
        if (requestMode == MODE_DELETE) {
            ToastUtil.show(this, "删除成功");
            EventBus.getDefault().post(new CountEvent(1));
            setResult(1);
            finish();

        } else {
            if (requestMode == MODE_LIST) {
                // The end text appears only on the final page of a multi-page list. For example,
                // page 3 of 3 shows it, while page 1 of 1 does not.
                if (currentPage == pageTotal && currentPage != 1) {
                    loadingView.setEndText("没有更多内容");
                }
                loadingView.setStateDelayed(LoadingView.LoadState.Idle, 600L);

            }

            hideLoadingFrame();

            try {
                // Page fields are read before the list is touched, so the server's page number
                // decides below whether to clear or append.
                currentPage = response.getJSONObject("page_data").getInt("page");
                pageTotal = response.getJSONObject("page_data").getInt("page_total");

                if (requestMode == MODE_LOAD) {
                    // Only MODE_LOAD replies carry is_owner and pet. Other replies keep the values
                    // from the last load.
                    isOwner = response.getInt("is_owner");

                    pet = gson.fromJson(response.getString("pet"), Pet.class);
                    petType = pet.getType();
                }

                // The size before appending is where the inserted range starts. For example, 12
                // existing items plus a 12-item page 2 gives notifyItemRangeInserted(12, 12).
                int ca = albumItems.size();

                if (currentPage == 1) {
                    albumItems.clear();
                }
                JSONArray albumArray = response.getJSONArray("album_list");
                for (int i = 0; i < albumArray.length(); i++) {
                    albumItems.add(gson.fromJson(albumArray.getString(i), SimpleAlbum.class));
                }
                // Owners get the bottom add bar, with a 55dp list margin that keeps the last row
                // visible above it. Visitors get no bar and a 5dp margin.
                if (albumItems.size() > 0) {
                    if (isOwner == 1) {
                        addAlbumText.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.bottomMargin = AppUtil.dipToPx(getResources(), 55);
                        albumList.setLayoutParams(layoutParams);
                    } else {
                        addAlbumText.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.bottomMargin = AppUtil.dipToPx(getResources(), 5);
                        albumList.setLayoutParams(layoutParams);
                    }
                    emptyTipLayout.setVisibility(View.GONE);

                } else {
                    // An empty list shows the upload prompt to the owner and the no-album notice
                    // to visitors.
                    if (isOwner == 1) {
                        addAlbumText.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        emptyTipLayout.setVisibility(View.VISIBLE);
                        noticeText.setText("该宠物暂无照片，快来添加一张吧");
                        emptyTipImage.setImageResource(R.drawable.album_add_tip);
                        tipUploadText.setOnClickListener(this);
                    } else {
                        addAlbumText.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        emptyTipLayout.setVisibility(View.GONE);
                        hostNoLayout.setVisibility(View.VISIBLE);
                        hostNoImage.setImageResource(R.drawable.album_add_tip);
                        hostNoText.setText(this.getString(R.string.host_have_no_album));
                    }
                }

                if (currentPage == 1) {
                    // Page 1 cleared the list, so the whole grid is refreshed instead of inserting
                    // a range.
                    adapter.notifyDataSetChanged();

                } else {
                    adapter.notifyItemRangeInserted(ca, albumArray.length());
                }
                if (requestMode == MODE_LOAD) {
                    // Runs only after a MODE_LOAD reply, the only kind that sets pet and isOwner.
                    refreshPetInfo();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Needs pet and isOwner from a MODE_LOAD reply. A petType of 1 hides the whole info header.
     */
    private void refreshPetInfo() {
        titleView.setText(pet.getNick());
        if (isOwner == 1) {
            deleteButton.setVisibility(View.VISIBLE);
            editImage.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            editImage.setVisibility(View.GONE);
        }
        if (petType == 1) {
            petInfoLayout.setVisibility(View.GONE);
        } else {
            petInfoLayout.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(pet.getAvatar(), avatarImage, AppController.getInstance().getBgOptions());

            petNickText.setText(pet.getNick());
            // Gender 2 shows the female icon and 1 the male icon. Any other value hides the icon.
            if (pet.getGender() == 2) {
                genderImage.setImageResource(R.drawable.sex_female);
            } else if (pet.getGender() == 1) {
                genderImage.setImageResource(R.drawable.sex_male);
            } else {
                genderImage.setVisibility(View.GONE);
            }
            // Shows the birth date and the breed name separated by two spaces.
            petInfoText.setText(pet.getFormat_birth_date() + "  " + pet.getBreed_name());
        }

    }


    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // A network failure clears the in-flight flag, just as the other reply paths do, so
        // scrolling can trigger paging again.
        loadingMore = false;
        if (requestMode == MODE_LIST) {
            loadingView.setStateDelayed(LoadingView.LoadState.Idle, 600L);
        }
    }

    @Override
    protected void onRetryClicked() {
        super.onRetryClicked();

        // Repeats the request for the current mode and page.
        loadAlbums();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        unregisterReceiver(albumReceiver);

        // Drops pending requests tagged with TAG so their replies do not reach this destroyed
        // activity.
        AppController.getInstance().cancelRequests(TAG);
    }

    private static final int REQUEST_SELECT_IMAGE = 2;
    /**
     * Request code for the crop screen started below.
     */
    private static final int REQUEST_CROP = 20;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request code 4 is the edit-pet screen started from onClick. No action is taken on its
        // result here.
        if (requestCode == 4) { // 编辑宠物回来

        } else if (requestCode == REQUEST_SELECT_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Posted as soon as a selection succeeds. Because this activity is itself
                // subscribed, onEvent also reloads its list from page 1.
                EventBus.getDefault().post(new CountEvent(1));
                // Get the result list of select image paths
                ArrayList<String> path = data.getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                for (String p : path) {
                    sb.append(p);
                    sb.append("\n");
                }
                DebugLog.log("choose pic path is " + path.get(0));


                // 选完图片 去剪切图片，

                int from = data.getIntExtra("from", 1);

                // Both carry the pet id. A "from" value of 0 goes to the photo editor without
                // waiting for a result. Any other value, with 1 as the default, goes to cropping
                // and returns under REQUEST_CROP.
                if (from == 0) {
                    Intent intent = new Intent(this, EditPhotoActivity.class);
                    intent.putExtra("path", path.get(0));
                    intent.putExtra("pet_id", petId);
                    startActivity(intent);


                } else {
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.putExtra("path", path.get(0));
                    intent.putExtra("pet_id", petId);
                    startActivityForResult(intent, REQUEST_CROP);
                }
            }
        }
    }


}
