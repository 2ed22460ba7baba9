/*
 * Keeps a log of cloud import and export events in the cloudaccess table of a database the caller
 * supplies, and reads that log back as CloudRecord objects. saveRecord replaces any earlier row
 * for the same non-null cloud id, so each such id keeps only its latest entry. loadRecords returns
 * the rows newest first and then closes the database it was given.
 */
package com.zallaren.common.cloud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zallaren.common.tool.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CloudAccessDao
{ private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
	
	public static final void clearAll(SQLiteDatabase db) {
		Logger.traceEnter();
		try {
			db.delete("cloudaccess", null, null);
		} catch (Exception e) {
			Logger.logException(e);
		}		
		Logger.traceExit();
	}
	
	public static final void saveRecord(SQLiteDatabase db, String cloudId, int importType, Date timeAt) {
		Logger.traceEnter();
		try {
			// a null id never matches an existing row
			if (cloudId != null) {
				db.delete("cloudaccess", "cloudid=?", new String[] { cloudId });
			}
			ContentValues values = new ContentValues();
			values.put("cloudid", cloudId);
			values.put("isimport", importType);
			// A missing date is stored as an empty string, not NULL, so the loaded record shows an
			// empty time.
			values.put("timeat", timeAt != null ? dateFormat.format(timeAt) : "");
			db.insert("cloudaccess", null, values);
		} catch (Exception e) {
			Logger.logException(e);
		}
		Logger.traceExit();
	}
	

    
	public static List<CloudRecord> loadRecords(SQLiteDatabase db)
	{    	
		Logger.traceEnter();
		List<CloudRecord> result = new ArrayList<CloudRecord>();
	    try
	    {
	        String[] columns = { "_id", "cloudid", "isimport", "timeat" };
	        
	        Cursor cursor = db.query("cloudaccess", columns, null, null, null, null, "_id DESC");
	        int totalAccessRecordsFound = 0;
	        while (cursor.moveToNext()) {
	        	totalAccessRecordsFound++;
	        	// The indexes follow the columns array (1 is cloudid, 3 is timeat, 2 is isimport)
	        	// and are reordered to match the constructor's parameters.
	        	result.add(new CloudRecord(cursor.getString(1), cursor.getString(3), cursor.getInt(2)));
	        }
	        
	        cursor.close();	
	        // This also closes the caller's database, so the caller must reopen it before using it
	        // again.
	        db.close();	    
	        Logger.traceMessage("Total Analytics Records Found : " + totalAccessRecordsFound);
	    }
	    catch (SQLException ex)
	    {
	    	Logger.logException(ex);
	    }
	    Logger.traceExit();
	    return result;
	}	 
}
