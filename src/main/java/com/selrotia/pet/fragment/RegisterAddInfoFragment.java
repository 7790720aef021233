/*
 * Lets a user fill in or edit a profile (nickname, gender, avatar and location) and posts it to
 * the user-edit endpoint. A Baidu LocationClient started in onCreate feeds LocationReceiver, which
 * copies the fix into fields that submitInfo later sends. The avatar comes from
 * MultiImageSelectorActivity, optionally through CropActivity, and is tracked in avatarPath and
 * infoModified. Saving takes two requests told apart by submitState: the edit post, then a user
 * fetch whose result is stored with UserUtil before the EditorListener is notified. The
 * fromRegister argument switches between the sign-up flow and editing an existing profile.
 */
package com.selrotia.pet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.activity.CropActivity;
import com.selrotia.pet.activity.MultiImageSelectorActivity;
import com.selrotia.pet.customview.CircleImageView;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.event.CountEvent;
import com.selrotia.pet.callback.EditorListener;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.FileUtils;
import com.selrotia.pet.util.PrefsUtil;
import com.selrotia.pet.util.UserUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAddInfoFragment extends BaseFragment {

    private static final String TAG = "RegisterAddInfoFragment";

    /**
     * Values of submitState: STATE_SUBMIT marks the edit post as in flight, STATE_FETCH_USER the
     * follow-up user fetch; onDataReceived and retryLoad branch on them.
     */
    private static final int STATE_SUBMIT = 1;
    private static final int STATE_FETCH_USER = 2;
    /**
     * Request codes for the image picker and the crop screen, matched in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 0x2;
    private static final int REQUEST_CROP_IMAGE = 0x3;
    /**
     * Argument key read in bindViews; true selects the sign-up flow, while a missing or false
     * value selects the edit flow.
     */
    public static final String FROM_REGISTER_KEY = "from_register";

    /**
     * Nickname prefixes; in the sign-up flow one is picked at random and joined with a hash
     * fragment to form the name hint.
     */
    String[] nicknames = new String[] {"喵喵", "汪汪", "奇奇", "咪咪", "花花", "静静", "贝贝"};
    /**
     * Notified through onRedo once the saved user has been stored; may stay null, in which case
     * nothing is called.
     */
    EditorListener callbackListener;

    public LocationClient locationClient;
    public LocationReceiver locationListener;
    /**
     * Holds the last province plus city text set by the receiver.
     */
    private String locatingText = "定位中...";
    /**
     * Filled by LocationReceiver; they stay null until a fix arrives and are put into the form by
     * submitInfo either way.
     */
    private String latitude, longitude;
    private String province, city, district, street, streetNumber, address;

    private int submitState = STATE_SUBMIT;

    private CircleImageView avatarView;
    Button submitButton;
    private TextView sexSecretView, sexMaleView, sexFemaleView, areaView;

    /**
     * Becomes true once a new avatar image is chosen; it makes submitInfo upload avatarPath, and
     * it counts as a change in isInfoChanged.
     */
    private boolean infoModified = false;
    /**
     * One of 0, 1 or 2 as chosen through setGender; sent as a string in the gender field.
     */
    private int gender = 0;
    boolean fromRegister = false;
    /**
     * True in the edit flow when the stored avatar URL is non-empty and lacks "default"; setGender
     * then keeps the loaded image instead of the per-gender placeholder.
     */
    boolean hasAvatar = false;
    /**
     * Local file of the chosen or cropped avatar, uploaded as the avatar file on submit.
     */
    String avatarPath;

    EditText nameEdit, pwdEdit, codeEdit;
    private ImageView locationButton;

    public RegisterAddInfoFragment() {
    }

    /**
     * Puts the flow flag into the arguments so that the framework can restore it when it recreates
     * the fragment.
     */
    public static RegisterAddInfoFragment newInstance (boolean bool) {
        RegisterAddInfoFragment fragment = new RegisterAddInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_REGISTER_KEY, bool);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Starts each creation unmodified, with gender 0 as the initially selected value.
        infoModified = false;
        gender = 0;

        // The location lookup starts as soon as the fragment is created; the receiver stops the
        // client after its first result.
        locationClient = new LocationClient(context);
        locationListener = new LocationReceiver();
        locationClient.registerLocationListener(locationListener);
        // Options are set before start so that the first request already uses them.
        initLocationOption();
        locationClient.start();
    }

    private void initLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        // Asks for a fix every 1000 ms with address fields; because the receiver stops the client
        // on its first callback, one fix is taken per start.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setProdName("petShow");
        locationClient.setLocOption(option);
    }

    @Override
    protected void prepareView(Bundle savedInstanceState) {
        super.prepareView(savedInstanceState);
        setContentLayout(R.layout.fragment_register_add_info);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // Without arguments, fromRegister stays false and the edit flow is used.
        if (getArguments() != null) {
            fromRegister = getArguments().getBoolean(FROM_REGISTER_KEY, false);
        }
        nameEdit = (EditText)findView(R.id.edit_name);
        pwdEdit = (EditText)findView(R.id.edit_pwd);
        codeEdit = (EditText)findView(R.id.edit_code);
        submitButton = (Button)findView(R.id.btn_complete);
        submitButton.setOnClickListener(this);
        sexSecretView = (TextView)findView(R.id.sex_secret);
        sexMaleView = (TextView)findView(R.id.sex_male);
        sexFemaleView = (TextView)findView(R.id.sex_female);
        // Gender starts at 0 and setGender(0) returns early when the value is unchanged, so the
        // secret button's selected look is set directly here.
        sexSecretView.setBackgroundResource(R.drawable.sex_btn_selected);
        sexSecretView.setOnClickListener(this);
        sexMaleView.setOnClickListener(this);
        sexFemaleView.setOnClickListener(this);
        avatarView = (CircleImageView)findView(R.id.iv_avatar);
        avatarView.setOnClickListener(this);
        areaView = (TextView) findView(R.id.tv_area);
        locationButton = (ImageView)findView(R.id.iv_location);
        locationButton.setOnClickListener(this);
        // Shows the last saved location text, if any, until a new fix replaces it.
        if (PrefsUtil.getString(context, "location") != null) {
            areaView.setText(PrefsUtil.getString(context, "location"));
        }

        if (fromRegister) {
            titleText.setText(getResources().getText(R.string.title_register));
            backButton.setVisibility(View.GONE);
            MobclickAgent.onEvent(getActivity(), "dl_zc_bjzl");
        } else {
            titleText.setText(getResources().getText(R.string.edit_my_info));
            backButton.setVisibility(View.VISIBLE);
            backButton.setImageResource(R.drawable.close_top);
            String avatarUrl = PrefsUtil.getString(context, "user_avatar");
            // An empty URL, or one containing "default", counts as having no custom avatar.
            if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.contains("default")) {
                hasAvatar = true;
            } else {
                hasAvatar = false;
            }
        }

        if (fromRegister) {
            // Math.random() is below 1, so the index is always 0 to 6 for the seven names.
            int index = (int)(Math.random() * nicknames.length);
            nameEdit.setText("");
            // The hint is the random prefix plus the first 12 characters of AppUtil.sha256Hex over
            // the time in ms, the stored user id and a random number from 100000 to 999999; e.g.
            // Math.random() 0.5 gives (0.5*9+1)*100000 = 550000. The hint is sent as the nickname
            // if the field stays empty.
            nameEdit.setHint(nicknames[index] + AppUtil.sha256Hex(String.valueOf(System.currentTimeMillis() + PrefsUtil.getString(context, "user_id") + (int) ((Math.random() * 9.0 + 1.0) * 100000))).substring(0, 12));
        } else {
            submitButton.setText(getResources().getString(R.string.sure));
            nameEdit.setText(PrefsUtil.getString(getActivity(), "user_name"));
            if (hasAvatar)
                ImageLoader.getInstance().displayImage(PrefsUtil.getString(context, "user_avatar"), avatarView, AppController.getInstance().getDefaultOptions());
            // Only the stored values 1 and 2 are applied; a stored 0 keeps the initial secret
            // selection.
            if (PrefsUtil.getInt(context, "user_gender") != 0) {
                if (PrefsUtil.getInt(context, "user_gender") == 2) {
                    setGender(2);
                } else if (PrefsUtil.getInt(context, "user_gender") == 1) {
                    setGender(1);
                }
            }
            // The area shows the stored province and city joined with no separator.
            String addressStr = PrefsUtil.getString(context, "user_province") + PrefsUtil.getString(context, "user_city");
            if (!TextUtils.isEmpty(addressStr)) {
                areaView.setText(addressStr);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_topback: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.iv_avatar:
                MobclickAgent.onEvent(context, "dl_zc_bjzl_ghtx");
                // Opens the picker with the camera allowed; the chosen path comes back in
                // onActivityResult under REQUEST_PICK_IMAGE.
                Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("is_need_set_result", true);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            case R.id.sex_secret:
                MobclickAgent.onEvent(context, "dl_zc_bjzl_ghxb");
                setGender(0);
                break;
            case R.id.sex_female:
                MobclickAgent.onEvent(context, "dl_zc_bjzl_ghxb");
                setGender(2);
                break;
            case R.id.sex_male:
                MobclickAgent.onEvent(context, "dl_zc_bjzl_ghxb");
                setGender(1);
                break;
            case R.id.btn_complete:
                // Sign-up always submits. Editing submits only when isInfoChanged finds a
                // difference, and it disables the button first so that a second tap cannot send
                // again until a response or a failure re-enables it.
                if (fromRegister) {
                    MobclickAgent.onEvent(context, "dl_zc_bjzl_qd");
                    submitInfo();
                } else {
                    boolean isChanged = isInfoChanged();
                    if (isChanged) {
                        submitButton.setClickable(false);
                        submitInfo();
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.modify_then_post));
                    }
                }
                break;
            case R.id.iv_location:
                MobclickAgent.onEvent(context, "dl_zc_bjzl_ghwz");
                ToastUtil.show(context, getResources().getString(R.string.locationing));
                // LocationReceiver stops the client after each fix, so a tap starts a new lookup
                // only when the client is stopped.
                if (!locationClient.isStarted())
                    locationClient.start();
                break;
        }
    }

    /**
     * Reports no change only when no new avatar was picked and both the name and the gender equal
     * the stored user_name and user_gender; a new location alone does not count. In the unchanged
     * case the button is re-enabled.
     */
    private boolean isInfoChanged() {
        boolean changed = true;
        if (!infoModified && PrefsUtil.getString(context, "user_name").equals(nameEdit.getText().toString()) &&
                PrefsUtil.getInt(context, "user_gender") == gender) {
            submitButton.setClickable(true);
            changed = false;
        }
        return changed;
    }

    private void submitInfo() {
        submitState = STATE_SUBMIT;
        HashMap<String, String> fileParams = new HashMap<>();
        HashMap<String, String> formData = new HashMap<>();

        // An empty name falls back to the hint, which is the generated nickname in sign-up; if the
        // hint is empty too, the submit stops here and the button is re-enabled.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            if (TextUtils.isEmpty(nameEdit.getHint())) {
                ToastUtil.show(context, "请填写用户名");
                submitButton.setClickable(true);
                return;
            }
            formData.put("nick", nameEdit.getHint().toString());
        } else {
            MobclickAgent.onEvent(context, "dl_zc_bjzl_ghnc");
            formData.put("nick", nameEdit.getText().toString());
        }
        formData.put("gender", "" + gender);
        formData.put("latitude", latitude);
        formData.put("longitude", longitude);
        // Address fields are sent only after a fix that carries a province; latitude and longitude
        // are put either way and are null before any fix.
        if (!TextUtils.isEmpty(province)) {
            formData.put("province", province);
            formData.put("city", city);
            formData.put("district", district);
            formData.put("street", street);
            formData.put("street_number", streetNumber);
            formData.put("formatted_address", address);
        }

        // a new avatar is sent as a file upload
        if (infoModified) {
            fileParams.put("avatar", avatarPath);
            requestWithParams("http://api.animalapp.example/v1/fnuseredit", fileParams, formData, TAG);
        } else {
            requestJson("http://api.animalapp.example/v1/fnuseredit", formData, null);
        }
    }

    @Override
    protected void onDataReceived(JSONObject responseJSON) {
        super.onDataReceived(responseJSON);
        // The response to the edit post only triggers fetchUserInfo. The response to the user
        // fetch then re-enables the button, shows a toast, stores the returned user and notifies
        // callbackListener.
        if (submitState == STATE_SUBMIT) {
            fetchUserInfo();
        } else {
            submitButton.setClickable(true);
            try {
                if (fromRegister) {
                    ToastUtil.show(context, "注册成功");
                } else {
                    ToastUtil.show(context, "修改成功");
                    // Edit mode also posts a CountEvent(1) on the default EventBus for its
                    // subscribers.
                    EventBus.getDefault().post(new CountEvent(1));
                }
                // If the response has no user object, the save is skipped but callbackListener is
                // still notified.
                JSONObject userJson = responseJSON.getJSONObject("user");
                UserUtil.saveUser(context, userJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callbackListener != null)
                callbackListener.onRedo();
        }
    }

    private void fetchUserInfo() {
        // Set before the request so that its response and any retry take the fetch branch.
        submitState = STATE_FETCH_USER;
        requestJson("http://api.animalapp.example/v1/fnuser", AppUtil.getUserParams(context), TAG);
    }

    @Override
    protected void onRequestFailed(int errorCode, String errorMsg) {
        // Re-enables the button that the edit flow disabled before submitInfo.
        submitButton.setClickable(true);
        super.onRequestFailed(errorCode, errorMsg);
    }

    @Override
    protected void retryLoad() {
        super.retryLoad();
        submitButton.setClickable(true);
        // Repeats whichever of the two steps failed, based on submitState; a failed fetch is
        // retried without posting the edit again.
        if (submitState == STATE_SUBMIT) {
            submitInfo();
        } else {
            fetchUserInfo();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
    }

    private void setGender(int gender) {
        // The same value returns early, so the views change only on a real change.
        if (this.gender != gender) {
            this.gender = gender;

            switch (gender) {
                case 0:
                    // The placeholder avatar follows the gender only while no picked image and no
                    // stored avatar is shown; the border colour and the button backgrounds change
                    // in every case.
                    if (!infoModified && !hasAvatar)
                        avatarView.setImageResource(R.drawable.avatar_secret);
                    avatarView.setBorderColor(getResources().getColor(R.color.avatar_border_secret));
                    sexSecretView.setBackgroundResource(R.drawable.sex_btn_secret_selected);
                    sexFemaleView.setBackgroundResource(R.drawable.sex_btn_unselected);
                    sexMaleView.setBackgroundResource(R.drawable.sex_btn_unselected);
                    break;
                case 1:
                    if (!infoModified && !hasAvatar)
                        avatarView.setImageResource(R.drawable.avatar_male);
                    avatarView.setBorderColor(getResources().getColor(R.color.avatar_border_male));
                    sexSecretView.setBackgroundResource(R.drawable.sex_btn_unselected);
                    sexFemaleView.setBackgroundResource(R.drawable.sex_btn_unselected);
                    sexMaleView.setBackgroundResource(R.drawable.sex_btn_male_selected);
                    break;
                case 2:
                    if (!infoModified && !hasAvatar)
                        avatarView.setImageResource(R.drawable.avatar_female);
                    avatarView.setBorderColor(getResources().getColor(R.color.avatar_border_female));
                    sexSecretView.setBackgroundResource(R.drawable.sex_btn_unselected);
                    sexFemaleView.setBackgroundResource(R.drawable.sex_btn_female_selected);
                    sexMaleView.setBackgroundResource(R.drawable.sex_btn_unselected);
                    break;
            }
        }
    }

    public void setOnProfileSavedListener(EditorListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the result list of select image paths
                ArrayList<String> path = data.getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                for (String p : path) {
                    sb.append(p);
                    sb.append("\n");
                }
                DebugLog.log("choose pic path is " + path.get(0));
                // The from value defaults to 1, so only an explicit 0 uses the picked file
                // directly; any other value sends it to CropActivity first.
                int from = data.getIntExtra("from", 1);
                if (from == 0) {
                    // The picked file is used without cropping and marks the info as modified.
                    avatarPath = path.get(0);
                    Bitmap bitmap = BitmapUtil.decodeFile(path.get(0));
                    avatarView.setImageBitmap(bitmap);
                    infoModified = true;
                } else {
                    Intent intent = new Intent(getActivity(), CropActivity.class);
                    intent.putExtra("path", path.get(0));
                    intent.putExtra("is_need_set_result", true);
                    startActivityForResult(intent, REQUEST_CROP_IMAGE);
                }
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // CropActivity returns the cropped file under "path", and that file becomes the
                // avatar to upload.
                avatarPath = data.getStringExtra("path");
                Bitmap bitmap = BitmapUtil.decodeFile(data.getStringExtra("path"));
                avatarView.setImageBitmap(bitmap);
                infoModified = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The cropped avatar file is deleted when the fragment is destroyed; a picture taken as is stays.
        if (!TextUtils.isEmpty(avatarPath) && avatarPath.startsWith(BitmapUtil.getImageDirectory()))
            FileUtils.deleteRecursively(new File(avatarPath));
        super.onDestroy();
    }


    /**
     * Receives Baidu location results from the client registered in onCreate and fills the
     * fragment's location fields.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(bdLocation.getTime());
            sb.append("\nerror code : ");
            sb.append(bdLocation.getLocType());
            sb.append("\nlatitude : ");
            sb.append(bdLocation.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(bdLocation.getLongitude());
            sb.append("\nradius : ");
            sb.append(bdLocation.getRadius());
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation){// GPS定位结果
                sb.append("\nspeed : ");
                sb.append(bdLocation.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(bdLocation.getSatelliteNumber());
                sb.append("\ndirection : ");
                sb.append("\naddr : ");
                sb.append(bdLocation.getAddrStr());
                sb.append(bdLocation.getDirection());
            } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation){// 网络定位结果
            }
            // Stores the coordinates as strings, together with the address parts that submitInfo
            // sends.
            if (bdLocation != null) {
                latitude = String.valueOf(bdLocation.getLatitude());
                longitude = String.valueOf(bdLocation.getLongitude());
                province = bdLocation.getProvince();
                city = bdLocation.getCity();
                district = bdLocation.getDistrict();
                street = bdLocation.getStreet();
                streetNumber = bdLocation.getStreetNumber();
                address = bdLocation.getAddrStr();
            }
            DebugLog.log("location is " + bdLocation.getStreetNumber() + "," + bdLocation.getAddrStr());
            // The area label changes only when the fix carries a province; province and city are
            // joined with no separator.
            if (!TextUtils.isEmpty(bdLocation.getProvince())) {
                locatingText = bdLocation.getProvince() + bdLocation.getCity();
                areaView.setText(locatingText);
            }
            // The coordinates are also saved to preferences as latitude and longitude while
            // context is set.
            if (context != null) {
                PrefsUtil.putString(context, "latitude", String.valueOf(bdLocation.getLatitude()));
                PrefsUtil.putString(context.getApplicationContext(), "longitude", String.valueOf(bdLocation.getLongitude()));
            }
            // Stops after the first result so the 1000 ms scan does not keep running; a tap on
            // iv_location starts it again.
            locationClient.stop();
        }
    }
}
