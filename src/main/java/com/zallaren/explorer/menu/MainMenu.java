/*
 * The entry menu for the explorer's settings. Each click method starts one screen: allowed
 * folders, icon customization, this package's settings screen, or import/export. onCancel and
 * onDone both just close the menu. onCreate points ImportExportSettings' static settingsManager
 * and dbHelper at the explorer's settings instance and database helper, so both are set before
 * import/export can be opened from here.
 */
package com.zallaren.explorer.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.R;

public class MainMenu extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.traceEnter();
        
        this.setContentView(R.layout.main_menu);
        // import/export works on the explorer's settings
        ImportExportSettings.settingsManager = ExplorerSettings.instance;
        ImportExportSettings.dbHelper = LockedExplorer.dbHelper;
        Logger.traceExit();
    }
    public void onAllowedFoldersClick(View view) {
        Logger.traceEnter();
        startActivity(new Intent(this.getApplicationContext(), AllowedDirsList.class));
        Logger.traceExit();
    }
    
    public void onCancel(View view) {
        finish();
    }
    public void onCustomizeIconsClick(View view) {
        Logger.traceEnter();
        startActivity(new Intent(this.getApplicationContext(), CustomizeIcons.class));
        Logger.traceExit();
    }
    public void onDone(View view) {
        finish();
    }
    public void onExplorerSettingsClick(View view) {
        Logger.traceEnter();
        // Written in full because the imported ExplorerSettings is the other class of that name,
        // which holds the stored values.
        startActivity(new Intent(this.getApplicationContext(), com.zallaren.explorer.menu.ExplorerSettings.class));
        Logger.traceExit();
    }
    public void onImportExportSettingsClick(View view) {
        Logger.traceEnter();
        // That screen reads the static settingsManager and dbHelper that onCreate assigned.
        startActivity(new Intent(this.getApplicationContext(), ImportExportSettings.class));
        Logger.traceExit();
    }
}
