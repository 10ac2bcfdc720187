/*
 * Static helpers for a one-button confirmation dialog and a phone-number check. showConfirmDialog
 * inflates the dialog_confirm layout, fills in its title and message, and keeps the dialog and its
 * views in static fields. Each call therefore replaces the references from the previous call. The
 * OK listener dismisses whatever dialog confirmDialog holds at click time.
 */
package com.lanrilin.cashland.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanrilin.cashland.R;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DialogUtils {

    public static Dialog confirmDialog;
    public static Button confirmButton;
    public static View dialogView;
    public static LayoutInflater inflater;
    public static TextView messageText;
    public static TextView titleText;
    public static byte[] pngData;
    public static float dimAmount = 1.0f;
    private static final String
            EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    public static void showConfirmDialog(Activity activity, String msg, String title) {
        confirmDialog = new Dialog(activity);
        // The window feature must be requested before content is set, so this comes before
        // setContentView below.
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        inflater = LayoutInflater.from(activity);

        // A null root inflates the layout detached, and setContentView attaches it further down.
        dialogView = inflater.inflate(R.layout.dialog_confirm, null);

        messageText = (TextView) dialogView.findViewById(R.id.success_txt);
        titleText = (TextView) dialogView.findViewById(R.id.txt_title);
        titleText.setText(title);
        messageText.setText(msg);
        confirmButton = (Button) dialogView.findViewById(R.id.btn_ok);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {
                    // Exceptions from dismiss are caught and ignored, so a failed dismiss does not
                    // crash the app.
                    confirmDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });

        confirmDialog.setContentView(dialogView);
        confirmDialog.show();
    }

    /**
     * Null or empty input returns false before any matching. Otherwise the whole sequence must
     * match Android's general phone pattern of digits, spaces, dashes, parentheses and a leading
     * plus.
     */
    public static final boolean isPhoneNumber(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches();
        }
    }

}
