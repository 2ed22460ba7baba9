/*
 * Closes the folder password dialog without saving, leaving the stored folder and the settings
 * list unchanged.
 */
package com.zallaren.explorer.menu;

import android.app.Dialog;
import android.view.View;

final class PasswordCancelListener implements View.OnClickListener {
    final Dialog dialog;
    final AllowedFolderAdapter adapter;

    PasswordCancelListener(AllowedFolderAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
