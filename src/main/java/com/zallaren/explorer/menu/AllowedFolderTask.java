/*
 * Adds or deletes allowed folders off the UI thread while a non-cancelable progress dialog is
 * shown. ADD saves each path in DirectoryAdapter.selectedPaths through AllowedFolderDao and
 * appends it to LockedExplorer.settings' list. DELETE removes each selected folder from the
 * database and from that list. The call order is onPreExecute showing the dialog, doInBackground
 * running performAction, then onPostExecute dismissing it. After a delete it refreshes
 * AllowedDirsList; after an add it finishes the calling activity, so the context must then be an
 * Activity.
 */
package com.zallaren.explorer.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zallaren.common.tool.Logger;
import com.zallaren.explorer.ExplorerSettings;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.database.AllowedFolderDao;
import com.zallaren.explorer.importexportsettings.AllowedFolder;

public final class AllowedFolderTask extends AsyncTask {

    Context context;
    ProgressDialog progressDialog;
    AllowedFolderTask.TaskMode mode;


    public AllowedFolderTask(Context context, TaskMode mode) {
        Logger.traceEnter();
        this.context = context;
        // Built here so that it already exists when onPreExecute shows it.
        this.progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        this.mode = mode;
        Logger.traceExit();
    }

    protected enum TaskMode {
        ADD(1), DELETE(2);
        private int code;

        private TaskMode(int code) {
            this.code = code;

        }
    }

    /**
     * Returns TRUE or FALSE on every path and never null, which onPostExecute relies on when it
     * unboxes the result.
     */
    private Boolean performAction() {
        Logger.traceEnter();
        try {
            switch (mode) {
            case ADD:
                try {
                    for (int i = 0; i < DirectoryAdapter.selectedPaths.size(); i++) {
                        String path = DirectoryAdapter.selectedPaths.get(i);
                        // New folders start with id -1. A save result other than -1 is taken as
                        // the stored id.
                        AllowedFolder folder = new AllowedFolder(path, -1);
                        int result = AllowedFolderDao.saveFolder(folder);
                        if (result != -1) {
                            folder.setId(result);
                            // Skips the append when the list already holds an equal folder, so
                            // re-adding a path does not duplicate the row.
                            if (!LockedExplorer.settings.getAllowedFolders().contains(folder))
                                LockedExplorer.settings.getAllowedFolders().add(folder);
                        }
                    }
                    // The selection and the browse stack are cleared only after the whole loop
                    // completes. If an exception is thrown they are kept, and the break below
                    // leads to FALSE.
                    DirectoryAdapter.selectedPaths.clear();
                    SelectAllowedDirs.pathStack.clear();
                    return Boolean.TRUE;
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
                break;

            case DELETE:
                try {
                    for (int i = 0; i < LockedExplorer.settings.getAllowedFolders().size(); i++) {
                        if (LockedExplorer.settings.getAllowedFolders().get(i).isSelected()) {
                            // Only a result of 1 counts as deleted. Any other result leaves the
                            // folder in the list and still selected.
                            int result = AllowedFolderDao.deleteFolder(LockedExplorer.settings.getAllowedFolders().get(i));
                            if (result == 1) {
                                // Removing shifts later items down, so i is stepped back to
                                // recheck the same index. With selected items at 0 and 1, removing
                                // index 0 moves the old item 1 to index 0, and --i makes the next
                                // pass read index 0 again.
                                LockedExplorer.settings.getAllowedFolders().remove(i);
                                --i;
                            }
                        }
                    }
                    return Boolean.TRUE;
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }
            return Boolean.FALSE;
        }
        catch (Exception e) {
            Logger.logException(e);
            return Boolean.FALSE;
        }
        finally {
            Logger.traceExit();
        }
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return performAction();
    }

    @Override
    protected final void onPostExecute(Object res) {
        Boolean succeeded = (Boolean) res;
        Logger.traceEnter();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // A delete refreshes the selection count and the list that AllowedDirsList shows through
        // its static adapter.
        if (mode == TaskMode.DELETE) {
            AllowedDirsList.updateSelectionState(ExplorerSettings.countSelectedFolders());
            AllowedDirsList.adapter.notifyDataSetChanged();
        }
        else {
            ((Activity) context).finish();
        }

        if (succeeded)
            System.out.println("Successfull " + "");
        else
            System.out.println("UnSuccessfull " + "");
        Logger.traceExit();
    }

    @Override
    protected final void onPreExecute() {
        Logger.traceEnter();
        if (mode == TaskMode.ADD)
            progressDialog.setMessage("Adding allowed files and folders");
        else
            progressDialog.setMessage("Deleting allowed files and folders");
        progressDialog.show();
        Logger.traceExit();
    }

}
