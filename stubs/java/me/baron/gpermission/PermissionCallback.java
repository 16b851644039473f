package me.baron.gpermission;

/**
 * Stand-in for the GPermission library: the answer to GPermisson.request().
 */
public interface PermissionCallback {
    void onPermissionGranted();

    /** 被拒绝，但还可以再询问 */
    void shouldShowRational(String permisson);

    /** 被拒绝且不再询问 */
    void onPermissonReject(String permisson);
}
