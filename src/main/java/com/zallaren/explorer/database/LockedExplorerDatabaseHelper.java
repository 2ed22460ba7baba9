/*
 * Creates the SQLite schema: the LockedFileExploreDatabase table for allowed folders, with one row
 * per distinct Path, and the cloudaccess table. onUpgrade does nothing, so raising the version
 * leaves existing tables unchanged.
 */
package com.zallaren.explorer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LockedExplorerDatabaseHelper extends SQLiteOpenHelper{

    /**
     * Passed by every helper construction in AllowedFolderDao. SQLiteOpenHelper runs onCreate when
     * the database has no stored version yet.
     */
    public static int databaseVersion = 1;

    public LockedExplorerDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    
    public final void onCreate(SQLiteDatabase db) {

        db.execSQL("drop table if exists "
                + "LockedFileExploreDatabase" + " ; ");

        // UNIQUE(Path) ON CONFLICT IGNORE turns a second insert of the same path into a silent
        // no-op instead of an error. allowSubDirs is 0 when a row gives no value.
        db
                .execSQL(
                        "CREATE TABLE "
                                + "LockedFileExploreDatabase"
                                + " ("
                                + "_id" + " integer primary key ,"
                                + " Path" + " text not null ,"
                                + "password" +" text ,"
                                + " customIconPath" + " text ,"
                                + " allowSubDirs" +" integer default 0,UNIQUE("+"Path"+") ON CONFLICT IGNORE); "); 
        // Cloud export/import history of the shared library (CloudAccessDao).
        db.execSQL("CREATE TABLE IF NOT EXISTS cloudaccess (_id integer primary key autoincrement,"
                + " cloudid text, isimport integer, timeat text);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {

    }
}
