// Stand-in for the (unserved) camera library behind CustomCameraFragment, under the names the
// app's files use: one picture request (the host that saves it, the flash mode for the shot).
package a;

public class h {
    final j host;
    protected String flashMode;

    public h(j host) {
        this.host = host;
    }
}
