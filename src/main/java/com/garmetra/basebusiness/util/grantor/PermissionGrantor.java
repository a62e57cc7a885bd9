/*
 * Checks a set of runtime permissions and, if any is missing, adds a GrantFragment with no UI to
 * the activity so the system request and its answer go through that fragment. When nothing is
 * missing the callback hears onGranted at once. Otherwise the fragment asks in onCreate, checks
 * every permission again when the answer arrives, reports either all granted or the refused
 * subset, and removes itself.
 */
package com.garmetra.basebusiness.util.grantor;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the answer to a callback, without the activity having
 * to forward onRequestPermissionsResult: a headless fragment receives it.
 */
public class PermissionGrantor {

    private static final String FRAGMENT_TAG = "PermissionGrantor";
    private static final int REQUEST_CODE = 0x4752;

    public static void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        // When every permission is already held, no fragment is added and onGranted runs
        // synchronously on the caller's thread.
        if (denied(activity, permissions).length == 0) {
            callback.onGranted(permissions);
            return;
        }
        GrantFragment fragment = new GrantFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        // The fragment's fields are set before the commit, so they are in place when onCreate
        // runs; commitAllowingStateLoss lets the request go ahead even after the activity has
        // saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static String[] denied(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    public static class GrantFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Re-created by the system after the caller went away: nobody to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // grantResults is not read; the permissions are checked again, so the refused list
            // reflects the current state whatever order the answers came in.
            String[] refused = denied(getActivity(), permissions);
            if (refused.length == 0) {
                callback.onGranted(permissions);
            } else {
                callback.onDenied(refused);
            }
            // Removing itself after reporting means each request reports once and leaves no
            // fragment behind.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
