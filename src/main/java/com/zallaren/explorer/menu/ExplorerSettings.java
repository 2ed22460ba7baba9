/*
 * A settings screen that reads and writes the app's stored preferences through the static methods
 * of com.zallaren.explorer.ExplorerSettings. That class has the same simple name as this one, so
 * it is always written out in full. onCreate loads each stored value into its view, and from then
 * on every handler writes changes straight back, storing booleans as the strings "true" or
 * "false". Several options come in pairs: a row handler that flips its check box in code and then
 * stores the value, and a box handler that stores what the box already shows. The tap-count,
 * password and custom-title dialogs are built fresh on each click, and the wallpaper is set
 * through a file-picker dialog or a result with request code 9030.
 */
package com.zallaren.explorer.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.Logger;
import com.zallaren.explorer.R;

public class ExplorerSettings extends Activity{
    /**
     * Looked up in onCreate; the wallpaper methods check it for null before writing.
     */
    TextView wallpaperText;
    TextView noOfTapsText;
    /**
     * Rebuilt on each click; the field holds the newest dialog so that its OK and Cancel handlers
     * can dismiss it.
     */
    Dialog noOfTapsDialog;
    Dialog customTitleDialog;
    TextView customTitleText;
    TextView customTitleSummaryText;
    CheckBox hideFileExtensionCheckBox;
    CheckBox hideTitleCheckBox;
    /**
     * Enabled, with both of its texts black, only while hide-title is on; otherwise it is disabled
     * and greyed.
     */
    LinearLayout customTitleLayout;
    CheckBox hideBackButtonCheckBox;
    CheckBox hideSystemBackButtonCheckBox;
    CheckBox enableActionSelectorCheckBox;
    
    /**
     * An empty path shows the default label. A path that is neither a URL nor a valid image gets a
     * prefix telling whether the file exists but is not an image, or was not found. Any other path
     * is shown as is. For example, an existing text file shows not_img_file followed by its path.
     */
    private void updateWallpaperText(){
        if(wallpaperText != null){
            final String wallpaper = com.zallaren.explorer.ExplorerSettings.getWallpaper();
            if(CommonTools.isEmpty(wallpaper))
            {
                wallpaperText.setText(R.string.defaultWallpaper);
            }
            else if(!com.zallaren.explorer.ExplorerSettings.isUrl(wallpaper) && !CommonTools.isValidImageFile(wallpaper)){
                if(CommonTools.fileExists(wallpaper))
                    wallpaperText.setText(this.getResources().getString(R.string.not_img_file)+wallpaper);
                else
                    wallpaperText.setText(this.getResources().getString(R.string.file_not_found)+wallpaper);
            } else
            {
                wallpaperText.setText(wallpaper);
            }   
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
         // Only request code 9030 with RESULT_OK changes the wallpaper.
         if(requestCode == 9030 && resultCode == Activity.RESULT_OK)
         {
             final String imagePath = data.getStringExtra("WallpaperPath");
             // The returned path is shown in a toast and stored. Unlike updateWallpaperText, the
             // label then shows it plainly, without the not-an-image or missing-file prefixes.
             Toast.makeText(this.getApplicationContext(),data.getStringExtra("WallpaperPath"),Toast.LENGTH_LONG).show();
             com.zallaren.explorer.ExplorerSettings.setWallpaper(imagePath);
             if(wallpaperText != null) {
                 wallpaperText.setText(com.zallaren.explorer.ExplorerSettings.getWallpaper());
             }
         }
    }
    
    /**
     * Tied to the check box itself: by the time this runs the box has already flipped, so its
     * current state is what gets stored.
     */
    public void onBackCheckClick(View view) {
        com.zallaren.explorer.ExplorerSettings.setDisableBackButton(String.valueOf(hideBackButtonCheckBox.isChecked()));
    }
    
    /**
     * Tied to the row: flips the box in code, then stores the new state.
     */
    public void onBackClick(View view) {
        hideBackButtonCheckBox.setChecked(!hideBackButtonCheckBox.isChecked());
        com.zallaren.explorer.ExplorerSettings.setDisableBackButton(String.valueOf(hideBackButtonCheckBox.isChecked()));
    }
    
    public void onCancel(View view) {
        finish();
    }
    
    public void onChangeBackgroundImageClick(View view) {
        String wallPaper = com.zallaren.explorer.ExplorerSettings.getWallpaper();
        // A missing path is passed as an empty string so the picker starts blank.
        if(CommonTools.isEmpty(wallPaper))
            wallPaper = "";

        // The positive button reads the dialog's android.R.id.edit field; empty text clears the
        // stored wallpaper, and the label is then refreshed.
        AlertDialog dialog = CommonTools.createFilePickerDialog(this,wallPaper,false,false,false,new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                EditText editText = (EditText)((Dialog)dialog).findViewById(android.R.id.edit);
                String wallPaper =  editText.getText().toString();
                if(CommonTools.isEmpty(wallPaper))
                    com.zallaren.explorer.ExplorerSettings.setWallpaper("");
                else
                    com.zallaren.explorer.ExplorerSettings.setWallpaper(wallPaper);

                updateWallpaperText();
            }
        });
        dialog.setTitle(R.string.wallpaperIconLabel);
        dialog.show();
    }
    
    
    public void onChangeNoofTapsClick(View view) {
        // Cannot be cancelled by the system, so only OK or Cancel close it.
        noOfTapsDialog = new Dialog(this);
        noOfTapsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noOfTapsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        noOfTapsDialog.setContentView(R.layout.setnooftaps);
        noOfTapsDialog.setCancelable(false);
        final EditText noOfTapsEdit = (EditText)noOfTapsDialog.findViewById(R.id.nooftaps);
        // The field starts with the current stored count.
        noOfTapsEdit.setText(""+com.zallaren.explorer.ExplorerSettings.getNoOfTaps());
        Button ok = (Button) noOfTapsDialog.findViewById(R.id.ok);
        Button cancel = (Button) noOfTapsDialog.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                try {
                    int noOfTaps = Integer.parseInt(noOfTapsEdit.getText().toString());
                    // Accepts 4 to 30 inclusive: 3 and 31 are rejected with a toast, while 4 and
                    // 30 are stored and shown. Text that is not a number raises
                    // NumberFormatException, which gives the same toast and is logged.
                    if(noOfTaps>3 && noOfTaps<=30) {
                        com.zallaren.explorer.ExplorerSettings.setNoOfTaps(noOfTaps);
                        noOfTapsText.setText("No of Taps "+com.zallaren.explorer.ExplorerSettings.getNoOfTaps());
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "No of taps should be between 4 and 30", Toast.LENGTH_LONG).show();
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), "No of taps should be between 4 and 30", Toast.LENGTH_LONG).show();
                    Logger.logException(e);
                }
                // Closes in every outcome, including rejected input, so a retry means reopening
                // the dialog.
                noOfTapsDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                noOfTapsDialog.dismiss();
            } 
        });
        noOfTapsDialog.show();
        // Set after show(), asking for the keyboard to appear with the dialog.
        noOfTapsDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    
    public void onChangePasswordClick(View view) { 
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_password);
        dialog.setCancelable(false);
        final EditText oldPasswordText = (EditText)dialog.findViewById(R.id.oldPassword);
        final EditText newPasswordText = (EditText)dialog.findViewById(R.id.newPassword);
        final EditText confirmPasswordText = (EditText)dialog.findViewById(R.id.confirmPassword);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                final String oldPassword = oldPasswordText.getText().toString();
                // Passwords are compared and stored as SHA-512 hex digests; the typed old password
                // is hashed and checked against the stored digest.
                final String oldPasswordHash = CommonTools.sha512Hex(oldPasswordText.getText().toString());
                final String newPassword = newPasswordText.getText().toString();
                final String confirmPassword = confirmPasswordText.getText().toString();
                // The old password is checked first, and only then the match between the new and
                // confirm fields. On success the new digest replaces the stored one. Every outcome
                // closes the dialog.
                if(oldPasswordHash.equals(com.zallaren.explorer.ExplorerSettings.getExplorerPassword())) {
                    if(newPassword.equals(confirmPassword)) {
                        com.zallaren.explorer.ExplorerSettings.setExplorerPassword(CommonTools.sha512Hex(newPassword));
                        Toast.makeText(getApplicationContext(), "Password Changed Successfully", 5000).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Password mismatch", 5000).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Incorrect password", 5000).show();
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                dialog.dismiss();
            } 
        });
        dialog.show();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer_settings);
        noOfTapsText = (TextView)findViewById(R.id.noOfTapsSummary);
        wallpaperText = (TextView)findViewById(R.id.wallpaper);
        // The label is rebuilt the same way whenever the count changes.
        noOfTapsText.setText("No of Taps "+com.zallaren.explorer.ExplorerSettings.getNoOfTaps());
        hideFileExtensionCheckBox = (CheckBox)findViewById(R.id.cbhideFileExtension);
        hideTitleCheckBox = (CheckBox)findViewById(R.id.cbHideTitle);
        customTitleLayout = (LinearLayout)findViewById(R.id.customTitleLayout);
        customTitleText = (TextView)findViewById(R.id.setTitleText);
        customTitleSummaryText = (TextView)findViewById(R.id.setTitleSummary);
        customTitleSummaryText.setText(com.zallaren.explorer.ExplorerSettings.getCustomTitleText());
        hideBackButtonCheckBox = (CheckBox)findViewById(R.id.cbhideBackButton);
        hideSystemBackButtonCheckBox = (CheckBox)findViewById(R.id.cbhideSystemBackButton);
        enableActionSelectorCheckBox = (CheckBox)findViewById(R.id.cbEnableActionSelector);
        updateWallpaperText();
        // The same enable and colour rule as the hide-title listener and onHideTitleText, applied
        // to the stored flag.
        if(com.zallaren.explorer.ExplorerSettings.isHideTitle()) {
            customTitleLayout.setEnabled(true);
            customTitleText.setTextColor(Color.BLACK);
            customTitleSummaryText.setTextColor(Color.BLACK);
        } else {
            customTitleLayout.setEnabled(false);
            customTitleText.setTextColor(Color.LTGRAY);
            customTitleSummaryText.setTextColor(Color.LTGRAY);
        }
        
        hideFileExtensionCheckBox.setChecked(com.zallaren.explorer.ExplorerSettings.isHideFileExtensions());
        // The listener is attached after setChecked, so loading the stored value does not write it
        // back.
        hideFileExtensionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                com.zallaren.explorer.ExplorerSettings.setHideFileExtensions(String.valueOf(isChecked));
            }
        });
        customTitleLayout.setEnabled(com.zallaren.explorer.ExplorerSettings.isHideTitle());
        hideTitleCheckBox.setChecked(com.zallaren.explorer.ExplorerSettings.isHideTitle());
        // Attached after the box is loaded from storage, as with the file-extension box.
        hideTitleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                com.zallaren.explorer.ExplorerSettings.setHideTitle(String.valueOf(isChecked));
                if(isChecked){
                    customTitleLayout.setEnabled(true);
                    customTitleText.setTextColor(Color.BLACK);
                    customTitleSummaryText.setTextColor(Color.BLACK);
                } else {
                    customTitleLayout.setEnabled(false);
                    customTitleText.setTextColor(Color.LTGRAY);
                    customTitleSummaryText.setTextColor(Color.LTGRAY);
                }
            }
        });
        // These three boxes get no change listener here; the paired click methods below store
        // their state.
        hideBackButtonCheckBox.setChecked(com.zallaren.explorer.ExplorerSettings.isDisableBackButton());
        hideSystemBackButtonCheckBox.setChecked(com.zallaren.explorer.ExplorerSettings.isDisableSystemBackButton());
        enableActionSelectorCheckBox.setChecked(com.zallaren.explorer.ExplorerSettings.isEnableActionSelector());
    }
    
    public void onEnableActionSelectorCheckClick(View view) {
        com.zallaren.explorer.ExplorerSettings.setEnableActionSelector(String.valueOf(enableActionSelectorCheckBox.isChecked()));
    }
    
    /**
     * The row counterpart of onEnableActionSelectorCheckClick: it flips the box, then stores the
     * new state.
     */
    public void onEnableActionSelectorClick(View view) {
        enableActionSelectorCheckBox.setChecked(!enableActionSelectorCheckBox.isChecked());
        com.zallaren.explorer.ExplorerSettings.setEnableActionSelector(String.valueOf(enableActionSelectorCheckBox.isChecked()));
    }
    
    /**
     * setChecked here also fires the change listener attached in onCreate, so the same value is
     * stored twice.
     */
    public void onHideFileExtensionsClick(View view) {
        if(hideFileExtensionCheckBox.isChecked()) {
            hideFileExtensionCheckBox.setChecked(false);
            com.zallaren.explorer.ExplorerSettings.setHideFileExtensions(String.valueOf(false));
        } else {
            hideFileExtensionCheckBox.setChecked(true);
            com.zallaren.explorer.ExplorerSettings.setHideFileExtensions(String.valueOf(true));
        }
    }
    
    /**
     * setChecked also fires the hide-title listener from onCreate, which repeats the store and the
     * enable and colour update done here.
     */
    public void onHideTitleText(View view) {
        if(hideTitleCheckBox.isChecked()) {
            hideTitleCheckBox.setChecked(false);
            com.zallaren.explorer.ExplorerSettings.setHideTitle(String.valueOf(false));
            customTitleLayout.setEnabled(false);
            customTitleText.setTextColor(Color.LTGRAY);
            customTitleSummaryText.setTextColor(Color.LTGRAY);
        } else {
            hideTitleCheckBox.setChecked(true);
            com.zallaren.explorer.ExplorerSettings.setHideTitle(String.valueOf(true));
            customTitleLayout.setEnabled(true);
            customTitleText.setTextColor(Color.BLACK);
            customTitleSummaryText.setTextColor(Color.BLACK);
        }
        
    }
    
    /**
     * Reuses the setnooftaps layout: it retitles the dialog, hides the number field and shows
     * customTextBox instead.
     */
    public void onSetCustomTitleClick(View view) {
        customTitleDialog = new Dialog(this);
        customTitleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customTitleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        customTitleDialog.setContentView(R.layout.setnooftaps);
        customTitleDialog.setCancelable(false);
        TextView title = (TextView)customTitleDialog.findViewById(R.id.dialogTitle);
        title.setText("Set Custom Title");
        final EditText noOfTapsEdit = (EditText)customTitleDialog.findViewById(R.id.nooftaps);
        noOfTapsEdit.setVisibility(View.GONE);
        final EditText customTitleEdit = (EditText)customTitleDialog.findViewById(R.id.customTextBox);
        customTitleEdit.setVisibility(View.VISIBLE);
        customTitleEdit.setText(""+com.zallaren.explorer.ExplorerSettings.getCustomTitleText());
        Button ok = (Button) customTitleDialog.findViewById(R.id.ok);
        Button cancel = (Button) customTitleDialog.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Stored exactly as typed, with empty text allowed; the summary then rereads the
                // stored value.
                com.zallaren.explorer.ExplorerSettings.setCustomTitleText(customTitleEdit.getText().toString());
                customTitleSummaryText.setText(com.zallaren.explorer.ExplorerSettings.getCustomTitleText());
                customTitleDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                customTitleDialog.dismiss();
            } 
        });
        customTitleDialog.show();
        customTitleDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    
    public void onSetIconSizeClick(View view) {
    }
    
    public void onSystemBackCheckClick(View view) {
        com.zallaren.explorer.ExplorerSettings.setDisableSystemBackButton(String.valueOf(hideSystemBackButtonCheckBox.isChecked()));
    }
    
    /**
     * The row counterpart of onSystemBackCheckClick: it flips the box, then stores the new state.
     */
    public void onSystemBackClick(View view) {
        hideSystemBackButtonCheckBox.setChecked(!hideSystemBackButtonCheckBox.isChecked());
        com.zallaren.explorer.ExplorerSettings.setDisableSystemBackButton(String.valueOf(hideSystemBackButtonCheckBox.isChecked()));
    }
}
