/*
 * Keeps the in-memory allowed-folder list in LockedExplorer.settings in step with the
 * LockedFileExploreDatabase table of the "AllowedDirs" database. Each method first makes sure the
 * shared LockedExplorer.dbHelper exists. If it does not, it creates the helper from the foreground
 * activity's application context and calls itself once more. It then runs its work inside a
 * transaction. Loading replaces the list with the qualifying rows in _id order, and clearing
 * deletes every row and then empties the list.
 */
package com.zallaren.explorer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.Logger;
import com.zallaren.explorer.database.LockedExplorerDatabaseHelper;
import com.zallaren.explorer.importexportsettings.AllowedFolder;

public final class AllowedFolderStore {
    public static void loadAllowedFolders(Context context) {
    Cursor cursor = null;
    try {
      // With no helper and no foreground activity, nothing is loaded and the current in-memory
      // list is left unchanged.
      if (LockedExplorer.dbHelper == null) {
        if (LockedExplorer.foregroundActivity != null) {
          LockedExplorer.dbHelper = new LockedExplorerDatabaseHelper(
              LockedExplorer.foregroundActivity
                  .getApplicationContext(),
                  "AllowedDirs",
                  LockedExplorerDatabaseHelper.databaseVersion);
          Logger.traceMessage("SQlConnector is null ,created instance of it ");
          // The second call finds dbHelper set and takes the loading branch; the context argument
          // is only passed along.
          loadAllowedFolders(context);
        }

      } else if (LockedExplorer.dbHelper != null) {
        SQLiteDatabase db = LockedExplorer.dbHelper.getReadableDatabase();
        db.beginTransaction();
        cursor = db
            .rawQuery(
                "SELECT _id,Path,password,allowSubDirs,customIconPath FROM LockedFileExploreDatabase ORDER BY _id",
                null);
        // Clearing first means the list ends up holding only the rows read here, with no
        // duplicates from an earlier load.
        LockedExplorer.settings.getAllowedFolders()
            .clear();
        if (cursor != null) {
          for (int i = 0; i < cursor.getCount(); i++) {

            cursor.moveToPosition(i);
            int currentOrder = cursor.getInt(cursor
                .getColumnIndex("_id"));
            String currentPath = cursor
                .getString(cursor.getColumnIndex("Path"));
            // Rows with a negative _id or a blank Path are skipped; for example a row with _id 3
            // and Path "/sdcard/docs" becomes an AllowedFolder with order 3.
            if (currentOrder >= 0
                && !CommonTools.isBlank(currentPath)) {

              // allowSubDirs is stored as text; Boolean.parseBoolean gives true only for "true" in
              // any case, so null or any other text means false.
              boolean allowSubDirs = Boolean
                  .parseBoolean(cursor.getString(cursor
                      .getColumnIndex("allowSubDirs")));
              String customIconPath = cursor.getString(cursor
                  .getColumnIndex("customIconPath"));
              String password = cursor.getString(cursor
                  .getColumnIndex("password"));
              AllowedFolder rootDir = new AllowedFolder(
                  currentOrder, currentPath, password,
                  allowSubDirs, customIconPath);

              LockedExplorer.settings.getAllowedFolders().add(rootDir);
 
            }
          }
          db.setTransactionSuccessful();
          db.endTransaction();
          db.close();
          cursor.close();
        }
      }
    } catch (SQLiteException e) {
      Logger.logException(e);
    } 
  }

  public static void clearAllowedFolders(Context context) {
    try {
      if (LockedExplorer.dbHelper == null) {
        if (LockedExplorer.foregroundActivity != null) {
          LockedExplorer.dbHelper = new LockedExplorerDatabaseHelper(
              LockedExplorer.foregroundActivity
                  .getApplicationContext(),
                  "AllowedDirs",
                  LockedExplorerDatabaseHelper.databaseVersion);
          Logger.traceMessage("SQlConnector is null ,created instance of it ");
          // As in loading, the repeated call finds the new helper and runs the delete branch.
          clearAllowedFolders(context);
        }

      } else {
        SQLiteDatabase db = LockedExplorer.dbHelper.getWritableDatabase();
        db.beginTransaction();
        db.delete("LockedFileExploreDatabase", null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        // The in-memory list is emptied only after the delete has been committed.
        LockedExplorer.settings.getAllowedFolders()
            .clear();
      }
    } catch (SQLiteException e) {
      Logger.logException(e);
    } 
  }
}
