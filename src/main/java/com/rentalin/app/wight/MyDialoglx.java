package com.rentalin.app.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rentalin.app.R;

/**
 * Simple message dialogs. Each factory returns the dialog unshown; the caller shows it. A button
 * first closes the dialog, then passes its click (button id btn_yes or btn_no) to the listener,
 * if one is given.
 */
public class MyDialoglx {

    /**
     * Title, message and one OK button.
     */
    public static Dialog showWarningDialog(Context context, String title, String msg, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_one_btn_layout);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.txtMsg)).setText(msg);
        closeThenPass(dialog, dialog.findViewById(R.id.btn_yes), listener);
        return dialog;
    }

    /**
     * Title, message, OK (btn_yes) and Cancel (btn_no).
     */
    public static Dialog showTwoButtonDialog(Context context, String title, String msg, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_two_btn_layout);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.txtMsg)).setText(msg);
        closeThenPass(dialog, dialog.findViewById(R.id.btn_yes), listener);
        closeThenPass(dialog, dialog.findViewById(R.id.btn_no), listener);
        return dialog;
    }

    /**
     * The firmware upgrade warning (string UpdateWarning) with OK (btn_yes) and Cancel (btn_no).
     */
    public static Dialog showUpdateWarningDialog(Context context, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_update_warning_layout);
        closeThenPass(dialog, dialog.findViewById(R.id.btn_yes), listener);
        closeThenPass(dialog, dialog.findViewById(R.id.btn_no), listener);
        return dialog;
    }

    private static void closeThenPass(final Dialog dialog, View button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
