/*
 * Shows an alert dialog the moment an instance is built. The constructor picks the icon, title,
 * message and buttons and then calls show. Subclasses react to the buttons through
 * onPositiveButton and onNegativeButton, so constructing one is the whole use and nothing has to
 * be called afterward.
 */
package com.syrotro.common.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows a message dialog at once.
 * buttonType: 0 = OK/Cancel, 1 = Yes/No, 2 = OK only. iconType: 0 = info, 1 = alert.
 */
public abstract class MessageDialog {
    private static final String TAG = MessageDialog.class.getSimpleName();

    public MessageDialog(Context context, int buttonType, int iconType, int titleRes, int messageRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Any iconType other than 1 gets the info icon.
        if (iconType == 1) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_info);
        }
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);

        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositiveButton();
            }
        };
        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegativeButton();
            }
        };
        switch (buttonType) {
        case 1:
            builder.setPositiveButton(android.R.string.yes, positive);
            builder.setNegativeButton(android.R.string.no, negative);
            break;
        case 2:
            // With OK only there is no negative button, so onNegativeButton is never called from
            // this dialog.
            builder.setPositiveButton(android.R.string.ok, positive);
            break;
        // Any buttonType other than 1 or 2, including 0, gets OK/Cancel.
        default:
            builder.setPositiveButton(android.R.string.ok, positive);
            builder.setNegativeButton(android.R.string.cancel, negative);
            break;
        }
        // builder.show creates and displays the dialog in one call. No reference to the dialog is
        // kept, so this class cannot dismiss it later.
        builder.show();
    }

    public abstract void onPositiveButton();

    public abstract void onNegativeButton();
}
