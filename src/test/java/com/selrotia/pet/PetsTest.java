/*
 * Drives the pet screens end to end: each test signs in, builds each activity from the intent the
 * previous screen started, clicks through it and waits for the API replacement's replies, then
 * checks both the views and the records in store(). The private start helper turns a screen's last
 * started intent into a running activity after checking its class. passResult then pops that same
 * intent and replays the finished screen's result into its starter, so screens must be advanced
 * and closed in the order the app starts them. A store record read before an edit is checked again
 * after it, relying on the store updating that record in place.
 */
package com.selrotia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import apiserver.Store.Rec;
import com.selrotia.pet.activity.ChooseBreedActivity;
import com.selrotia.pet.activity.ChooseBreedSecActivity;
import com.selrotia.pet.activity.EditPetActivity;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.activity.MyPetActivity;
import com.selrotia.pet.activity.UserInfoActivity;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Adding and editing a pet and a pet's page, through the screens against the API replacement. */
@Config(qualifiers = "w360dp-h640dp")
public class PetsTest extends ApiTestBase {
    @Test
    public void petAddedWithChosenBreedThenEdited() throws Exception {
        // User 1 is the owner whose pet tab holds a header and two pets, which the positions
        // tapped below count on.
        signIn(1);
        Activity profile = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("user_id", "1")).setup().get();
        // The header turning visible marks the profile reply as arrived; paging tabs before that
        // would find an unfilled pager.
        waitFor(() -> profile.findViewById(R.id.header).getVisibility() == View.VISIBLE);
        ViewPager tabs = (ViewPager) profile.findViewById(R.id.pager);
        tabs.setCurrentItem(1);
        // Draining the main looper lays out the newly selected tab so its list and rows exist when
        // read next.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt(1) expects the pager to keep page 0 attached, so the pets page is its second
        // child view.
        RecyclerView pets = (RecyclerView) tabs.getChildAt(1).findViewById(R.id.rec_list);
        tap(pets, pets.getLayoutManager().findViewByPosition(3)); // after the header and two pets: the "add" tile
        EditPetActivity add = start(profile, EditPetActivity.class);
        add.findViewById(R.id.iv_avatar).performClick();
        // The returned file is the camera shot, kept to prove below that saving the pet leaves it
        // on disk.
        File shot = pickPicture(add, 0);
        ((TextView) add.findViewById(R.id.edit_name)).setText("小白");
        add.findViewById(R.id.ll_breed).performClick();
        ChooseBreedActivity kinds = start(add, ChooseBreedActivity.class);
        ListView kindList = (ListView) kinds.findViewById(R.id.breedlist);
        // Two top-level kinds come from the replacement; waiting for the count keeps the click
        // from landing on an empty adapter.
        waitFor(() -> kindList.getCount() == 2);
        shadowOf(kindList).performItemClick(0); // dogs
        ChooseBreedSecActivity breeds = start(kinds, ChooseBreedSecActivity.class);
        ListView breedList = (ListView) breeds.findViewById(R.id.breedlist);
        shadowOf(breedList).performItemClick(1); // A-Z: 阿拉斯加, 比熊, ...
        // Results are replayed innermost first, as the real back stack unwinds: the breed screen
        // answers the kind screen, then the kind screen answers the editor.
        passResult(breeds, kinds);
        passResult(kinds, add);
        assertEquals("比熊", ((TextView) add.findViewById(R.id.breed_name)).getText().toString());
        add.findViewById(R.id.btn_complete).performClick();
        waitFor(() -> add.isFinishing());
        // Destroying the editor runs its teardown before the file check, so the check covers
        // anything teardown does to the shot.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(add);
        assertTrue(shot.exists()); // the picture was taken as is: it stays on the phone
        Rec pet = store().first("pets", "user_id", 1);
        // The avatar must come back as an http URL, meaning the shot was uploaded rather than
        // stored as a local path.
        assertEquals(List.of("小白", 12L, true), List.of(pet.get("nick"), pet.get("pet_breed_id"), pet.str("avatar").startsWith("http")));
        assertEquals(14, pets.getAdapter().getItemCount()); // PetAddEvent put the pet before the others

        // Position 1 is the first row after the header, which after the add is the new pet.
        tap(pets, pets.getLayoutManager().findViewByPosition(1));
        MyPetActivity page = start(profile, MyPetActivity.class);
        waitFor(() -> "小白".contentEquals(((TextView) page.findViewById(R.id.title)).getText()));
        page.findViewById(R.id.iv_edit).performClick();
        EditPetActivity edit = start(page, EditPetActivity.class);
        waitFor(() -> "小白".contentEquals(((TextView) edit.findViewById(R.id.edit_name)).getText()));
        ((TextView) edit.findViewById(R.id.edit_name)).setText("大白");
        edit.findViewById(R.id.ll_age).performClick();
        // The age row opens a date picker; updateDate takes a zero-based month, so (2015, 0, 2) is
        // 2 January and is expected back as "2015-1-2", unpadded.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2015, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the picker's callback to the editor before the save reads the chosen
        // date.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.btn_complete).performClick();
        // Waits for both the editor to close and the page title to refresh, so the record
        // assertions run after the save reply.
        waitFor(() -> edit.isFinishing() && "大白".contentEquals(((TextView) page.findViewById(R.id.title)).getText()));
        // The breed id is unchanged at 12 because the edit touched only the name and age.
        assertEquals(List.of("大白", "2015-1-2", 12L), List.of(pet.get("nick"), pet.get("birth_date"), pet.get("pet_breed_id")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_pet_info).getVisibility()); // a dog the user added is no default pet: its header stays
    }

    @Test
    public void petPagePagesInPhotosAndDeletesThePet() throws Exception {
        signIn(1);
        for (int i = 0; i < 10; i++) store().add("posts", "user_id", 1, "pet_id", 1, "picture", "http://img.example/files/p2.png");
        MyPetActivity page = Robolectric.buildActivity(MyPetActivity.class, new Intent().putExtra("id", "1")).setup().get();
        RecyclerView photos = (RecyclerView) page.findViewById(R.id.rec_list);
        waitFor(() -> photos.getChildCount() >= 12);
        photos.scrollBy(0, 3000);
        waitFor(() -> photos.getChildCount() == 14);
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("/v1/usercenterpet")).count());
        store().get("pets", 1).put("nick", "豆豆二世");
        page.findViewById(R.id.tv_add_album).performClick();
        pickPicture(page, 0); // a camera shot goes straight to the editor, for this pet, and the page reloads
        assertEquals("1", shadowOf(page).getNextStartedActivity().getStringExtra("pet_id"));
        waitFor(() -> "豆豆二世".contentEquals(((TextView) page.findViewById(R.id.title)).getText()) && photos.getAdapter().getItemCount() == 14); // no page shown twice
        page.findViewById(R.id.iv_topright).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        waitFor(() -> page.isFinishing());
        assertNull(store().get("pets", 1));
    }

    @Test
    public void petPageFromMeTabShowsItsNameAndClosesOnBack() throws Exception {
        signIn(1);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager tabs = (ViewPager) main.findViewById(R.id.pager);
        waitFor(() -> tabs.getChildCount() > 1);
        tabs.setCurrentItem(1); // 我的宠物
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pets = (RecyclerView) tabs.getChildAt(1).findViewById(R.id.rec_list);
        waitFor(() -> pets.getLayoutManager().findViewByPosition(1) != null);
        tap(pets, pets.getLayoutManager().findViewByPosition(1));
        MyPetActivity page = start(main, MyPetActivity.class);
        TextView title = (TextView) page.findViewById(R.id.title);
        String nick = store().get("pets", Long.parseLong(page.getIntent().getStringExtra("id"))).str("nick");
        waitFor(() -> title.isShown() && nick.contentEquals(title.getText()));
        View back = page.findViewById(R.id.iv_topback);
        assertTrue(back.isShown());
        back.performClick();
        assertTrue(page.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the finished screen's result to the one that started it. */
    private static void passResult(Activity done, Activity starter) {
        // The starter's pending intent, the finished screen's result code and its result intent
        // are what a real result delivery carries.
        shadowOf(starter).receiveResult(shadowOf(starter).getNextStartedActivity(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
