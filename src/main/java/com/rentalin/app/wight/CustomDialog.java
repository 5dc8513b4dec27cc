/*
 * createEditDialog is the only way to build this dialog, since the constructor is private. It
 * inflates dialog_edit and fills the name field and audio switch from deviceInfo. It then wires
 * every control with anonymous listeners that close over the factory arguments. The DeviceInfo
 * passed in is changed in place before each database update, so the caller's object shows the edit
 * even when the update throws. Cancel and delete both go through iconBack.performClick. This keeps
 * a single close path that dismisses first and then calls the caller's listener.
 */
package com.rentalin.app.wight;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalin.app.R;
import com.rentalin.app.app.AndroidBus;
import com.rentalin.app.app.ApplicationData;
import com.rentalin.app.network.bean.DeviceInfo;
import com.rentalin.app.network.event.RefreshDeviceDataEvent;
import com.rentalin.app.network.event.RefreshDeviceEvent;

/**
 * Settings dialog of one device (layout dialog_edit): rename, record audio on/off, change the
 * camera's WiFi, change the resolution, delete. Name and audio changes are saved in the database
 * at once and announced with RefreshDeviceEvent(fragmengId), so that device page reloads; a delete
 * is announced with RefreshDeviceDataEvent, which rebuilds the device and media pages.
 *
 * The caller's listener gets the clicks on IconWifi, linRe and IconBack. IconBack, the back key
 * and a delete close the dialog and also pass IconBack on. While the camera is not connected,
 * WiFi and resolution show a warning instead.
 */
public class CustomDialog extends Dialog {

    /**
     * Private, so every instance comes from createEditDialog with all listeners attached.
     */
    private CustomDialog(FragmentActivity activity, int theme) {
        super(activity, theme);
    }

    public static CustomDialog createEditDialog(final FragmentActivity activity, final DeviceInfo deviceInfo, Typeface iconfont,
                                                final AndroidBus bus, final int fragmengId, final boolean isConnected,
                                                final View.OnClickListener listener) {
        final CustomDialog dialog = new CustomDialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_edit);
        // Full screen width, height of its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final TextView iconBack = (TextView) dialog.findViewById(R.id.IconBack);
        final EditText etName = (EditText) dialog.findViewById(R.id.etName);
        TextView iconEdit = (TextView) dialog.findViewById(R.id.IconEdit);
        View btSave = dialog.findViewById(R.id.btSave);
        TextView iconDelete = (TextView) dialog.findViewById(R.id.IconDelete);
        final ImageView iconAudio = (ImageView) dialog.findViewById(R.id.IconAudio);
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
        View linWiFi = dialog.findViewById(R.id.linWiFi);
        final TextView iconWifi = (TextView) dialog.findViewById(R.id.IconWifi);
        final View linRe = dialog.findViewById(R.id.linRe);
        TextView iconRe = (TextView) dialog.findViewById(R.id.IconRe);

        iconBack.setTypeface(iconfont);
        iconEdit.setTypeface(iconfont);
        iconDelete.setTypeface(iconfont);
        iconWifi.setTypeface(iconfont);
        iconRe.setTypeface(iconfont);

        etName.setText(deviceInfo.getName());
        // setChecked runs before the change listener is attached further down. Loading the saved
        // value therefore neither writes to the database nor posts an event.
        checkBox.setChecked(deviceInfo.isAudio());
        iconAudio.setImageResource(deviceInfo.isAudio() ? R.mipmap.icon_has_audio_black : R.mipmap.icon_no_audio_black);

        // Closing: dismiss, then let the caller release what it opened for this dialog.
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // The back key reuses the IconBack handler, so the caller's listener hears
                // IconBack on this way out as well.
                iconBack.performClick();
            }
        });

        iconEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.requestFocus();
                // Puts the caret after the last character, for example at index 6 for "Camera".
                etName.setSelection(etName.getText().length());
            }
        });

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                // The text is trimmed first, so a name of only spaces is refused and nothing is
                // saved.
                if (name.length() == 0) {
                    Toast.makeText(activity, activity.getString(R.string.name_not_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before the update. If the update throws, the object keeps the new name, but
                // focus stays and no event is posted.
                deviceInfo.setName(name);
                try {
                    // Only the name column is written.
                    ApplicationData.dbManager.update(deviceInfo, "name");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                etName.clearFocus();
                // Reached only after a successful update.
                bus.post(new RefreshDeviceEvent(fragmengId));
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every toggle and writes the audio column at once. The icon switches even
                // when the write fails.
                deviceInfo.setAudio(isChecked);
                iconAudio.setImageResource(isChecked ? R.mipmap.icon_has_audio_black : R.mipmap.icon_no_audio_black);
                try {
                    ApplicationData.dbManager.update(deviceInfo, "audio");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                bus.post(new RefreshDeviceEvent(fragmengId));
            }
        });

        iconDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialoglx.showTwoButtonDialog(activity, activity.getString(R.string.deleteDevice),
                        activity.getString(R.string.deleteDeviceDialog), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The two-button dialog passes both btn_yes and btn_no clicks
                                // here; only btn_yes deletes.
                                if (v.getId() != R.id.btn_yes) {
                                    return;
                                }
                                try {
                                    ApplicationData.dbManager.delete(deviceInfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // Closes through the common close path first, so the caller's
                                // listener runs before the delete event is posted.
                                iconBack.performClick();
                                bus.post(new RefreshDeviceDataEvent(fragmengId));
                            }
                        }).show();
            }
        });

        // WiFi: the icon and its whole row open the WiFi screen.
        View.OnClickListener wifiClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isConnected is captured when the dialog is built and does not change while it
                // stays open.
                if (!isConnected) {
                    showNotConnected(activity);
                } else if (listener != null) {
                    // Passes iconWifi, not the tapped view, so the caller sees the same view
                    // whether the icon or the row was tapped.
                    listener.onClick(iconWifi);
                }
            }
        };
        iconWifi.setOnClickListener(wifiClick);
        linWiFi.setOnClickListener(wifiClick);

        linRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnected) {
                    showNotConnected(activity);
                } else if (listener != null) {
                    // Passes linRe as well, so the caller can tell the resolution click apart by
                    // that view.
                    listener.onClick(linRe);
                }
            }
        });
        return dialog;
    }

    /**
     * The warning has no listener, so its OK button only closes it.
     */
    private static void showNotConnected(FragmentActivity activity) {
        MyDialoglx.showWarningDialog(activity, activity.getString(R.string.warnning),
                activity.getString(R.string.notConnectWiFiCamera), null).show();
    }
}
