/*
 * Writes AllowedFolder records into the LockedFileExploreDatabase table through the shared
 * LockedExplorerDatabaseHelper, with one short transaction per call. Each public method first
 * checks LockedExplorer.dbHelper. When it is null, the method builds a helper from whichever
 * context it can reach and then calls itself once more; that second pass takes the normal path
 * because the helper is now set. toContentValues maps a folder to the four data columns and leaves
 * _id for SQLite to assign. The settings import calls deleteAll and then insertFolder for each
 * folder, while saveFolder and deleteFolder work on one row by its id.
 */
package com.zallaren.explorer.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zallaren.common.tool.Logger;
import com.zallaren.explorer.LockedExplorer;
import com.zallaren.explorer.importexportsettings.AllowedFolder;
import com.zallaren.explorer.menu.AllowedDirsList;
import com.zallaren.explorer.menu.SelectAllowedDirs;

/**
 * Each method builds the shared helper in LockedExplorer.dbHelper on first use, with
 * database name "AllowedDirs". Each returns -1 when an SQLException is caught, or when no context
 * is at hand to build the helper.
 */
public final class AllowedFolderDao {
	
    /**
     * Puts four columns and no _id, so an insert gets a new row id from SQLite. The key 'path'
     * reaches the 'Path' column because SQLite column names are case-insensitive. Any exception,
     * such as from a null folder, is logged, and the values filled so far are returned.
     */
    private static ContentValues toContentValues(AllowedFolder folder) {
    	Logger.traceEnter();
        ContentValues values = new ContentValues(4);
        try {
            values.put("path", folder.getPath());
            values.put("password", folder.getPassword());
            values.put("customIconPath", folder.getCustomIconPath());
            values.put("allowSubDirs", folder
                    .isAllowSubFolder());
        } catch(Exception e) {
            Logger.logException(e);            
        } finally {
        	Logger.traceExit();
        }
        return values;
    }

    /**
     * Removes every row of the table, since both the where clause and its arguments are null.
     */
    public static int deleteAll() {
    	int deletedRows = -1;
		Logger.traceEnter();
		SQLiteDatabase  db = null;
		try {
			// Without a helper and no way to make one, -1 is returned. Once one is made, the
			// nested call's result is returned.
			if(LockedExplorer.dbHelper == null) {
				if(LockedExplorer.isWindowActive() &&  LockedExplorer.foregroundActivity!=null) {
					LockedExplorer.dbHelper =  new LockedExplorerDatabaseHelper(LockedExplorer.foregroundActivity.getApplicationContext(),"AllowedDirs",
		        			LockedExplorerDatabaseHelper.databaseVersion);
				} else {
					return deletedRows;
				}
 				Logger.traceMessage("SQlConnector is null ,created instance of it ");
 				return deleteAll();
			}
    		// Opened again on each call because every method closes the database at its end.
    		db = LockedExplorer.dbHelper.getWritableDatabase();
    		db.beginTransaction();
    		deletedRows = db.delete("LockedFileExploreDatabase", null, null);
    		db.setTransactionSuccessful();
    		db.endTransaction();
    		db.close();
    	} catch (SQLException e) {
    		Logger.logException(e);
    	} finally {
	    	Logger.traceExit();
    	}
        return deletedRows;
    }

    public static int insertFolder(AllowedFolder folder) {
    	int id = -1;
		Logger.traceEnter();
		SQLiteDatabase  db = null;
		try {
			// Unlike the other methods, this one needs only a non-null foreground activity;
			// whether the window is active is not checked.
			if(LockedExplorer.dbHelper == null) {
				if( LockedExplorer.foregroundActivity!=null) {
					LockedExplorer.dbHelper =  new LockedExplorerDatabaseHelper(LockedExplorer.foregroundActivity.getApplicationContext(),"AllowedDirs",
		        			LockedExplorerDatabaseHelper.databaseVersion);
				} else {
					return id;
				}
 				Logger.traceMessage("SQlConnector is null ,created instance of it ");
 				id = insertFolder(folder);
			} else {
	    		db = LockedExplorer.dbHelper.getWritableDatabase();
	    		db.beginTransaction();
	    		// The int cast keeps the row id from insert. A folder whose path already exists is
	    		// skipped by the table's ON CONFLICT IGNORE rule rather than raising an
	    		// SQLException.
	    		id = (int)db.insert("LockedFileExploreDatabase", null, toContentValues(folder));
	    		Logger.traceMessage("Inserted new row id = "+id);
	    		db.setTransactionSuccessful();
	    		db.endTransaction();
	    		db.close();
			}
    	} catch (SQLException e) {
    		Logger.logException(e);
    	} finally {
	    	Logger.traceExit();
    	}
        return id;
    }

    public static int saveFolder(AllowedFolder folder) {
    	int id = -1;
		Logger.traceEnter();
		SQLiteDatabase  db = null;
		try {
			if(LockedExplorer.dbHelper == null) {
				if(LockedExplorer.isWindowActive() && LockedExplorer.foregroundActivity!=null) {
					LockedExplorer.dbHelper =  new LockedExplorerDatabaseHelper(LockedExplorer.foregroundActivity.getApplicationContext(),"AllowedDirs",
		        			LockedExplorerDatabaseHelper.databaseVersion);
				}
				else if(SelectAllowedDirs.context!=null){
					LockedExplorer.dbHelper =  new LockedExplorerDatabaseHelper(SelectAllowedDirs.context,"AllowedDirs",
		        			LockedExplorerDatabaseHelper.databaseVersion);
				} else {
					return id;
				}
 				Logger.traceMessage("SQlConnector is null ,created instance of it ");
 				id = saveFolder(folder);
			} else {
				
	    		db = LockedExplorer.dbHelper.getWritableDatabase();
	    		db.beginTransaction();
	    		// An id of -1 marks a folder not yet stored, which is the default from
	    		// AllowedFolder's no-argument constructor. For example, a folder with id 7 runs an
	    		// update where _id=7 and returns 7 even when no row had that id, because the
	    		// update count is not read.
	    		if (folder.getId() == -1) {
	    			id = (int)db.insert("LockedFileExploreDatabase", null, toContentValues(folder));
	    			Logger.traceMessage("Inserted new row id = "+id);
	    		} else {
	    			db.update("LockedFileExploreDatabase", toContentValues(folder), "_id" + "="
						+ folder.getId(), null);
					id = folder.getId();
	    		}
	    		db.setTransactionSuccessful();
	    		db.endTransaction();
	    		db.close();			
			}
    	} catch (SQLException e) {
    		Logger.logException(e);
    	} finally {
	    	Logger.traceExit();
    	}
        return id;
    }
    

    public static int deleteFolder(AllowedFolder folder) {
    	Logger.traceEnter();
        int deletedRows = -1;
        SQLiteDatabase  db = null;
        try {
            if(LockedExplorer.dbHelper == null) {
               
                if( LockedExplorer.isWindowActive() && LockedExplorer.foregroundActivity!=null) {
                    LockedExplorer.dbHelper =  new LockedExplorerDatabaseHelper(LockedExplorer.foregroundActivity.getApplicationContext(),"AllowedDirs",
                            LockedExplorerDatabaseHelper.databaseVersion);
                }
                else if(AllowedDirsList.activityContext !=null){
                    LockedExplorer.dbHelper =  new LockedExplorerDatabaseHelper(AllowedDirsList.activityContext,"AllowedDirs",
                            LockedExplorerDatabaseHelper.databaseVersion);
                } else {
                    return deletedRows;
                }
                Logger.traceMessage("SQlConnector is null ,created instance of it ");
                return deleteFolder(folder);
            }
            
            db = LockedExplorer.dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Returns the number of rows removed: 1 when a row has the folder's id, 0 when none
            // does.
            deletedRows = db.delete("LockedFileExploreDatabase", "_id" + "="
                                + folder.getId(), null);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (SQLException e) {
            Logger.logException(e);
        } finally {
            Logger.traceExit();
        }
        return deletedRows;
    }
}
