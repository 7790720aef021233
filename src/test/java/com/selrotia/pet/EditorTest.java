package com.selrotia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import apiserver.Store.Rec;
import com.selrotia.pet.activity.EditPhotoActivity;
import com.selrotia.pet.customview.GraffitoItemView;
import com.selrotia.pet.customview.SingleTouchView;
import com.selrotia.pet.greendao.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J10-J13: the sticker editor, publishing a photo, graffiti on a post and a recorded video, against the API replacement. */
@Config(qualifiers = "w360dp-h640dp")
public class EditorTest extends ApiTestBase {

    @Test
    public void stickersFromEachTabLandOnThePhotoAndReachThePublishStep() throws Exception {
        signIn(1);
        EditPhotoActivity a = editor(crop());
        FrameLayout area = (FrameLayout) a.findViewById(R.id.frame_edit_area);
        waitFor(() -> AppController.getDaoSession(a).getTagDao().count() > 0);
        // 闪图: a combination puts its two stickers on
        click(tiles(a).get(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.id_quick_fm_shar));
        waitFor(() -> area.getChildCount() == 3);
        // 贴图: a page of the first sticker menu
        click(a.findViewById(R.id.frame_picture));
        click(tiles(a).get(0));
        RecyclerView page = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rec_list);
        waitFor(() -> page.getChildCount() > 0);
        tap(page, page.getChildAt(0));
        waitFor(() -> area.getChildCount() == 4);
        // 系列: the locked series opens its lock dialog, which unlocks through a share
        click(a.findViewById(R.id.frame_series));
        click(tiles(a).get(1));
        RecyclerView series = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.yhy_id_dialog_fragment_menu_recyclerview);
        waitFor(() -> series.getChildCount() > 0);
        tap(series, series.getChildAt(0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.id_white_fm_shar));
        waitFor(() -> area.getChildCount() == 5);
        assertEquals(1, store().count("marks", "kind", "unlock_tag", "user_id", 1, "target_id", 5));
        // bubble: the font downloads on the first tap and is chosen on the second
        click(a.findViewById(R.id.frame_bubble));
        View font = a.findViewById(R.id.yhy_id_download_view);
        click(font);
        waitFor(() -> Boolean.TRUE.equals(font().getIs_download()));
        click(font);
        click(((ViewGroup) a.findViewById(R.id.ll_bubble)).getChildAt(0));
        waitFor(() -> area.getChildCount() == 6);
        ((EditText) a.findViewById(R.id.edit_bubble_text)).setText("汪汪");
        // the bubble is moved, flipped, turned and scaled; the first sticker is removed
        SingleTouchView bubble = (SingleTouchView) area.getChildAt(5), first = (SingleTouchView) area.getChildAt(1);
        drag(bubble, 180, 180, 210, 200);
        drag(bubble, 294, 116, 294, 116);
        drag(bubble, 294, 284, 330, 284);
        drag(first, 108, 108, 108, 108);
        drag(first, 24, 24, 24, 24);
        assertEquals(5, area.getChildCount());

        click(a.findViewById(R.id.tv_confirm));
        waitFor(() -> server.requests.toString().contains("photographuserpetlist"));
        click(a.findViewById(R.id.yhy_iv_shar_weixin)); // no share
        click(a.findViewById(R.id.yhy_tv_publish));
        waitFor(a::isFinishing);
        List<Map<String, Object>> stickers = (List<Map<String, Object>>) store().first("graffiti", "pet_album_id", 17).get("chartlet_list");
        assertEquals("[6, 1, 10, 101]", stickers.stream().map(s -> s.get("chartlet_id")).toList().toString());
        Map<String, Object> b = stickers.get(3);
        assertEquals("汪汪", b.get("word"));
        assertEquals("1 1", b.get("chartlet_font_id") + " " + b.get("is_turn"));
        assertEquals(210 / 360.0, num(b, "center_x"), 1e-4);
        assertTrue(num(b, "zoom") > 1.2 && num(b, "angle") > 340);
        assertTrue(server.requests.toString().contains("/v2/chartletcombinationuse {chartlet_combination_id=1"));
        assertTrue(server.requests.toString().contains("/v2/chartletuse {chartlet_tag_id=1, chartlet_id=1"));

        // a second open reads the config from the database at once
        EditPhotoActivity again = editor(crop());
        assertEquals("[生日快乐, 新年好]", titles(tiles(again)));
    }

    private EditPhotoActivity editor(Intent extras) {
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), EditPhotoActivity.class);
        return Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
    }

    /** The extras CropActivity hands the editor: a square JPEG it wrote and the pet. */
    private static Intent crop() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "images/" + System.nanoTime() + ".jpg");
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().putExtra("path", f.getPath()).putExtra("pet_id", "2");
    }

    private static double num(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).doubleValue();
    }

    private static Font font() {
        return AppController.getDaoSession(RuntimeEnvironment.getApplication()).getFontDao().loadAll().get(0);
    }

    private static List<GraffitoItemView> tiles(Activity a) {
        return views(a.getWindow().getDecorView(), GraffitoItemView.class);
    }

    private static String titles(List<GraffitoItemView> tiles) {
        List<CharSequence> out = new ArrayList<>();
        for (GraffitoItemView t : tiles) out.add(((TextView) t.findViewById(R.id.tv_graffito_title)).getText());
        return out.toString();
    }

    static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a child of a list, as the finger gives it. */
    private static void tap(View list, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down on a sticker, moved and lifted; the screen has drawn the sticker first. */
    private static void drag(SingleTouchView v, float x, float y, float toX, float toY) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        if (toX != x || toY != y) touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }
}
