/*
 * Lists the allowed folders held in LockedExplorer.settings and lets the user tick folders for
 * deletion. The selection state lives on each folder entry (isSelected/setSelected). The
 * select-all box, the cancel button and the list adapter all change that one shared list, then
 * call updateSelectionState with ExplorerSettings.countSelectedFolders() to bring the buttons and
 * the box back in line. onCreate finds the views and wires the listeners, and onResume, which also
 * runs on each return from SelectAllowedDirs, rebuilds the adapter or shows the empty message. The
 * views sit in static fields read by the static updateSelectionState, so it works only after
 * onCreate has set them.
 */
package com.zallaren.explorer.menu;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zallaren.common.tool.Logger;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.R;

public class AllowedDirsList extends ListActivity {
    
    /**
     * Static and replaced in each onResume that finds folders; it stays null until then, which is
     * why the select-all listener checks it before redrawing.
     */
    protected static AllowedFolderAdapter adapter;
    private static Button  deleteButton;
    private static Button  cancelButton;
    private static CheckBox selectAllCheckBox;
    /**
     * Set to this activity in onCreate; used for string lookups and to build the adapter.
     */
    public static Context activityContext;
    private static ListView listView;
    private static TextView messageView;
    private static Button addButton;
    /**
     * Kept in a field so updateSelectionState can detach it and then reattach it.
     */
    private static CheckBox.OnCheckedChangeListener checkedChangeListener;
    /**
     * Updates the add, delete and cancel buttons and the select-all-check-box according to 
     * the number of folders selected
     */
    protected static void updateSelectionState(int noOfFoldersSelected){
        Logger.traceEnter();
        // Detach before changing the box in code, otherwise setChecked would run onCheckedChanged,
        // which rewrites every folder's selection. For example, if 2 of 3 folders are selected
        // while the box is ticked, setChecked(false) would otherwise deselect the other 2 as well.
        selectAllCheckBox.setOnCheckedChangeListener(null);
        if(LockedExplorer.settings.getAllowedFolders().size() > 0) {
            addButton.setText(activityContext.getString(R.string.addMore));
        } else {
            addButton.setText(activityContext.getString(R.string.addFolders));
        }
        if(noOfFoldersSelected > 0) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setText("Delete ("+noOfFoldersSelected+")");
            cancelButton.setVisibility(View.VISIBLE);
            // The box is ticked only when every folder is selected: 3 of 3 ticks it, and 2 of 3
            // clears it.
            if(noOfFoldersSelected == LockedExplorer.settings.getAllowedFolders().size()) {
                selectAllCheckBox.setChecked(true);
            } else {
                selectAllCheckBox.setChecked(false);
            }
        } else {
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            selectAllCheckBox.setChecked(false);
        }
        selectAllCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        Logger.traceExit();
    }
    public void onAddItemClick(View view) {
        // The picker is a separate screen; the list picks up its changes in onResume when control
        // comes back.
        startActivity(new Intent(getApplicationContext(), SelectAllowedDirs.class));
    }
    public void onCancel(View view) {
        finish();
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.traceEnter();
        try{
            setContentView(R.layout.allowed_dirs);
            addButton = (Button) findViewById(R.id.add);
            deleteButton = (Button) findViewById(R.id.delete);
            cancelButton = (Button) findViewById(R.id.cancel);
            messageView = (TextView) findViewById(R.id.msg);        
            selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheck);
            listView = getListView();
            activityContext=this;
            checkedChangeListener =  new CheckBox.OnCheckedChangeListener() {
                
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Copies the box's new state onto every folder, touching only the entries that
                    // differ, then redraws the rows and recounts for the buttons.
                    for(int j=0;j<LockedExplorer.settings.getAllowedFolders().size();j++) {
                        if(LockedExplorer.settings.getAllowedFolders().get(j).isSelected() != 
                            isChecked) {
                            LockedExplorer.settings.getAllowedFolders().get(j).setSelected(isChecked);
                        }
                    }
                    if(adapter!=null) {
                        adapter.notifyDataSetChanged();
                    }
                    updateSelectionState(ExplorerSettings.countSelectedFolders());
                }
            };
            selectAllCheckBox.setOnCheckedChangeListener(checkedChangeListener);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Clears each selected folder. The recount and redraw run inside the loop once
                    // per folder, so after the last pass the count is 0 and the delete and cancel
                    // buttons are hidden. With an empty list, nothing runs.
                    for(int j=0;j<LockedExplorer.settings.getAllowedFolders().size();j++) {
                        if(LockedExplorer.settings.getAllowedFolders().get(j).isSelected()) {
                            LockedExplorer.settings.getAllowedFolders().get(j).setSelected(false);
                        }
                        updateSelectionState(ExplorerSettings.countSelectedFolders());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Deleting the selected folders is handed to an AllowedFolderTask in DELETE
                    // mode, with this activity passed in.
                    new AllowedFolderTask(AllowedDirsList.this, AllowedFolderTask.TaskMode.DELETE).execute();
                }
            });
        } catch(Exception e) {
            Logger.logException(e);
        }
        Logger.traceExit();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Logger.traceEnter();
        try {
            // Runs on every resume, so the add button's label follows the current folder count
            // after folders are added elsewhere.
            updateSelectionState(ExplorerSettings.countSelectedFolders());
            
            Logger.traceEnter();
            // With no folders the list is hidden and the message shown; any earlier adapter is
            // left as it was.
            if(LockedExplorer.settings.getAllowedFolders().size() <= 0) {
                listView.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
            }
            else {
                listView.setVisibility(View.VISIBLE);
                // A new adapter over the shared folder list, so rows added by the picker screen
                // appear.
                adapter = new AllowedFolderAdapter(activityContext, LockedExplorer.settings.getAllowedFolders());
                listView.setAdapter(adapter); 
                messageView.setVisibility(View.GONE);
                
            }
            
            Logger.traceExit();
        } catch(Exception e) {
            Logger.logException(e);
        }
        Logger.traceExit();
    }
}
