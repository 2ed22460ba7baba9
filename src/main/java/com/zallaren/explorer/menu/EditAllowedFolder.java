/*
 * Shows the edit_folder_properties layout and does nothing else; it reads and stores no data.
 */
package com.zallaren.explorer.menu;

import android.app.Activity;
import android.os.Bundle;

import com.zallaren.explorer.R;

public class EditAllowedFolder extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_folder_properties);
    }
}
