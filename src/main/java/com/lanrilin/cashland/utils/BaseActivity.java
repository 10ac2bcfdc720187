/*
 * Base screen that activities extend to share permission handling, a non-cancellable progress
 * dialog, a loading dialog that is closed on stop, and toast and keyboard helpers.
 * checkPermissions may first send the user to the overlay settings screen. It then collects the
 * runtime permissions that are not yet granted and requests them with code 124.
 * onRequestPermissionsResult handles that same code and shows a toast once all four are granted.
 * progressDialog and session are built in onCreate, so they must not be used before it runs.
 */
package com.lanrilin.cashland.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    private PreferenceStore session;
    /**
     * This value is matched by the literal 124 in onRequestPermissionsResult. Changing one without
     * the other sends results to the default branch.
     */
    public int permissionRequestCode = 124;
    /**
     * progressDialog is created in onCreate, but loadingDialog is never assigned in this class. A
     * subclass must set it for dismissLoadingDialog to have any effect.
     */
    public ProgressDialog progressDialog = null;
    public ProgressDialog loadingDialog = null;

    /**
     * check different permission which are required
     *
     * @param act
     */

    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermissions(Activity act) {

        checkOverlayPermission();
        List<String> sPersmissions = new ArrayList<>();
        List<String> permissionNeeded = new ArrayList<>();
        boolean granted = false;
        // Each call appends the permission string to permissionNeeded when the permission is not
        // currently held.
        granted = addIfNotGranted(permissionNeeded, Manifest.permission.ACCESS_NETWORK_STATE);
        if (!granted) {

            sPersmissions.add("Acces Network State");

        }
        granted = addIfNotGranted(permissionNeeded, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!granted) {

            sPersmissions.add("Read external storage");

        }
        granted = addIfNotGranted(permissionNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!granted) {

            sPersmissions.add("write external storage");

        }

        granted = addIfNotGranted(permissionNeeded, Manifest.permission.READ_PHONE_STATE);
        if (!granted) {

            sPersmissions.add("read phone state");

        }


        // The runtime request API exists only from Android M onward, so nothing is requested on
        // older versions. Example: if only READ_PHONE_STATE is missing, a one-element array is
        // requested with code 124.
        if ((permissionNeeded.size() > 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {

            act.requestPermissions(permissionNeeded.toArray(new String[permissionNeeded.size()]), permissionRequestCode);

        }
    }

    /**
     * The string must be non-null, and an empty string shows no toast.
     */
    public void showToast(final String string) {

        if (string.length() > 0) {

            Toast.makeText(BaseActivity.this, string, Toast.LENGTH_SHORT).show();

        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean addIfNotGranted(List<String> permissionsNeeded, String permission) {

        // This only appends to the list passed in, so the same list accumulates across the calls
        // in checkPermissions.
        int permssionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
        if (permssionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission);
        }
        return true;
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The view's window token is used, so the view must be attached to a window for the
            // keyboard to close.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    public void checkOverlayPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The overlay permission cannot be requested through the runtime dialog. Instead, the
            // user is sent to the system settings page for this package.
            if (!Settings.canDrawOverlays(this)) {

                // send user to the device settings

                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));

                // The result comes back through onActivityResult with request code 1234.
                startActivityForResult(myIntent, 1234);

            }

        }


    }

    public void dismissLoadingDialog() {

        // Checking isShowing avoids dismissing a dialog that is absent or already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {

            loadingDialog.dismiss();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A PreferenceStore is created for each activity instance from this context.
        session = new PreferenceStore(this);

        progressDialog = new ProgressDialog(this);
        // The dialog is not cancellable, so back press and outside touches cannot close it, and
        // code must dismiss it.
        progressDialog.setCancelable(false);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 124: {

                // Every expected permission starts as granted, then the system's results overwrite
                // their entries, so a permission left out of this request counts as granted.
                // Example: request only READ_PHONE_STATE, the user allows it, and the check below
                // passes for all four.
                Map<String, Integer> perms = new HashMap<String, Integer>();

                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                // permissions and grantResults are parallel arrays, and index i of one belongs to
                // index i of the other.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "All Permission is Granted", Toast.LENGTH_SHORT).show();
                }

            }

            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the loading dialog on stop keeps it from staying attached to a window that is
        // going away.
        dismissLoadingDialog();
    }

}
