// Stand-in for the (unserved) camera library behind CustomCameraFragment, under the names the
// app's files use: the simple camera host (which camera, parameters, callbacks, and saving a
// shot's JPEG bytes as a file in the public DCIM folder), with its builder a_2.
package a;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class j implements Camera.AutoFocusCallback {
    private final Context context;
    private boolean scanSavedImage;

    public j(Context context) {
        this.context = context;
    }

    // whether the front camera is used
    public boolean q() {
        return false;
    }

    // whether a saved photo is handed to the media scanner
    public boolean f() {
        return scanSavedImage;
    }

    // preview started: auto-focus available
    public void a() {
    }

    // preview stopped: auto-focus unavailable
    public void b() {
    }

    public void a(b_2.a_2 reason) {
        Log.e("CameraHost", "Camera access failed: " + reason);
    }

    public Camera.Parameters a(Camera.Parameters parameters) {
        return parameters;
    }

    // saves a shot delivered as a Bitmap; the library delivers JPEG bytes only
    public String a(h request, Bitmap bitmap) {
        return null;
    }

    // saves a shot's JPEG bytes and returns the file's path (null when it cannot be written)
    public String a(h request, byte[] data) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File photo = new File(dir, "Photo_" + System.currentTimeMillis() + ".jpg");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(data);
        } catch (IOException e) {
            Log.e("CameraHost", "Exception saving photo", e);
            return null;
        }
        if (f()) {
            MediaScannerConnection.scanFile(context, new String[]{photo.getPath()}, new String[]{"image/jpeg"}, null);
        }
        return photo.getPath();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    public static class a_2 {
        private final j host;

        public a_2(j host) {
            this.host = host;
        }

        // scan saved images
        public a_2 d(boolean scan) {
            host.scanSavedImage = scan;
            return this;
        }

        public j a() {
            return host;
        }
    }
}
