package com.rentalin.app.wight;

import android.app.Dialog;
import android.content.Context;

import com.rentalin.app.R;

/**
 * Small "loading" spinner shown while a screen waits for the camera. Create and show it on the
 * main thread; dismiss() and isShowing() may also be called from Timer threads, because Dialog
 * hands a dismiss from another thread to the thread that created it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogTheme);
        setContentView(R.layout.common_loadingdialog);
        setCanceledOnTouchOutside(false);
    }
}
