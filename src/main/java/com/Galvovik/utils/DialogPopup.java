/*
 * Builds and shows a modal, dimmed alert dialog with a title, a message and an OK button that
 * dismisses it; when the extra tag equals "Location", OK first opens the system location settings.
 * Any exception during setup is caught and printed, so a popup that fails to build is skipped.
 */
package com.Galvovik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.Galvovik.R;

public class DialogPopup {
    /**
     * Overwritten on every call; each OK handler dismisses the dialog it was shown with.
     */
    Dialog dialog;
    /**
     * The title and message fill the layout's title and text views; customMessage selects the OK
     * action and is compared case-insensitively.
     */
    public void alertPopup(final Activity activity, String title, String message, final String customMessage) {
        try {

            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            final Dialog shown = dialog;
            dialog.setContentView(R.layout.dialog_alert);
            // Non-cancelable, so the back key and outside taps do not close it; only the OK button
            // does.
            dialog.setCancelable(false);
            // The 0.6 dim amount takes effect only together with the FLAG_DIM_BEHIND flag added on
            // the next line.
            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            TextView tvtext = (TextView) dialog.findViewById(R.id.text);
            TextView tvOkay = (TextView) dialog.findViewById(R.id.tvThanks);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
            tvTitle.setText(title);
            tvOkay.setText("OK");
            tvtext.setText(message);
            tvOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For location alerts, send the user to the system location settings
                    if(customMessage.equalsIgnoreCase("Location")) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(intent);
                    }
                    shown.dismiss();
                }
            });
            dialog.show();
        } catch(Exception e1){
            e1.printStackTrace();
        }

    }
}
