package com.zallaren.explorer.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.explorer.ExplorerPreferences;
import com.zallaren.explorer.R;

/**
 * Entry menu. Each button opens one settings screen, and Cancel and Done both just close it.
 */
public class MainMenu extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.enter();
        
        this.setContentView(R.layout.main_menu);
        // import/export works on the explorer's settings
        ImportExportSettings.settingsManager = ExplorerPreferences.instance;
        Logger.exit();
    }
    public void onAllowedFoldersClick(View view) {
        Logger.enter();
        startActivity(new Intent(this.getApplicationContext(), AllowedDirsList.class));
        Logger.exit();
    }
    
    public void onCancel(View view) {
        finish();
    }
    public void onDone(View view) {
        finish();
    }
    public void onExplorerSettingsClick(View view) {
        Logger.enter();
        startActivity(new Intent(this.getApplicationContext(), com.zallaren.explorer.menu.ExplorerSettings.class));
        Logger.exit();
    }
    public void onImportExportSettingsClick(View view) {
        Logger.enter();
        // The screen opened here depends on settingsManager having been set to the explorer's
        // preferences in onCreate.
        startActivity(new Intent(this.getApplicationContext(), ImportExportSettings.class));
        Logger.exit();
    }
}
