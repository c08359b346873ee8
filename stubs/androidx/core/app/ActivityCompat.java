// Stand-in for androidx.core.app.ActivityCompat: requestPermissions on every Android version (before 6.0 the
// permissions were granted at install, so the result is the current grant state).
package androidx.core.app;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.fragment.app.FragmentActivity;

public class ActivityCompat {

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        final int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = activity.checkPermission(permissions[i], Process.myPid(), Process.myUid());
        }
        // The androidx class checks that the activity implements
        // OnRequestPermissionsResultCallback before calling it back, but this stub casts without
        // that check.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The app's activities are FragmentActivities, which declare this method on every version.
                ((FragmentActivity) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
    }
}
