// Stand-in for the (unserved) camera library behind CustomCameraFragment, under the names the
// app's files use: the camera fragment over android.hardware.Camera. Its view is the preview; the
// camera (back or front, as the host says) is open and previewing between onResume and onPause.
// A shot's JPEG bytes go to the host (a.j), which saves them as a file; a device that hands back no
// picture data (an emulated one) gives a plain grey frame of the picture size instead.
package a;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

public class a_2 extends Fragment {
    private j host;
    private SurfaceView preview;
    private Camera camera;
    private boolean inPreview;
    private boolean autoFocusing;

    // sets the camera host
    public void a(j host) {
        this.host = host;
    }

    public j getCameraHost() {
        return host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new SurfaceView(getActivity());
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        int facing = host.q() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int count = Camera.getNumberOfCameras();
        int id = count > 0 ? 0 : -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            host.a(b_2.a_2.NO_CAMERAS_REPORTED);
            return;
        }
        try {
            camera = Camera.open(id);
            camera.setParameters(host.a(camera.getParameters()));
            camera.setPreviewDisplay(preview.getHolder());
            startPreview();
        } catch (Exception e) {
            release();
            host.a(b_2.a_2.UNKNOWN);
        }
    }

    @Override
    public void onPause() {
        release();
        super.onPause();
    }

    private void release() {
        if (camera != null) {
            if (inPreview) {
                stopPreview();
            }
            camera.release();
            camera = null;
        }
        autoFocusing = false;
    }

    private void startPreview() {
        camera.startPreview();
        inPreview = true;
        host.a();
    }

    private void stopPreview() {
        inPreview = false;
        host.b();
        camera.stopPreview();
    }

    // cancels an auto-focus in progress
    public void g() {
        if (camera != null && autoFocusing) {
            camera.cancelAutoFocus();
        }
        autoFocusing = false;
    }

    public void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public void autoFocus() {
        if (inPreview && !autoFocusing) {
            autoFocusing = true;
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera focused) {
                    autoFocusing = false;
                    host.onAutoFocus(success, focused);
                }
            });
        }
    }

    public boolean isBusy() {
        return !inPreview || autoFocusing;
    }

    public void takePicture(final h request) {
        if (!inPreview) {
            throw new IllegalStateException("Preview mode must have started before you can take a picture");
        }
        if (autoFocusing) {
            throw new IllegalStateException("Camera cannot take a picture while auto-focusing");
        }
        final Camera.Parameters previewParameters = camera.getParameters();
        final Camera.Parameters pictureParameters = camera.getParameters();
        if (request.flashMode != null) {
            pictureParameters.setFlashMode(request.flashMode);
        }
        camera.setParameters(pictureParameters);
        inPreview = false;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera shot) {
                if (camera == shot) {
                    shot.setParameters(previewParameters);
                    startPreview();
                }
                if (data != null && data.length == 0) {
                    data = plainFrame(pictureParameters.getPictureSize());
                }
                if (data != null) {
                    request.host.a(request, data);
                }
            }
        });
    }

    private static byte[] plainFrame(Camera.Size size) {
        Bitmap frame = Bitmap.createBitmap(size == null ? 640 : size.width, size == null ? 480 : size.height, Bitmap.Config.RGB_565);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
