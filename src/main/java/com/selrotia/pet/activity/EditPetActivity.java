/*
 * Creates a new pet or edits an existing one, chosen by the "is_add" extra. In edit mode the pet
 * is fetched first (requestStep 1), copied into the form, and the compared fields are snapshotted
 * into originalPet so an unchanged submit can be refused. In add mode a default Pet is built
 * locally, and a bouncing tip points at the avatar. Avatar, breed and birth date come back through
 * onActivityResult and the date dialog listener, which all write into pet. Submitting sets
 * requestStep 2 and sends a multipart request only when the avatar changed. onDataReceived and
 * onRetryClicked branch on requestStep, so it must be set before each request goes out.
 */
package com.selrotia.pet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrotia.pet.AppController;
import com.selrotia.pet.R;
import com.selrotia.pet.customview.BirthDatePickerDialog;
import com.selrotia.pet.customview.ToastUtil;
import com.selrotia.pet.event.CountEvent;
import com.selrotia.pet.event.PetAddEvent;
import com.selrotia.pet.model.Pet;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.BitmapUtil;
import com.selrotia.pet.util.DebugLog;
import com.selrotia.pet.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class EditPetActivity extends BaseActivity {
    /**
     * Intent extra that selects add mode; when absent, the screen edits the pet named by "pet_id".
     */
    public static final String IS_ADD_KEY = "is_add";
    private static final String TAG = "EditPetActivity";
    /**
     * Value 1. It is passed as the "from" extra to ChooseBreedActivity and is the default when
     * reading "from" from the image selector result.
     */
    private static final int REQUEST_AREA = 1;
    private static final int REQUEST_AVATAR = 2;
    private static final int REQUEST_UNUSED_2 = 2;
    private static final int REQUEST_CROP = 3;

    private static final int REQUEST_BREED = 4;

    EditText nickEdit;
    ImageView tipImageView;
    private boolean isAdd = false;
    /**
     * 0 means not disclosed, 1 male, 2 female, matching the three buttons in onClick. It starts at
     * 0 to match the pre-selected secret button.
     */
    private int gender = 0;
    private ImageView avatarImageView;
    private TextView secretSexView;
    private TextView femaleSexView;
    private TextView maleSexView;
    private String avatarPath;
    private Pet pet;
    /**
     * Copy of the loaded nick, breed name, birth date and gender; edit-mode validation compares
     * the form against it.
     */
    private Pet originalPet;
    Button completeButton;

    /**
     * 1 while loading the pet, 2 while submitting; tells onDataReceived and onRetryClicked which
     * request is in flight.
     */
    private int requestStep;
    private TextView breedNameView;
    private TextView ageView;
    private String petId;
    /**
     * Set only after a picked or cropped image is shown. It decides both validation and whether
     * the avatar file is uploaded.
     */
    private boolean avatarChanged = false;

    /**
     * Month is zero-based like Calendar.MONTH; every display or stored string adds 1.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    private int tempYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAdd = getIntent().getBooleanExtra(IS_ADD_KEY, false);
        setContentView(R.layout.activity_edit_pet);
        if (!isAdd) {
            petId = getIntent().getStringExtra("pet_id");
            loadPetInfo();
        } else {
            initNewPet();
            hideLoadingFrame();
        }
    }

    private void initNewPet() {
        pet = new Pet();
        pet.setGender(0);
        // A non-empty age and a non-zero breed id let add-mode validation pass those checks even
        // if the user never picks them.
        pet.setAge("0");
        pet.setBirth_date("");
        pet.setPet_breed_id(14);
        initBirthDateToday();
    }

    private void initBirthDateToday() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(new Date());
        birthYear = c.get(Calendar.YEAR);
        birthMonth = c.get(Calendar.MONTH);
        birthDay = c.get(Calendar.DAY_OF_MONTH);
    }

    private void loadPetInfo() {
        // Must be set before the request so the response is parsed as pet data.
        requestStep = 1;
        HashMap<String, String> params = AppUtil.getUserParams(this);
        params.put("pet_id", petId);
        postRequest("http://api.backend.example/v1/fnpet", params, TAG);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleLayout.setVisibility(View.VISIBLE);
        if (isAdd) {
            titleView.setText("创建宠物");
        } else {
            titleView.setText("修改宠物信息");
        }

        avatarImageView = (ImageView) findViewById(R.id.iv_avatar);
        avatarImageView.setOnClickListener(this);

        // The tip image is added in code over the container, 146dp from the top. It is animated
        // only in add mode.
        tipImageView = new ImageView(this);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                AppUtil.getConfigValue(260), AppUtil.getConfigValue(70));
        tipImageView.setImageResource(R.drawable.tip_edit_pet);
        params1.topMargin = AppUtil.dipToPx(getResources(), 146);
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        tipImageView.setLayoutParams(params1);
        ((FrameLayout) findViewById(R.id.container)).addView(tipImageView);
        if (isAdd) {
            startTipAnimation();
        } else {
            tipImageView.setVisibility(View.GONE);
        }

        secretSexView = (TextView) findViewById(R.id.sex_secret);
        maleSexView = (TextView) findViewById(R.id.sex_male);
        femaleSexView = (TextView) findViewById(R.id.sex_female);
        // Gender starts at 0, and setGender(0) returns early when the gender is already 0, so the
        // initial highlight is set here directly.
        secretSexView.setBackgroundResource(R.drawable.sex_btn_selected);
        secretSexView.setOnClickListener(this);
        maleSexView.setOnClickListener(this);
        femaleSexView.setOnClickListener(this);

        nickEdit = (EditText) findViewById(R.id.edit_name);

        breedNameView = (TextView) findViewById(R.id.breed_name);
        LinearLayout llBreed = (LinearLayout) findViewById(R.id.ll_breed);
        llBreed.setOnClickListener(this);

        ageView = (TextView) findViewById(R.id.age);
        ageView.setText("不详");

        LinearLayout llAge = (LinearLayout) findViewById(R.id.ll_age);
        llAge.setOnClickListener(this);

        completeButton = (Button) findViewById(R.id.btn_complete);
        if (isAdd) {
            completeButton.setText(getString(R.string.complete_build));
        } else {
            completeButton.setText(getString(R.string.complete_modify));
        }
        completeButton.setOnClickListener(this);
    }

    private void startTipAnimation() {
        // Only the Y end changes: the view slides down by 20% of its own height and back. It takes
        // 300ms each way and repeats forever.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.2f);

        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(300);
        tipImageView.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_topback:
                finish();
                break;
            case R.id.iv_avatar:
                // Tapping the avatar stops and hides the tip, since the user has found the
                // control.
                if (tipImageView != null) {
                    tipImageView.clearAnimation();
                    tipImageView.setVisibility(View.GONE);
                }

                Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("is_need_set_result", true);
                intent.putExtra("select_count_mode", 0);
                // The result is handled under REQUEST_AVATAR in onActivityResult.
                startActivityForResult(intent, REQUEST_AVATAR);
                break;
            case R.id.sex_secret:
                setGender(0);
                break;
            case R.id.sex_female:
                setGender(2);
                break;
            case R.id.sex_male:
                setGender(1);
                break;
            case R.id.ll_breed:
                Intent intent1 = new Intent(this, ChooseBreedActivity.class);
                // The chosen breed comes back under REQUEST_BREED as "pet_breed_name" and
                // "pet_breed_id" extras.
                intent1.putExtra("from", REQUEST_AREA);
                startActivityForResult(intent1, REQUEST_BREED);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ll_age:
                new BirthDatePickerDialog(
                        this,
                        birthDateListener,
                        birthYear,
                        birthMonth,
                        birthDay).showPicker();
                break;
            case R.id.btn_complete:
                if (validateInput()) {
                    // The button stays disabled until onDataReceived or handleErrorCode re-enables
                    // it.
                    completeButton.setClickable(false);
                    showLoadingDialog();
                    submitPet();
                }
            default:
                break;
        }
    }

    private boolean validateInput() {
        // In add mode the checks run in order: avatar, nick, breed id, age. The first one that
        // fails shows a toast and stops. A missing avatar also brings back the bouncing tip.
        if (isAdd) {
            if (!avatarChanged) {
                ToastUtil.show(this, "请上传宠物头像");
                tipImageView.setVisibility(View.VISIBLE);
                startTipAnimation();
                return false;
            } else if (TextUtils.isEmpty(nickEdit.getText().toString())) {
                ToastUtil.show(this, "请填写昵称");
                return false;
            } else if (pet.getPet_breed_id() == 0) {
                ToastUtil.show(this, "请选择种类");
                return false;
            } else if (TextUtils.isEmpty(pet.getAge())) {
                ToastUtil.show(this, "请选择年龄");
                return false;
            }
        } else {
            // In edit mode the only refusal is "nothing changed". For example, switching gender
            // from 1 to 2 with everything else unchanged passes. The avatar counts as changed only
            // through avatarChanged.
            if (!avatarChanged
                    && TextUtils.equals(originalPet.getBirth_date(), pet.getBirth_date())
                    && originalPet.getNick().equals(nickEdit.getText().toString())
                    && originalPet.getBreed_name().equals(breedNameView.getText().toString())
                    && originalPet.getGender() == pet.getGender()) {
                ToastUtil.show(this, "请修改后提交");
                return false;
            }
        }
        return true;
    }

    private void submitPet() {
        // Set before posting so the reply is treated as the submit response.
        requestStep = 2;
        HashMap<String, String> files = new HashMap<>();
        HashMap<String, String> params = AppUtil.getUserParams(this);

        if (!isAdd) {
            params.put("pet_id", petId);
        }
        params.put("nick", nickEdit.getText().toString());
        params.put("gender", pet.getGender() + "");
        // An empty birth date is left out rather than sent as a blank value.
        if (!TextUtils.isEmpty(pet.getBirth_date())) {
            params.put("birth_date", pet.getBirth_date());
        }
        params.put("pet_breed_id", pet.getPet_breed_id() + "");
        // With a new avatar, the file goes in a multipart request through postCustomRequest;
        // otherwise only form fields are posted. Add and edit use different endpoints.
        if (avatarChanged) {
            files.put("avatar", avatarPath);
            if (isAdd) {
                postCustomRequest("http://api.backend.example/v1/fnpetadd", files, params, TAG);
            } else {
                postCustomRequest("http://api.backend.example/v1/fnpetedit", files, params, TAG);
            }
        } else {
            if (isAdd) {
                postRequest("http://api.backend.example/v1/fnpetadd", params, TAG);
            } else {
                postRequest("http://api.backend.example/v1/fnpetedit", params, TAG);
            }
        }

    }

    private void setGender(int gender) {
        // Choosing the gender that is already selected does nothing, leaving pet and the button
        // backgrounds unchanged. Going from 0 to 1 stores 1 and highlights only the male button.
        if (this.gender != gender) {
            pet.setGender(gender);
            this.gender = gender;
        } else {
            return;
        }
        switch (gender) {
            case 0:
                secretSexView.setBackgroundResource(R.drawable.sex_btn_secret_selected);
                femaleSexView.setBackgroundResource(R.drawable.sex_btn_unselected);
                maleSexView.setBackgroundResource(R.drawable.sex_btn_unselected);
                break;
            case 1:
                secretSexView.setBackgroundResource(R.drawable.sex_btn_unselected);
                femaleSexView.setBackgroundResource(R.drawable.sex_btn_unselected);
                maleSexView.setBackgroundResource(R.drawable.sex_btn_male_selected);
                break;
            case 2:
                secretSexView.setBackgroundResource(R.drawable.sex_btn_unselected);
                femaleSexView.setBackgroundResource(R.drawable.sex_btn_female_selected);
                maleSexView.setBackgroundResource(R.drawable.sex_btn_unselected);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDataReceived(JSONObject json) {
        super.onDataReceived(json);
        try {
            if (requestStep == 1) {
                pet = gson.fromJson(json.getString("pet"), Pet.class);
                fillPetFields();
            } else if (requestStep == 2) {
                completeButton.setClickable(true);
                dismissLoadingDialog();
                if (isAdd) {
                    ToastUtil.show(this, "成功添加" + nickEdit.getText().toString());
                    setResult(1);

                    // The new pet's id from the response is posted on the EventBus with the local
                    // avatar path and nick.
                    String petId = json.getString("id");
                    EventBus.getDefault().post(new PetAddEvent(petId, avatarPath, nickEdit.getText().toString()));

                    finish();
                } else {
                    ToastUtil.show(this, "成功修改" + nickEdit.getText().toString());
                    setResult(1);
                    finish();
                    // Posted after finish(), which only schedules closing, so the event is still
                    // sent.
                    EventBus.getDefault().post(new CountEvent(1));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private BirthDatePickerDialog.OnDateSetListener birthDateListener =
            new BirthDatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    birthYear = year;
                    birthMonth = monthOfYear;
                    birthDay = dayOfMonth;
                    updateBirthDate();
                }

                private void updateBirthDate() {
                    // The date is stored as year-month-day with no zero padding. monthOfYear 0 and
                    // day 5 give "<year>-1-5", and the label shows the same numbers.
                    pet.setBirth_date(birthYear + "-" + (birthMonth + 1) + "-" + birthDay);
                    ageView.setText(birthYear + "年" + (birthMonth + 1) + "月" + birthDay + "日");
                    ageView.setTextColor(getResources().getColor(R.color.main_font_black));
                }
            };

    private void fillPetFields() {
        ImageLoader.getInstance().displayImage(pet.getAvatar(), avatarImageView, AppController.getInstance().getDefaultOptions());

        if (pet.getBirth_date() != null) {
            // Expects the same year-month-day form: three parts, with 1 subtracted from the month.
            // Any other shape, or null, falls back to today.
            String[] str = pet.getBirth_date().split("-");
            if (str.length == 3) {
                birthYear = Integer.parseInt(str[0]);
                birthMonth = Integer.parseInt(str[1]) - 1;
                birthDay = Integer.parseInt(str[2]);
            } else {
                initBirthDateToday();
            }
        } else {
            initBirthDateToday();
        }
        ageView.setText(birthYear + "年" + (birthMonth + 1) + "月" + birthDay + "日");
        nickEdit.setText(pet.getNick());
        breedNameView.setText(pet.getBreed_name());
        // Gender 0 needs no call, since the form already shows it as selected.
        if (pet.getGender() == 2) {
            setGender(2);
        } else if (pet.getGender() == 1) {
            setGender(1);
        }
        // Snapshot taken after the form is filled, holding exactly the fields validateInput
        // compares.
        originalPet = new Pet();
        originalPet.setBirth_date(pet.getBirth_date());
        originalPet.setNick(pet.getNick());
        originalPet.setBreed_name(pet.getBreed_name());
        originalPet.setGender(pet.getGender());
    }

    @Override
    protected void handleErrorCode(int code, String error) {
        super.handleErrorCode(code, error);
        // The loading dialog is left to the base class; only the button is re-enabled so the user
        // can resubmit.
        completeButton.setClickable(true);
    }

    @Override
    protected void onRetryClicked() {
        super.onRetryClicked();
        // Repeats whichever request failed: the load in step 1, or the submit with the button
        // disabled again.
        if (requestStep == 1) {
            loadPetInfo();
        } else {
            completeButton.setClickable(false);
            showLoadingDialog();
            submitPet();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AVATAR) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> images = data
                        .getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                for (String p : images) {
                    sb.append(p);
                    sb.append("\n");
                }
                DebugLog.log("choose pic path is " + images.get(0));
                // A "from" of 0 in the selector result means the image is used as-is. Any other
                // value, or a missing extra (which defaults to 1), sends it through CropActivity
                // in return-result mode first.
                if (data.getIntExtra("from", REQUEST_AREA) == 0) {
                    avatarPath = images.get(0);
                    Bitmap bitmap = BitmapUtil.decodeFile(images.get(0));
                    avatarImageView.setImageBitmap(bitmap);
                    avatarChanged = true;
                } else {
                    Intent intent = new Intent(EditPetActivity.this, CropActivity.class);
                    intent.putExtra("path", images.get(0));
                    intent.putExtra("is_need_set_result", true);
                    startActivityForResult(intent, REQUEST_CROP);
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                // CropActivity returns the path of the new JPEG it saved in the app image
                // directory.
                avatarPath = data.getStringExtra("path");
                Bitmap bitmap = BitmapUtil.decodeFile(data.getStringExtra("path"));
                avatarImageView.setImageBitmap(bitmap);
                avatarChanged = true;
            }
        } else if (requestCode == REQUEST_BREED) {
            // data is null when the breed screen closes without a result. A result with no id
            // stores 0, which add-mode validation rejects.
            if (data != null) {
                breedNameView.setText(data.getStringExtra("pet_breed_name"));
                pet.setPet_breed_id(data.getIntExtra("pet_breed_id", 0));
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Deletes only avatar files inside the app image directory, such as crops, so the user's
        // original gallery images are never removed.
        if (!TextUtils.isEmpty(avatarPath) && avatarPath.startsWith(BitmapUtil.getImageDirectory())) {
            FileUtils.deleteRecursively(new File(avatarPath));
        }
        super.onDestroy();
        // Pending requests tagged with this screen's TAG are cancelled, so no response arrives
        // after the activity is gone.
        AppController.getInstance().cancelRequests(TAG);
    }

}
