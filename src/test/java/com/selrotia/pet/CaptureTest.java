/*
 * Drives the capture flows end to end: the publish menu of a signed-in MainActivity starts the
 * camera or the picture picker, which hands a file path to CropActivity and then to
 * EditPhotoActivity. The started intents are read back from Robolectric's shadows and started by
 * hand, so each screen's extras are checked at every hop. Cameras are registered with
 * ShadowCamera, and the device gallery is a small content provider that serves JPEG files written
 * under DCIM. `publish` must run before anything that reads `main`, because it sets that field.
 */
package com.selrotia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.selrotia.pet.activity.CameraActivity;
import com.selrotia.pet.activity.CropActivity;
import com.selrotia.pet.activity.EditPhotoActivity;
import com.selrotia.pet.activity.MainActivity;
import com.selrotia.pet.activity.MultiImageSelectorActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Taking a photo, picking pictures and cropping: from the publish menu to the sticker editor. */
@Config(qualifiers = "w360dp-h640dp")
public class CaptureTest extends ApiTestBase {
    /**
     * Set only by `publish`; later the picker's result is delivered to it, because it was the
     * activity that started the picker.
     */
    private MainActivity main;

    @Test
    public void shotFromTheFrontCameraReachesCropAsFile() throws Exception {
        // Registers ids 0 and 1 facing back and front, so switching the preview must open camera
        // 1.
        addCameras();
        CameraActivity camera = start(CameraActivity.class, publish(R.id.menu_iv_camera));
        camera.findViewById(R.id.iv_toggle_preview).performClick();
        idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Reads the activity's private `soundPool` field by name, so renaming that field breaks
        // this test at run time.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(camera, "soundPool"));
        View voice = camera.findViewById(R.id.iv_voice);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // held: the sound repeats each second
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Held for 1500 ms with a repeat every second, the sound plays at 0 ms and 1000 ms, which
        // makes 2. Idling 3 s after the release must add no playback, so the repeat has to stop on
        // ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.voice_duck).size());
        camera.findViewById(R.id.iv_take_photo).performClick();
        idle();
        // One shot adds one thumbnail to the strip.
        assertEquals(1, ((LinearLayout) camera.findViewById(R.id.ll_photo)).getChildCount());
        camera.findViewById(R.id.tv_next_step).performClick();
        Intent crop = shadowOf(camera).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // `size` decodes the handed file, so this passes only if the camera wrote a real picture.
        assertTrue(size(crop.getStringExtra("path"))[0] > 0);
    }

    @Test
    public void pictureFromAFolderGoesToCrop() throws Exception {
        // The folder part of each name becomes a folder in the picker: Dogs holds one picture and
        // Cats holds two.
        String dog = jpeg("Dogs/d1.jpg", 400, 300), cat1 = jpeg("Cats/c1.jpg", 300, 400), cat2 = jpeg("Cats/c2.jpg", 300, 300);
        // "media" is MediaStore's authority, so the picker's gallery query reaches this provider.
        // The paths are set after setup and come back in this order.
        Robolectric.setupContentProvider(Media.class, "media").paths = List.of(dog, cat1, cat2);
        MultiImageSelectorActivity picker = start(MultiImageSelectorActivity.class, publish(R.id.menu_iv_pic));
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        assertEquals(4, grid.getAdapter().getCount()); // the camera tile and every picture
        picker.findViewById(R.id.category_btn).performClick();
        ListView folders = (ListView) picker.findViewById(R.id.folder_list);
        folders.performItemClick(null, 2, 2); // all pictures, Dogs, Cats
        assertEquals("Cats", ((Button) picker.findViewById(R.id.category_btn)).getText().toString());
        // The Cats folder shows its two pictures with no camera tile, where the full list showed 3
        // + 1.
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 in Cats is the second Cats path in provider order, which is cat2.
        grid.performItemClick(null, 1, 1);
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(cat2, crop.getStringExtra("path"));
    }

    @Test
    public void cropHandsTheEditorASquarePicture() throws Exception {
        // as the picker fires it when its starter names a pet (MyPetActivity)
        Intent intent = new Intent().putExtra("path", jpeg("Dogs/d1.jpg", 400, 300)).putExtra("pet_id", "1");
        CropActivity crop = start(CropActivity.class, intent);
        crop.findViewById(R.id.id_ll_next_step).performClick();
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("1", editor.getStringExtra("pet_id"));
        int[] size = size(editor.getStringExtra("path"));
        // A 400×300 input must come out square, with equal width and height greater than 0.
        assertTrue(size[0] > 0 && size[0] == size[1]);
    }

    @Test
    public void pickerCameraTileHandsTheLatestShotBack() throws Exception {
        addCameras();
        // An empty gallery, so position 0 of the grid can only be the camera tile.
        Robolectric.setupContentProvider(Media.class, "media");
        Intent pick = publish(R.id.menu_iv_pic);
        MultiImageSelectorActivity picker = start(MultiImageSelectorActivity.class, pick);
        ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, 0, 0); // the tile shows as the menu asks
        Intent shoot = shadowOf(picker).getNextStartedActivity();
        CameraActivity camera = start(CameraActivity.class, shoot);
        camera.findViewById(R.id.iv_take_photo).performClick();
        idle();
        camera.findViewById(R.id.tv_next_step).performClick(); // no thumbnail chosen: the latest shot
        // Robolectric does not pass results between activities, so the camera's result intent is
        // handed to the picker by hand under the same request intent.
        shadowOf(picker).receiveResult(shoot, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(1, result.getStringArrayListExtra("select_result").size());
        // The picker's result goes to `main`, which started the picker with `pick` inside
        // `publish`.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);
        Intent editor = shadowOf(main).getNextStartedActivity(); // a shot needs no crop
        assertEquals(EditPhotoActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(size(editor.getStringExtra("path"))[0] > 0);
    }

    /** The device's pictures as MediaStore lists them. */
    public static class Media extends ContentProvider {
        /**
         * Replaced per test after the provider is created; an empty list gives an empty cursor.
         */
        List<String> paths = List.of();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and order, and always returns one `_data` column
         * (MediaStore's file path column) with one row per path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes a blank RGB_565 bitmap as a JPEG at quality 90 into the public DCIM directory,
     * creating the folder first, and returns the absolute path.
     */
    private static String jpeg(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Runs every task already due on the main looper; delayed tasks stay queued unless the clock
     * is advanced.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signed in, taps the publish tab and the menu's button; returns the intent the app fires. */
    private Intent publish(int button) {
        // Signs in as user 1 first, because the publish tab belongs to a signed-in MainActivity.
        signIn(1);
        main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_publish).performClick();
        // Lets the tab click's fragment transaction run, so the fragment tagged "menu" has a view
        // to search.
        idle();
        main.getSupportFragmentManager().findFragmentByTag("menu").getView().findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The loop index is both the camera id and its facing, giving back camera 0 and front camera
     * 1.
     */
    private static void addCameras() {
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** The picture file's size as a JPEG reader sees it (fails on a file that is no picture). */
    private static int[] size(String path) throws Exception {
        // ImageIO returns null for data it cannot decode, so the next line then throws a
        // NullPointerException.
        BufferedImage image = ImageIO.read(new File(path));
        return new int[]{image.getWidth(), image.getHeight()};
    }
}
