/*
 * Saves the password typed into the folder password dialog. The text is encrypted and stored with
 * the folder's path and existing id as a new AllowedFolder through AllowedFolderDao. If the save
 * returns something other than -1, every entry in LockedExplorer.settings whose path matches,
 * ignoring case, is replaced by this object. The dialog closes whether or not the save worked,
 * with no message on failure.
 */
package com.zallaren.explorer.menu;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.zallaren.common.tool.StringCipher;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.database.AllowedFolderDao;
import com.zallaren.explorer.importexportsettings.AllowedFolder;

final class PasswordSaveListener implements View.OnClickListener {
    final EditText passwordText;
    final Dialog dialog;
    final String path;

    final int id;
    final AllowedFolderAdapter adapter;

    PasswordSaveListener(AllowedFolderAdapter adapter, EditText passwordText, String path, int id, Dialog dialog) {
        this.adapter = adapter;
        this.passwordText = passwordText;
        this.path = path;
        this.id = id;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String passwordEncrypted = StringCipher.encrypt(passwordText.getText().toString());
        AllowedFolder folder = new AllowedFolder(path, id, passwordEncrypted);
        int result = AllowedFolderDao.saveFolder(folder);
        if (result != -1) {
            // The size is read once, which holds because set replaces entries without changing the
            // list's length.
            for (int i = 0, size = LockedExplorer.settings.getAllowedFolders().size(); i < size; i++) {
                // The path comparison ignores case, so "/mnt/SDCard/a" and "/mnt/sdcard/a" are
                // both updated.
                if (LockedExplorer.settings.getAllowedFolders().get(i).getPath().equalsIgnoreCase(path)) {
                    LockedExplorer.settings.getAllowedFolders().set(i, folder);
                }
            }
        }
        this.dialog.dismiss();
    }
}
