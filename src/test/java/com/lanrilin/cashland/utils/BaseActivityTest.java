/*
 * Exercises BaseActivity.checkPermissions and its permission callback, starting with
 * READ_PHONE_STATE already granted. A single check must open two screens for result: the system
 * overlay settings page with request code 1234, and the permission request with code 124 for the
 * three permissions still missing. The callback must toast only when every result is granted. Once
 * overlays are allowed and all permissions are granted, a further check opens nothing.
 */
package com.lanrilin.cashland.utils;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** BaseActivity asks for the permissions not granted, opens the overlay screen, and reports all granted. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void requestsMissingPermissionsAndOverlayScreen() {
        // Because READ_PHONE_STATE is granted beforehand, it must be absent from the requested
        // list checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.checkPermissions(activity);
        assertEquals(124, shadow.getNextStartedActivityForResult().requestCode); // the request, started last
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), overlay.intent.getDataString());
        assertEquals(1234, overlay.requestCode);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        // The list is compared in order, so reordering the permissions that BaseActivity requests
        // fails this check.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        // A single denial among the three results must produce no toast at all.
        activity.onRequestPermissionsResult(124, request.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        // The same request code with all three results granted yields the success toast.
        activity.onRequestPermissionsResult(124, request.requestedPermissions, new int[]{PERMISSION_GRANTED,
                PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("All Permission is Granted", ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(true); // overlays allowed and all granted: nothing opens
        // Exactly the permissions that were just requested are granted, which leaves
        // checkPermissions nothing to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.checkPermissions(activity);
        assertNull(shadow.getNextStartedActivityForResult());
    }
}
