/*
 * Tests for the notices on the messages tab and for the push broadcasts sent through the JPush
 * interface to the application. Each push test sends broadcasts, advances the main looper and then
 * reads the NotificationManager shadow or the started intents. A notification only appears once
 * push has been switched on with the cb_push_msg box in SettingActivity. The tests click that box
 * before they expect a notification.
 */
package com.selrotia.pet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.activity.PetDetailActivity;
import com.selrotia.pet.activity.SettingActivity;
import com.selrotia.pet.fragment.MessageFragment;
import com.selrotia.pet.util.PrefsUtil;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Notifications (messages tab) and push (MyReceiver). */
@Config(qualifiers = "w360dp-h640dp")
public class MessagesTest extends ApiTestBase {
    @Test
    public void messagesTabListsNoticesAndOpeningOneMarksItRead() throws Exception {
        signIn(1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) MessageFragment.initRefreshLayout().getView().findViewById(R.id.rec_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10 + 1); // page 1 of 11 notices and the footer (page 2 may follow)
        // The list is measured and laid out by hand at 720 by 1280 so that its first rows are
        // bound before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View first = list.getChildAt(0); // notice 11: a like of post 16, unread
        assertEquals("喜欢了你的照片", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        first.findViewById(R.id.ll_notice_container).performClick();
        // Opening a notice must mark it read on the server, which sets isr to 1.
        waitFor(() -> store().get("notices", 11).num("isr") == 1);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PetDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(16, next.getIntExtra("id", 0));
    }

    /** Two pushed posts give two notices, each opening its own post. */
    @Test
    public void twoPushedPostsEachOpenTheirOwn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Switches push on, since otherwise no notification is shown.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.cb_push_msg).performClick();
        for (int id : new int[] {16, 15}) {
            // Both pushes have jump type 4 and differ only in the album id and title, so a shared
            // intent would show up as a wrong id.
            app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_TITLE, "照片" + id).putExtra(JPushInterface.EXTRA_MESSAGE, "新照片")
                    .putExtra(JPushInterface.EXTRA_EXTRA, "{\"push_type\":1,\"push_jump_type\":4,\"pet_album_id\":" + id + "}"));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, shadowOf(nm).size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Each notification's title must name the id its own content intent carries. For
            // example, the title for post 16 must go with an intent whose id is 16.
            assertEquals("照片" + shadowOf(n.contentIntent).getSavedIntent().getIntExtra("id", 0), shadowOf(n).getContentTitle().toString());
        }
    }

    @Test
    public void registrationReachesTheUserAndAnOpenedNotificationOpensThePost() throws Exception {
        signIn(1);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-7"));
        // The registration id must reach both the user's record on the server and the "j_user_id"
        // preference.
        waitFor(() -> store().get("users", 1).str("jpush_token").equals("reg-7"));
        assertEquals("reg-7", PrefsUtil.getString(app, "j_user_id"));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"push_jump_type\":4,\"pet_album_id\":16}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PetDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(16, next.getIntExtra("id", 0));
    }

    @Test
    public void customMessagesNotifyOnlyWhenPushIsSwitchedOnAndABurstIsSummedUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pushes below arrive while the main screen is marked as not in the foreground.
        MainActivity.isInForeground = false;
        push(app, 2, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first push comes before push is switched on and must not show a notification.
        assertEquals(0, shadowOf(nm).size());
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.cb_push_msg).performClick();
        push(app, 2, 5);
        push(app, 2, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, shadowOf(nm).size());
        // The two pushes, with notice types 5 and 4, must be merged into one notification whose
        // text counts one of each.
        assertEquals("1个评论,1个喜欢", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    }

    /**
     * Sends a custom message with no title. Its extra is JSON carrying push_type and notice_type.
     */
    private void push(Application app, int type, int noticeType) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "新消息")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"push_type\":" + type + ",\"notice_type\":" + noticeType + "}"));
    }
}
