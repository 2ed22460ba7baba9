package com.zallaren.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.zallaren.common.cloud.CloudAccessDao;
import com.zallaren.common.R;
import com.zallaren.common.tool.CloudSettingsClient;
import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.CommonTools;

import java.io.IOException;
import java.util.Date;
import java.util.Dictionary;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Activity to export settings to a new cloud id or to open an existing cloud.
 */
public class ExportCloudSettings extends Activity{

	/**
	 * Static, so it outlives any one instance. onNewCloudClick clears it before each export, and
	 * the request thread reads it when dialog 1007 is prepared.
	 */
	public static String cloudId = "" ;
	/**
	 * Title and body for dialog 788. The main-thread handler writes them, then removes and shows
	 * dialog 788, so it is built anew for each result.
	 */
	private static String cloudTitle;
	private static String cloudMessage;

    /**
     * Unregisters before super.finish(), so it happens on every finish path, including the early
     * exit in onCreate.
     */
    @Override
    public synchronized void finish() {
        // This is needed for unregister activity
        CommonTools.unregisterActivity(this);
        super.finish();
    }

    /**
     * A click handler taking a View. If the layout names it in an onClick attribute, it must stay
     * public with this exact signature.
     */
    public void onBackButtonClick(View view) 
    {
    	onBackPressed();
    }
    
    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);  	         
    
        // The shared settings manager is needed by every action here. Without it, open the app's
        // launch activity and close this one.
        if(ImportExportSettings.settingsManager == null)
		{
    		try
    		{
    			Logger.traceMessage("Pref was null so going back to package launch><");
    			
		        Intent intent;
				String packageName;
				
	            // Any exception from the launch is swallowed, for example when there is no launch
	            // intent, so finish() below still runs.
	            packageName = getApplicationContext().getPackageName();		        
		        intent = getPackageManager().getLaunchIntentForPackage(packageName);
		        startActivity(intent);
    		}
    		catch(Exception e)
    		{    			
    		}
    		finish();
		}    	
		else
		{
			boolean isActivated = ImportExportSettings.settingsManager.isActivated();
            CommonTools.applyWindowFlags(this, isActivated, true, false);
			setContentView(R.layout.export_cloud_settings);
			
        }
    }
    
    public void onExistingCloudClick(View view)
    {
    	// Both flags are passed as the string "false", not as booleans, so the receiver must read
    	// them as string extras.
    	startActivity(new Intent(this, ExistingCloudImportExport.class).putExtra("autoimportsettings", "false").putExtra("importsettings", "false"));
    }
    
    public void onNewCloudClick(View view) 
    {
		ImportExportSettings.settingsManager.isCloudUsedOnce();
		
		// Cleared so that an id from an earlier export is not passed to CloudSettingsClient.exportSettings. That
		// call starts in onPrepareDialog(1007), which showDialog triggers.
		cloudId = "";
		showDialog(1007);
    }
    
    /**
     * Activity caches the dialogs it creates, so this runs once per id. Work needed on every show
     * belongs in onPrepareDialog.
     */
    protected synchronized Dialog onCreateDialog(int id) 
    {
		Dialog dialog = null;
		
	    System.out.println("On Create Dialog : " + id);
	    
	    switch(id)
	    {	
	    case 1007:
	    	// Spinner that stays up on outside touches. Handler message 2 dismisses it.
	    	dialog = new ProgressDialog(this);
	    	((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((ProgressDialog)dialog).setTitle(R.string.cloud_export_title);
			((ProgressDialog)dialog).setMessage(getResources().getString(R.string.cloud_export_progress));			
			((ProgressDialog)dialog).setCanceledOnTouchOutside(false);
			break;
	    case 788:
	    	// Title and message are captured at creation, which happens for each result, and the
	    	// show listener below applies them again on show.
	    	final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(cloudTitle)
			.setMessage(cloudMessage).setPositiveButton("OK", null).create();
			dialog = alertDialog;
			alertDialog.setCanceledOnTouchOutside(false);
			// setOnShowListener exists only from API 8. On older versions the dialog keeps its
			// title and message from the build and the plain OK button.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						((AlertDialog) dialog).setTitle(cloudTitle);
						((AlertDialog) dialog).setMessage(cloudMessage);

					}
				});

				// Case-insensitive check at creation. The copy and close buttons are added only when
				// the message contains "cloud id:".
				if (cloudMessage != null && cloudMessage.toLowerCase().contains("cloud id:")) {

					alertDialog
							.setButton(DialogInterface.BUTTON_POSITIVE,
									"Copy To Clipboard",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int which) {

											ClipboardManager clipboard;
											// From API 11 the service is
											// android.content.ClipboardManager, which extends the
											// older android.text class, so one variable holds
											// either.
											if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
												clipboard = (android.content.ClipboardManager) ImportExportSettings.settingsManager.context
														.getSystemService(Context.CLIPBOARD_SERVICE);
											} else {
												clipboard = (ClipboardManager) ImportExportSettings.settingsManager.context
														.getSystemService(Context.CLIPBOARD_SERVICE);
											}
											// Copies the stored export id itself, not the dialog
											// text with its label.
											if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
												clipboard.setText(ImportExportSettings.settingsManager
														.getCloudExportId());
											} else {
												// Gets a handle to the clipboard service.
												android.content.ClipboardManager clipboard1 = (android.content.ClipboardManager) clipboard;
												// Creates a new text clip to put on the clipboard
												android.content.ClipData clip = android.content.ClipData
														.newPlainText(
																"", ImportExportSettings.settingsManager
																		.getCloudExportId());
												clipboard1.setPrimaryClip(clip);

											}
											Toast.makeText(
													ImportExportSettings.settingsManager.context,
													"Successfully copied cloud id to clipboard!",
													Toast.LENGTH_SHORT).show();
										}

									});

					alertDialog
							.setButton(DialogInterface.BUTTON_NEGATIVE,
									"Close",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int which) {

											alertDialog.dismiss();
										}

									});
				}

			}
			
	    	break;
	        	
	    default:
	    	dialog = super.onCreateDialog(id);
	    	break;
	    }
	    
		return dialog;
    }
  //Prepare dialog, create threads for doing long running work here.
    protected synchronized void onPrepareDialog(int id, final Dialog dialog) 
    {
	    System.out.println("On Prepare Dialog : " + id);
	    
	    switch(id)
	    {
        // Runs on every showDialog(1007), so each show starts a fresh request thread.
        case 1007:
        	
        	// Built here on the main thread, so handleMessage runs there while the worker only
        	// posts. Message 1 shows dialog 788 with obj as its text; message 2 dismisses the
        	// spinner. Every path sends 1 before 2.
        	final Handler handler = new Handler() 
        	{
                @Override
                public void handleMessage(Message message) 
                {
                    super.handleMessage(message);
                    switch (message.what) 
                    {
                    case 1:
                    	try{
                    	cloudTitle = getResources().getString(R.string.cloud_export_title);
                    	cloudMessage = (String) message.obj;
                        removeDialog(788);
                        showDialog(788);
                    	}catch(Exception e){
                    		Logger.logException(e);
                    	}
                        break;
                    case 2:
                    	try{
                            if(dialog != null)
                                dialog.dismiss();
                        }catch(Exception e){
                        	Logger.logException(e);
                        }
                        break;
                    }
                }
            };

            new Thread() 
            {  
                public void run() 
                {
                	try 
	                {
                		CloudSettingsClient.exportSettings(cloudId, ExportCloudSettings.this, ImportExportSettings.settingsManager, new CloudSettingsClient.ResponseCallback() 
                		{   
                			public void onResponse(Dictionary<String, List<String>> responseDict) 
								{
									try{
									// A missing ResponseResult defaults to "false" and takes the
									// failure path.
									String result = CommonTools.getValueOrDefault(responseDict, "ResponseResult", String.valueOf(false));
									if(result.equalsIgnoreCase("true"))
									{
										// This local shadows the static cloudId field, which keeps
										// its value.
										String cloudId = CommonTools.getFirstValue(responseDict,
												"ResponseCloudID");
										// Store the id, record it in CloudAccessDao and mark the
										// cloud used before telling the UI. If any step throws, no
										// success message is sent and the catch reports the error.
										ImportExportSettings.settingsManager.setCloudExportId(cloudId);
										
										SQLiteDatabase db = ImportExportSettings.dbHelper.getWritableDatabase();
										CloudAccessDao.saveRecord(db, cloudId, 1, new Date());
										
										ImportExportSettings.settingsManager.markCloudUsed();
										handler.sendMessage(Message.obtain(handler, 1, getResources().getString(R.string.cloud_id_label)+cloudId));
									}
									else
									{
										String message = CommonTools.getFirstValue(responseDict, "ResponseMessage");
										handler.sendMessage(Message.obtain(handler, 1, message));
									}
									}
									catch(Exception exception){
										try {
											// ClientProtocolException extends IOException, so it
											// must be tested first or it would get the connection
											// message.
											if (exception instanceof ClientProtocolException)
												handler.sendMessage(Message.obtain(handler, 1,
														getResources().getString(R.string.cloud_protocol_error)));
											else if (exception instanceof IOException)
												handler.sendMessage(Message.obtain(handler, 1,
														getResources().getString(R.string.cloud_connection_error)));
											else {
												String message = exception.getMessage();
												// An empty exception message falls back to the
												// generic text. Only these unclassified exceptions
												// are logged.
												if (CommonTools.isEmpty(message))
													message = getResources().getString(
															R.string.cloud_unknown_error);
												handler.sendMessage(Message.obtain(handler, 1, message));
												Logger.logException(exception);
											}
										} catch (Exception ignored) {
											// If building the error text fails, the original
											// exception is logged. The finally still sends 2, so
											// the spinner closes.
											Logger.logException(exception);
										} finally {
											handler.sendMessage(Message.obtain(handler, 2));
										}
									}
									finally
									{
										handler.sendMessage(Message.obtain(handler, 2));
									}
                				}

                			// Same mapping for errors reported by the requester.
                			public void onError(Exception exception) {
                				try {
                					if (exception instanceof ClientProtocolException)
                						handler.sendMessage(Message.obtain(handler, 1,
                								getResources().getString(R.string.cloud_protocol_error)));
					    			else if (exception instanceof IOException)
					    				handler.sendMessage(Message.obtain(handler, 1,
					    						getResources().getString(R.string.cloud_connection_error)));
					    			else {
					    				String message = exception.getMessage();
					    				if (CommonTools.isEmpty(message))
					    					message = getResources().getString(
					    							R.string.cloud_unknown_error);
	                					handler.sendMessage(Message.obtain(handler, 1, message));
	                					Logger.logException(exception);
	                				}
                				} catch (Exception ignored) {
                					Logger.logException(exception);
                				} finally {
                					handler.sendMessage(Message.obtain(handler, 2));
                				}
	                		}

	                	});

                	} catch (Exception exception) {
                		// Same mapping for exceptions thrown by send itself.
                		try {
                			if (exception instanceof ClientProtocolException)
                				handler.sendMessage(Message.obtain(handler, 1,
                						getResources().getString(R.string.cloud_protocol_error)));
	    			else if (exception instanceof IOException)
	    				handler.sendMessage(Message.obtain(handler, 1,
	    						getResources().getString(R.string.cloud_connection_error)));
	    			else {
	    				String message = exception.getMessage();
	    				if (CommonTools.isEmpty(message))
	    					message = getResources().getString(R.string.cloud_unknown_error);
                        handler.sendMessage(Message.obtain(handler, 1, message));
                        Logger.logException(exception);
                    }
                		} catch (Exception ignored) {
                			Logger.logException(exception);
                		} finally {
                			handler.sendMessage(Message.obtain(handler, 2));
                		}
                	}
                }
            }.start();
	        
            break;
                        
	    default:
	    	break;
	    }
    }
}
