/*
 * Stand-in for the TedPermission library's 2.x API (not served; see README): the listener that
 * TedPermission.check() answers.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
