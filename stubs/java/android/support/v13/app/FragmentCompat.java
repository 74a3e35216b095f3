package android.support.v13.app;

/**
 * Stand-in for support-v13's FragmentCompat (support-v13 is not served here): only the
 * permission-result callback interface that the app's fragments declare.
 */
public class FragmentCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
