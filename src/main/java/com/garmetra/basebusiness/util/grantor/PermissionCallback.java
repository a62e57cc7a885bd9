package com.garmetra.basebusiness.util.grantor;

import androidx.annotation.NonNull;

/**
 * Result of PermissionGrantor.requestPermission.
 */
public interface PermissionCallback {

    /**
     * All asked permissions are granted.
     */
    void onGranted(@NonNull String[] grantedPermission);

    /**
     * At least one permission was refused; these are the refused ones.
     */
    void onDenied(@NonNull String[] deniedPermission);
}
