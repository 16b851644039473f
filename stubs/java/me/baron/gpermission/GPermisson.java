package me.baron.gpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Stand-in for the GPermission library (spelled as the library spells it):
 * GPermisson.with(context).permisson(perms).callback(cb).request(). Permissions already held give
 * onPermissionGranted at once; the others are asked for by PermissionActivity.
 */
public class GPermisson {
    private final Context mContext;
    private String[] mPermissions;
    private PermissionCallback mCallback;

    private GPermisson(Context context) {
        mContext = context;
    }

    public static GPermisson with(Context context) {
        return new GPermisson(context);
    }

    public GPermisson permisson(String[] permissions) {
        mPermissions = permissions;
        return this;
    }

    public GPermisson callback(PermissionCallback callback) {
        mCallback = callback;
        return this;
    }

    public void request() {
        ArrayList<String> missing = new ArrayList<String>();
        for (String p : mPermissions) {
            if (mContext.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
                missing.add(p);
        }
        if (missing.isEmpty()) {
            if (mCallback != null)
                mCallback.onPermissionGranted();
            return;
        }
        int key = System.identityHashCode(mCallback);
        PermissionActivity.sCallbacks.put(key, mCallback);
        Intent intent = new Intent(mContext, PermissionActivity.class)
                .putExtra("permissions", missing.toArray(new String[0])).putExtra("key", key);
        if (!(mContext instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
