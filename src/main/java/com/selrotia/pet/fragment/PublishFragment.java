/*
 * Builds the screen for composing a post around one picture: a downscaled preview, a text field, a
 * graffito-ban toggle, three share targets kept in preferences, and a grid of the user's pets
 * loaded from the server. onCreate reads the arguments and the stored share flags. bindViews then
 * wires the views and starts the pet request, whose reply onDataReceived turns into the grid and a
 * default selectedPetId. onClick flips the toggles and, on publish, hands all of this state to the
 * PublishListener, which must be set through setPublisher before the publish button is tapped.
 */
package com.selrotia.pet.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.adapter.PublishPetAdapter;
import com.selrotia.pet.callback.PublishListener;
import com.selrotia.pet.listener.ItemClickTouchListener;
import com.selrotia.pet.model.SimplePet;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.FileUtils;
import com.selrotia.pet.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishFragment extends BaseFragment {
    /**
     * Number of columns in the pet grid.
     */
    private final static int SPAN_COUNT = 3;
    /**
     * Base height of the pet grid in dp; onDataReceived scales it by 1.2 when more than one pet is
     * kept.
     */
    private final static int PET_LIST_HEIGHT_DP = 306;

    TextView publishButton;
    RecyclerView petRecyclerView;
    LinearLayout petListContainer;
    PublishListener publisher;
    GridLayoutManager layoutManager;
    /**
     * Tags the pet request so that onDestroy can cancel it by the same tag.
     */
    private String logTag = "PublishFragment";
    /**
     * The file at this path is deleted in bindViews once the preview is decoded.
     */
    private String picturePath;
    /**
     * Read from preferences and set true on the first open, so the first-run defaults are applied
     * only once.
     */
    private boolean cropOpened;
    private EditText contentEditText;
    private ImageView graffitoToggle;
    private boolean graffitoBanned = false;
    private ImageView qzoneIcon;
    /**
     * Each click that turns a share target on turns the other two off, in these fields and in
     * preferences alike, so clicks never leave two flags set.
     */
    private boolean shareToQzone;
    private ImageView wxIcon;
    private boolean shareToWx;
    private ImageView sinaIcon;
    private boolean shareToSina;
    private ArrayList<SimplePet> pets = new ArrayList<>();
    private PublishPetAdapter petAdapter;
    /**
     * An empty string means no pet is chosen. The value can come from the arguments, a grid tap or
     * the server reply.
     */
    private String selectedPetId;

    /**
     * A null petId is stored as "", so the TextUtils.isEmpty checks later treat it as no
     * selection.
     */
    public static PublishFragment newInstance(String picture, String petId) {
        PublishFragment fragment = new PublishFragment();
        Bundle bundle = new Bundle();
        bundle.putString("picture", picture);
        bundle.putString("pet_id", petId == null ? "" : petId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setPublisher(PublishListener publisher) {
        this.publisher = publisher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, picturePath and selectedPetId stay null; the preview is then skipped
        // and isEmpty still treats the pet as unselected.
        if (getArguments() != null) {
            picturePath = getArguments().getString("picture");
            selectedPetId = getArguments().getString("pet_id");
        }

        cropOpened = PrefsUtil.getBoolean(getActivity(), "is_crop_opened");
        // On the first open, the wx share flag is switched on as a default before the flags below
        // are read.
        if (!cropOpened) {
            PrefsUtil.putBoolean(getActivity(), "publish_share_to_wx", true);
            PrefsUtil.putBoolean(getActivity(), "is_crop_opened", true);
        }

        shareToQzone = PrefsUtil.getBoolean(getActivity(), "publish_share_to_qq_zone");
        shareToWx = PrefsUtil.getBoolean(getActivity(), "publish_share_to_wx");
        shareToSina = PrefsUtil.getBoolean(getActivity(), "publish_share_to_sina");
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_publish);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        petListContainer = (LinearLayout) findView(R.id.ll_pet);
        publishButton = (TextView) findView(R.id.tv_publish);
        publishButton.setOnClickListener(this);

        ImageView pic = (ImageView) findView(R.id.iv_public_pic);
        // Decodes a bitmap sampled to fit 140dp by 140dp and then deletes the source file, so the
        // preview holds the only copy this fragment keeps.
        if (picturePath != null) {
            pic.setImageBitmap(BitmapUtil.decodeSampledBitmap(picturePath, AppUtil.dipToPx(getResources(), 140), AppUtil.dipToPx(getResources(), 140)));
            FileUtils.deleteRecursively(new File(picturePath));
        }

        contentEditText = (EditText) findView(R.id.et_word);

        graffitoToggle = (ImageView) findView(R.id.iv_ban_graffito);
        graffitoToggle.setOnClickListener(this);

        qzoneIcon = (ImageView) findView(R.id.iv_share_qq_zone);
        wxIcon = (ImageView) findView(R.id.iv_share_wx);
        sinaIcon = (ImageView) findView(R.id.iv_share_sina);

        // The icons start out showing the flags loaded in onCreate.
        qzoneIcon.setImageResource(shareToQzone ? R.drawable.publish_share_qqzone_selected : R.drawable.publish_share_qqzone_unselected);
        wxIcon.setImageResource(shareToWx ? R.drawable.publish_share_wx_selected : R.drawable.publish_share_wx_unselected);
        sinaIcon.setImageResource(shareToSina ? R.drawable.publish_share_sina_selected : R.drawable.publish_share_sina_unselected);

        qzoneIcon.setOnClickListener(this);
        wxIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);

        petRecyclerView = (RecyclerView) findView(R.id.list_pet);
        petRecyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(context, SPAN_COUNT);
        petRecyclerView.setLayoutManager(layoutManager);
        // The adapter is given the pets list itself; onDataReceived refills that same list and
        // then notifies it, so the field must not be reassigned.
        petAdapter = new PublishPetAdapter(pets);
        petRecyclerView.setAdapter(petAdapter);

        petRecyclerView.addOnItemTouchListener(new ItemClickTouchListener(context, new ItemClickTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                MobclickAgent.onEvent(getActivity(), "fabu_xuanxiangce");
                // Tapping the selected pet clears the choice to "". Tapping any other pet clears
                // every flag first, so at most one pet stays selected.
                if (pets.get(position).is_select()) {
                    pets.get(position).setIs_select(false);
                    selectedPetId = "";
                } else {
                    for (int i = 0; i < pets.size(); i++) {
                        pets.get(i).setIs_select(false);
                    }
                    pets.get(position).setIs_select(true);
                    selectedPetId = pets.get(position).getId();
                }
                petAdapter.notifyDataSetChanged();
            }
        }));

        // Runs after the views are bound because onDataReceived resizes petRecyclerView and may
        // hide petListContainer.
        loadPets();
    }

    private void loadPets() {
        requestJson("https://api.app.example/v1/photographuserpetlist", AppUtil.getUserParams(context), logTag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.getInstance().getRequestQueue().cancelAll(logTag);
    }

    @Override
    protected void onDataReceived(JSONObject data) {
        super.onDataReceived(data);
        try {
            JSONArray list = data.getJSONArray("list");
            // With two or more entries the grid is filled. With exactly one, that entry's id
            // becomes the selection and the whole container is hidden. An empty list makes
            // getJSONObject(0) throw, which the catch below logs.
            if (list.length() > 1) {
                pets.clear();
                for (int i = 0; i < list.length(); i++) {
                    SimplePet pet = gson.fromJson(list.getString(i), SimplePet.class);
                    // Marks the entry that matches an id passed in or already chosen.
                    if (!TextUtils.isEmpty(selectedPetId) && pet.getId().equals(selectedPetId)) {
                        pet.setIs_select(true);
                    }

                    // Entries of type 1 stay out of the grid. The first one becomes the default
                    // pet only while nothing is selected. For example, with [A type 1, B type 0, C
                    // type 0] and no selection, selectedPetId becomes A's id and the grid shows B
                    // and C.
                    if (pet.getType() != 1) {
                        pets.add(pet);
                    } else if (TextUtils.isEmpty(selectedPetId)) {
                        selectedPetId = pet.getId();
                    }
                    // The height is set again on every pass, so the last pass decides it. One kept
                    // pet gives 306dp; two or more give (int)(306 × 1.2) = 367dp.
                    float listFactor = 1;
                    if (pets.size() > 1) {
                        listFactor = (float) 1.2;
                    }
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dipToPx(getResources(), (int) (PET_LIST_HEIGHT_DP * listFactor)));
                    petRecyclerView.setLayoutParams(linearParams);
                }
                petAdapter.notifyDataSetChanged();
            } else {
                selectedPetId = list.getJSONObject(0).getString("id");
                petListContainer.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // publishButton is null until bindViews has run. Afterwards, this hides the loading view
        // and re-enables the button that a publish tap disabled.
        if (null != publishButton) {
            hideLoading();
            publishButton.setClickable(true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_topback:
                MobclickAgent.onEvent(getActivity(), "fabu_fanhui");
                getActivity().onBackPressed();
                break;
            case R.id.tv_publish:
                // Blocks repeated taps until onResume makes the button clickable again.
                publishButton.setClickable(false);
                // Sends the typed text, the pet id (possibly "" or null), the graffito flag and
                // the three share flags, followed by fixed trailing values.
                publisher.onPublish(contentEditText.getText().toString(), selectedPetId, graffitoBanned, shareToQzone, shareToWx, shareToSina, false, "", "");

                return;
            case R.id.iv_ban_graffito:
                MobclickAgent.onEvent(getActivity(), "fabu_jintu");
                // Flips the flag and its icon. Unlike the share flags, this choice is not written
                // to preferences.
                if (graffitoBanned) {
                    graffitoToggle.setImageResource(R.drawable.publish_ban_graffito_unselected);
                    graffitoBanned = false;
                    return;
                }
                graffitoToggle.setImageResource(R.drawable.publish_ban_graffito_selected);
                graffitoBanned = true;
                return;
            case R.id.iv_share_qq_zone:
                // Turning Qzone off stores only its own flag. Turning it on stores true for it and
                // false for the other two, then updates every icon to match.
                if (shareToQzone) {
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_qq_zone", false);
                    shareToQzone = false;
                    qzoneIcon.setImageResource(R.drawable.publish_share_qqzone_unselected);
                    return;
                }
                PrefsUtil.putBoolean(getActivity(), "publish_share_to_qq_zone", true);
                PrefsUtil.putBoolean(getActivity(), "publish_share_to_wx", false);
                PrefsUtil.putBoolean(getActivity(), "publish_share_to_sina", false);
                shareToQzone = true;
                qzoneIcon.setImageResource(R.drawable.publish_share_qqzone_selected);
                shareToSina = false;
                shareToWx = false;
                wxIcon.setImageResource(R.drawable.publish_share_wx_unselected);
                sinaIcon.setImageResource(R.drawable.publish_share_sina_unselected);
                return;
            case R.id.iv_share_wx:
                // Same exclusive toggle as above, centred on the wx flag.
                if (shareToWx) {
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_wx", false);
                    shareToWx = false;
                    wxIcon.setImageResource(R.drawable.publish_share_wx_unselected);
                    return;
                }
                PrefsUtil.putBoolean(getActivity(), "publish_share_to_wx", true);
                PrefsUtil.putBoolean(getActivity(), "publish_share_to_qq_zone", false);
                PrefsUtil.putBoolean(getActivity(), "publish_share_to_sina", false);
                shareToWx = true;
                wxIcon.setImageResource(R.drawable.publish_share_wx_selected);
                shareToSina = false;
                shareToQzone = false;
                qzoneIcon.setImageResource(R.drawable.publish_share_qqzone_unselected);
                sinaIcon.setImageResource(R.drawable.publish_share_sina_unselected);
                return;
            case R.id.iv_share_sina:
                // Same exclusive toggle as above, centred on the sina flag.
                if (shareToSina) {
                    PrefsUtil.putBoolean(getActivity(), "publish_share_to_sina", false);
                    shareToSina = false;
                    sinaIcon.setImageResource(R.drawable.publish_share_sina_unselected);
                    return;
                }
                PrefsUtil.putBoolean(getActivity(), "publish_share_to_sina", true);
                PrefsUtil.putBoolean(getActivity(), "publish_share_to_qq_zone", false);
                PrefsUtil.putBoolean(getActivity(), "publish_share_to_wx", false);
                shareToSina = true;
                sinaIcon.setImageResource(R.drawable.publish_share_sina_selected);
                shareToWx = false;
                shareToQzone = false;
                wxIcon.setImageResource(R.drawable.publish_share_wx_unselected);
                qzoneIcon.setImageResource(R.drawable.publish_share_qqzone_unselected);
                return;
            // Clicks on any other view have already been passed to the base class and need nothing
            // more here.
            default:
                return;
        }
    }
}
