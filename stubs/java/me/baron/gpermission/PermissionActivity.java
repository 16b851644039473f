package me.baron.gpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Stand-in for the GPermission library: its translucent activity (manifest theme
 * R.style.Translucent) that asks the framework for the permissions, hands the answer to the
 * PermissionCallback and finishes.
 */
public class PermissionActivity extends Activity {
    static final HashMap<Integer, PermissionCallback> sCallbacks = new HashMap<Integer, PermissionCallback>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
        PermissionCallback callback = sCallbacks.remove(getIntent().getIntExtra("key", 0));
        if (callback == null)
            return;
        for (String p : getIntent().getStringArrayExtra("permissions")) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(p))
                    callback.shouldShowRational(p);
                else
                    callback.onPermissonReject(p);
                return;
            }
        }
        callback.onPermissionGranted();
    }
}
