package com.rentalin.app.wight;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;

import com.rentalin.app.R;

/**
 * Progress shown while the firmware goes to the camera. The user cannot close it; the upgrade
 * code dismisses it when the camera reports the end or the network drops.
 */
public class LoadingUpdateDialog extends Dialog {

    public LoadingUpdateDialog(FragmentActivity activity) {
        super(activity, R.style.LoadingDialogTheme);
        setContentView(R.layout.loading_update);
        setCancelable(false);
    }
}
