/*
 * Shows each allowed folder as a list row with a checkbox, a path label, an icon and an edit
 * button, and wires up what each row does. Tapping a row flips its checkbox, and the checkbox
 * listener writes the selection back into the AllowedFolder item and reports the new selected
 * count to AllowedDirsList. Long-pressing a row broadcasts a launcher request to add a shortcut
 * for the path. Files open through a browse intent and directories through LockedExplorer. The
 * edit button opens a password dialog filled with the folder's decrypted password, whose buttons
 * are handled by PasswordSaveListener and PasswordCancelListener.
 */
package com.zallaren.explorer.menu;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.tool.StringCipher;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.R;
import com.zallaren.explorer.importexportsettings.AllowedFolder;

import java.io.File;
import java.util.List;

public final class AllowedFolderAdapter extends ArrayAdapter<AllowedFolder> {
    /**
     * Obtained once in the constructor and used to inflate every row in getView.
     */
    LayoutInflater inflater;
    protected int selectedIndex = 0;
    
    public AllowedFolderAdapter(Context context, List<AllowedFolder> list) {
        super(context, R.layout.row, list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View row = inflater.inflate(R.layout.row, null);
        LinearLayout layout = (LinearLayout) row.findViewById(R.id.openDir);
        final CheckBox checkDir = (CheckBox) row.findViewById(R.id.checkDir);
        final TextView txtPath = (TextView) row.findViewById(R.id.dirPath);
        ImageView image = (ImageView) row.findViewById(R.id.dirImage);
        Button editButton = (Button) row.findViewById(R.id.edit_button);


        // This same path is later passed to PasswordSaveListener, which uses it to find the
        // matching entry in the settings list.
        final String path = getItem(position).toString();

        txtPath.setText(path);
        // The checked state is set before the listener is attached, so restoring it here does not
        // write back to the item or trigger a count update.
        checkDir.setChecked(getItem(position).isSelected());
        checkDir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item's flag is the source of truth for the selection; the count is then
                // recomputed over all folders in ExplorerSettings.
                getItem(position).setSelected(isChecked);
                AllowedDirsList.updateSelectionState(ExplorerSettings.countSelectedFolders());
            }

        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles through the checkbox so that the listener above does the item and count
                // update.
                checkDir.setChecked(!checkDir.isChecked());
            }
        });

        layout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Reads the label set from the item, so it is the same value as the captured path.
                String path = txtPath.getText().toString();

                // The cast expects getFileIcon to return a BitmapDrawable, because its bitmap is
                // put into the shortcut extras below.
                BitmapDrawable icon = (BitmapDrawable) ExplorerSettings.getFileIcon(path, getContext());
                File file = new File(path);
                Intent shortcutIntent = null;
                if (file.exists()) {

                    if (file.isFile()) {
                        shortcutIntent = ExplorerSettings.createBrowseIntent(path);
                    }
                    else if (file.isDirectory()) {
                        shortcutIntent = new Intent().setComponent(new ComponentName(getContext(), LockedExplorer.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
                            "PATH", path);
                    }
                    // The inner intent's action is set to this app's package name.
                    shortcutIntent.setAction(getContext().getPackageName());
                    // The shortcut is named after the last path segment, so "/mnt/sdcard/Music" is
                    // labelled "Music".
                    Intent intent = new Intent()
                        .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
                        .putExtra(Intent.EXTRA_SHORTCUT_NAME, path.substring(path.lastIndexOf("/")+1))
                        .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon.getBitmap())
                        .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    getContext().sendBroadcast(intent);
                    Toast.makeText(getContext(), "Shortcut added ", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getContext(), "File not found ", Toast.LENGTH_LONG).show();
                }
                
                // Consumed, so the row click does not also toggle the selection.
                return true;
            }
        });

        String imagePath = getItem(position).getCustomIconPath();
        // Both null and a single space mean no custom icon. If the custom icon cannot be loaded, the
        // default file icon is shown instead.
        if (imagePath != null && !imagePath.equals(" ")) {
            try {
                // createFromPath returns null when the file cannot be decoded as an image, and
                // that case falls back to the default icon just as an exception does.
                Drawable customIcon = Drawable.createFromPath(imagePath);
                image.setImageDrawable(customIcon != null ? customIcon
                        : ExplorerSettings.getFileIcon(getItem(position).toString(), getContext()));
            } catch (Exception e) {
                Drawable drawable = ExplorerSettings.getFileIcon(getItem(position).toString(), getContext());
                image.setImageDrawable(drawable);
            }
        }
        else {
            Drawable drawable = ExplorerSettings.getFileIcon(getItem(position).toString(), getContext());
            image.setImageDrawable(drawable);
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllowedFolder folder = getItem(position);
                Context context = getContext();
                // Stored passwords are encrypted, so the value is decrypted to let the user see
                // and edit the plain text.
                String password = StringCipher.decrypt(folder.getPassword());
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
                dialog.setContentView(R.layout.password);

                Button ok = (Button) dialog.findViewById(R.id.ok);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                EditText passwordText = (EditText) dialog.findViewById(R.id.password_edit);

                // Plain text input with no password variation, so the current password is shown
                // readable.
                passwordText.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordText.setText(password);

                TextView textHeading = (TextView) dialog.findViewById(R.id.password_label);
                // The shared password layout is reused, with its heading replaced and its
                // default-password title hidden below.
                textHeading.setText(context.getResources().getString(R.string.setFileFolderPassword));

                TextView passwordHeading = (TextView) dialog.findViewById(R.id.default_pwd_title);
                passwordHeading.setVisibility(View.GONE);

                // The save listener gets the path and id, so it writes a folder record with the
                // same id rather than a new one.
                ok.setOnClickListener(new PasswordSaveListener(AllowedFolderAdapter.this, passwordText, path, folder.getId(), dialog));
                cancel.setOnClickListener(new PasswordCancelListener(AllowedFolderAdapter.this, dialog));
                // Opens the soft keyboard as soon as the dialog appears.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.show();
            }
        });
        return row;
    }
}
