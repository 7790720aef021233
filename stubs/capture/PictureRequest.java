// Stand-in for the (unserved) camera library's picture request under the name CameraActivity
// uses; it is the library's request type (a.h) that the host callbacks receive.
package capture;

public class PictureRequest extends a.h {
    public PictureRequest(a.j host) {
        super(host);
    }

    public PictureRequest setFlashMode(String mode) {
        flashMode = mode;
        return this;
    }
}
