// Stand-in for the (unserved) camera library behind CustomCameraFragment, under the names the
// app's files use: its camera host type, of which only the failure reasons are used here.
package a;

public class b_2 {
    public enum a_2 { NO_CAMERAS_REPORTED, UNKNOWN }
}
