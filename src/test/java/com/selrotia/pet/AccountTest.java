/*
 * Drives whole account flows through real screens against the test API server and checks both the
 * server's store and the app's preferences. The first test registers a new phone number: location
 * comes from system properties, the user picks a gender and a cropped avatar, and confirming lands
 * on MainActivity. The second signs in a seeded user and walks the settings screen through
 * feedback, profile editing and sign-out.
 */
package com.selrotia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import apiserver.Store;
import com.selrotia.pet.activity.CropActivity;
import com.selrotia.pet.activity.FeedbackActivity;
import com.selrotia.pet.activity.LoginActivity;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.activity.SettingActivity;
import com.selrotia.pet.util.AppUtil;
import com.selrotia.pet.util.PrefsUtil;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Signing in and registering, settings and feedback. */
@Config(qualifiers = "w360dp-h640dp")
public class AccountTest extends ApiTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signedOutMeTabLeadsToSignInAndANewUserRegistersOntoMainActivity() throws Exception {
        // Key and value pairs set as pet.location.* properties before MainActivity starts; the
        // city here is what the store must hold for the new user.
        String[] fix = {"lat", "30.25", "lng", "120.16", "province", "浙江", "city", "杭州", "district", "西湖区", "street", "文三路", "street_number", "1号", "address", "浙江杭州文三路1号"};
        for (int i = 0; i < fix.length; i += 2) System.setProperty("pet.location." + fix[i], fix[i + 1]);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_my).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button started LoginActivity, and that intent sets up the sign-in
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_tel)).setText("13900000009");
        login.findViewById(R.id.btn_login).performClick();
        // The sign-in reply arrives asynchronously, so the test polls until the session flag is
        // set.
        waitFor(() -> AppUtil.isLoggedIn(app));
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.sex_male).performClick();
        login.findViewById(R.id.iv_avatar).performClick(); // pick a picture, then crop it
        // The avatar click started a picker; answering it with a gallery shot makes the screen
        // start CropActivity.
        File picture = pickPicture(login, 1);
        Intent crop = shadowOf(login).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(login).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
        login.findViewById(R.id.btn_complete).performClick();
        // The record the server created for the new number; the same record object is polled
        // below.
        Store.Rec user = store().first("users", "phone", "13900000009");
        // Done when the server holds a nickname and the screen shows its recommended list.
        waitFor(() -> !user.str("nick").isEmpty() && login.findViewById(R.id.rec_list) != null);
        // sex_male was clicked, which is stored as gender 1.
        assertEquals(1, user.num("gender"));
        assertEquals("杭州", user.str("city"));
        // The uploaded avatar is kept by the server, so its address starts with Store.FILES.
        assertTrue(user.str("avatar").startsWith(Store.FILES));
        assertEquals(user.str("nick"), PrefsUtil.getString(app, "user_name"));
        RecyclerView recommended = (RecyclerView) login.findViewById(R.id.rec_list);
        waitFor(() -> recommended.getAdapter().getItemCount() == 4 + 1); // the four seeded users and the footer
        // Confirming leaves sign-in for MainActivity and finishes the screen.
        login.findViewById(R.id.tv_confirm).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The session in preferences now matches the new record's id and token.
        assertEquals(String.valueOf(user.id()), PrefsUtil.getString(app, "user_id"));
        assertEquals(user.str("token"), PrefsUtil.getString(app, "token"));
        // Properties are JVM-wide, so they are cleared for the tests that follow.
        for (int i = 0; i < fix.length; i += 2) System.clearProperty("pet.location." + fix[i]);
    }

    @Test
    public void feedbackIsStoredAnEmptyOneRefusedTheProfileEditedAndSignOutEndsTheSession() throws Exception {
        // Seeded user 1 is signed in by writing the session straight into preferences.
        signIn(1);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // Submitting an empty text is refused with a toast.
        feedback.findViewById(R.id.submit_btn).performClick();
        assertEquals("请填写内容后提交", toast());
        ((EditText) feedback.findViewById(R.id.feedback_txt)).setText("希望能加宠物生日提醒");
        feedback.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> feedback.isFinishing());
        // Exactly one feedback record, so the empty submit above stored none.
        assertEquals(1, store().count("feedbacks"));
        assertEquals("希望能加宠物生日提醒", store().first("feedbacks", "user_id", 1).str("content"));
        setting.findViewById(R.id.tv_edit_info).performClick(); // the profile's edit mode
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) setting.findViewById(R.id.edit_name)).setText("豆豆妈妈");
        setting.findViewById(R.id.btn_complete).performClick();
        // Polled because the save goes through the server; both preferences and the store must end
        // up with the new name.
        waitFor(() -> PrefsUtil.getString(app, "user_name").equals("豆豆妈妈"));
        assertEquals("豆豆妈妈", store().get("users", 1).str("nick"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(setting.findViewById(R.id.edit_name)); // back on the settings once saved
        setting.findViewById(R.id.tv_logout).performClick();
        // Sign-out needs no wait: the flag and token are already cleared and MainActivity has been
        // started.
        assertFalse(AppUtil.isLoggedIn(app));
        assertEquals("", PrefsUtil.getString(app, "token"));
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
