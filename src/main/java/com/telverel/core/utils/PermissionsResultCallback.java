package com.telverel.core.utils;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

/**
 * The permission launchers' result callback: hands the granted/denied map to its PermissionRequester.
 */
public final class PermissionsResultCallback
        implements ActivityResultCallback {

    /**
     * kind is kept for the callers; onActivityResult does not read it.
     */
    public final int kind;
    public final Object payload;

    public PermissionsResultCallback(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onActivityResult(Object argument) {
        // Ignores kind. The payload must be a PermissionRequester and the argument a Map.
        PermissionRequester.dispatchResults((PermissionRequester) payload, (Map) argument);
    }
}
