/*
 * Lets the user pick a cloud ID (typed, scanned from a QR code, or tapped in a paged history list)
 * and then exports settings to it, imports settings from it, or stores it as the auto-import ID,
 * depending on intent extras read in onCreate. Export and import show a spinner dialog through
 * showDialog; onPrepareDialog then starts a worker thread that calls CloudSettingsClient and posts
 * results back to main-thread Handlers. The Handlers show the result alert (dialog 788), dismiss
 * the spinner and refresh the history. The static cloudId, dialogTitle and dialogMessage fields
 * carry values between the click handler, the worker threads and dialog creation, so they must be
 * set before the matching showDialog call.
 */
package com.zallaren.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.R;
import com.zallaren.common.cloud.CloudAccessDao;
import com.zallaren.common.cloud.CloudRecord;
import com.zallaren.common.cloud.CloudRecordAdapter;
import com.zallaren.common.tool.CloudSettingsClient;
import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.ResultCode;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class ExistingCloudImportExport extends Activity { 

	/**
	 * Set by onCloudClick before any export or import starts, and read later by the worker threads
	 * and by uiHandler's SUCCESS branch when saving the history record.
	 */
	public static String cloudId = "";
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ListView historyList;
	private EditText cloudIdField;
	private TextView pageLabel;
	private ArrayList<CloudRecord> history;
	private ProgressDialog progressDialog;
	/**
	 * Static, so it is shared by every instance of this screen; set through setListener, called
	 * only in auto-import mode, and cleared in finish.
	 */
	private static CloudIdListener listener;
	/**
	 * At most one of these two flags is set, in onCreate; with neither set the screen exports.
	 */
	private boolean importSettings = false;
	private boolean autoImportSettings = false;
	
	/**
	 * Static, and set just before showDialog(788). The dialog is removed first, so it is built
	 * anew for each result, with the copy button only for a message naming a cloud ID.
	 */
	private static String dialogTitle;
	private static String dialogMessage;
	
	/**
	 * Total number of history pages
	 */
	public int pageCount = 0;
	
	/**
	 * Index of the history page currently shown
	 */
	private int pageIndex = 0;

	/**
	 * Clears the static listener as well as unregistering, so the reference does not outlive this
	 * screen.
	 */
	@Override
	public synchronized void finish() {
		CommonTools.unregisterActivity(this);
		listener = null;
		super.finish();
		
	}

	/**
	 * Only a successful scan started by onCloudQRScanClick fills the field; a cancelled scan does
	 * nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {  
	    //Handle the barcode scanner results here.  
	    super.onActivityResult(requestCode, resultCode, intent);  
	    //Make sure the request was successful  
	    if (requestCode == IntentIntegrator.REQUEST_CODE
	    		&& resultCode == RESULT_OK ) {  
	        String contents = intent.getStringExtra("SCAN_RESULT");  
	        
	        // The same rule as every other cloud ID check here: more than 9 characters after
	        // trimming, so a 10-character ID passes and a 9-character one shows the toast.
	        if(contents!=null && contents.trim().length() >9)
	        cloudIdField.setText(contents);  
	        else
        	{
	        	Toast.makeText(ExistingCloudImportExport.this, "Invalid CloudID!", Toast.LENGTH_SHORT).show();
        	}
	    }         
	} 
	
	
	/**
	 * Deletes every stored history record, then has uiHandler reload the list, which hides the
	 * paging and clear controls once it is empty.
	 */
	public void onClearHistoryClick(View view)
	{
		try {
			Logger.traceEnter();
			CloudAccessDao.clearAll(ImportExportSettings.dbHelper.getWritableDatabase());
			uiHandler.sendEmptyMessage(3);
			
		} catch (Exception e) {
			Logger.logException(e);
		}
		Logger.traceExit();
	}
	/**
	 * All three branches apply the same length check, but they store the untrimmed field text in
	 * cloudId.
	 */
	public void onCloudClick(View view) {
		if(autoImportSettings){
			if(cloudIdField.getText()!=null && cloudIdField.getText().toString().trim().length()>9 )
			{
				cloudId = cloudIdField.getText().toString();
				Logger.traceMessage("Auto Importing set from cloud:" + cloudId);
				ImportExportSettings.settingsManager.setAutoImportCloudId(cloudId);
	        	// No null check here, so auto-import mode expects setListener to have been called
	        	// before this click.
	        	listener.onCloudIdSet(cloudId);
				onBackPressed();
				
			}
			else
			{
				Toast.makeText(ExistingCloudImportExport.this, "Invalid Cloud ID!", Toast.LENGTH_SHORT).show();
			}
		}else
		if(importSettings)
		{
			if(cloudIdField.getText()!=null && cloudIdField.getText().toString().trim().length()>9 )
			{
				cloudId = cloudIdField.getText().toString();
				Logger.traceMessage("Importing from cloud:" + cloudId);
				// Only opens the spinner; the import itself starts in onPrepareDialog, which runs
				// each time dialog 1008 is shown.
				showDialog(1008);
			}
			else
			{
				Toast.makeText(ExistingCloudImportExport.this, "Invalid Cloud ID!", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			if(cloudIdField.getText()!=null && cloudIdField.getText().toString().trim().length()>9 )
			{
				cloudId = cloudIdField.getText().toString();
				Logger.traceMessage("Exporting to cloud:" + cloudId);
				showDialog(1007);
			}
			else
			{
				Toast.makeText(ExistingCloudImportExport.this, "Invalid Cloud ID!", Toast.LENGTH_SHORT).show();
			}
		}	
	
	}
	
	/**
	 * Opens the QR code generator for the entered cloud id
	 **/  
	public void onCloudQRGenClick(View view)
	{
		if(cloudIdField.getText()!=null && cloudIdField.getText().toString().trim().length()>9 )
        {
			// Passes the ID through a static field, which the generator screen reads after it
			// starts.
			CloudQRCodeGenerator.content = cloudIdField.getText().toString();
			Intent gotoQRGen = new Intent(this, CloudQRCodeGenerator.class);
			startActivity(gotoQRGen);
        }
        else
        {
        	Toast.makeText(ExistingCloudImportExport.this, "Invalid CloudID!", Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Starts a barcode scan, offering to install the scanner app if it is missing
	 */
	public void onCloudQRScanClick(View view) { 
		
		IntentIntegrator.initiateScan(ExistingCloudImportExport.this, 
				"Install Barcode Scanner?", 
				"This application requires Barcode Scanner. Would you like to install it?", 
				"Yes", "No");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the shared settings manager this screen cannot work, so it relaunches the app's
		// launch activity and closes; any failure of that relaunch is ignored.
		if(ImportExportSettings.settingsManager==null) {
			try {
				Logger.traceMessage("Pref was null so going back to package launch><");
				String packageName = getApplicationContext().getPackageName(); 
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
				startActivity(launchIntent);	
			} catch (Exception e) {
			}
			
			//Force close current activity
			finish();
			
		}else{
			boolean isActivated = ImportExportSettings.settingsManager.isActivated();
			CommonTools.applyWindowFlags(this, isActivated, true, false);
			setContentView(R.layout.cloud_import_export);
			TextView titleView = (TextView)findViewById(R.id.cloud_title);
			final Button actionButton = (Button)findViewById(R.id.cloud_action_button);
			historyList = (ListView)findViewById(R.id.cloud_history_list);
			cloudIdField = (EditText)findViewById(R.id.cloud_id_field);
			prevButton = (ImageButton)findViewById(R.id.cloud_prev_page);
			nextButton = (ImageButton)findViewById(R.id.cloud_next_page);
			pageLabel = (TextView)findViewById(R.id.cloud_page_label);

			if(getIntent()!=null && getIntent().getExtras()!=null)
			{
				// The extras are compared case-insensitively with "true", so "TRUE" also works,
				// and a missing extra yields null, which never matches. If both extras are set,
				// importsettings wins.
				if(String.valueOf(true).equalsIgnoreCase(getIntent().getExtras().getString("importsettings")))
				{
					importSettings = true;
				}else if(String.valueOf(true).equalsIgnoreCase(getIntent().getExtras().getString("autoimportsettings"))){ 
					autoImportSettings = true;
				}
			}
			if(autoImportSettings){
				titleView.setText("Auto Import Settings");
				actionButton.setText("Ok");
				// Pre-fills the field with the stored auto-import ID only if it would pass the
				// same more-than-9-characters rule.
				if(ImportExportSettings.settingsManager.getAutoImportCloudId().length()>9)
				cloudIdField.setText(ImportExportSettings.settingsManager.getAutoImportCloudId());
			}else
			if(importSettings)
			{
				titleView.setText("Import Settings");
				actionButton.setText("Import");
			}
			else
			{
				titleView.setText("Export Settings");
				actionButton.setText("Export");
			}
			
			final TextView historyTitle = (TextView)findViewById(R.id.cloud_history_title);
			history = CommonTools.loadDatabaseEntries();
			// Ceiling division by the page size of 10: 23 records give 1 + 2 = 3 pages, 20 records
			// give 0 + 2 = 2, and no records give 0.
			pageCount = (history.size() % 10 != 0 ? 1 : 0) + history.size()/10;
			showPage(0);
			updatePageButtons();
			nextButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The paging buttons are hidden at either end by updatePageButtons, which
					// keeps pageIndex within the pages.
					pageIndex++;
					showPage(pageIndex);
					updatePageButtons();
				}
			});
			prevButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					pageIndex--;
					showPage(pageIndex);
					updatePageButtons();
				}
			});
			
			
			final TextView clearHistoryButton = (TextView)findViewById(R.id.cloud_clear_history);
			final LinearLayout historyButtonsLayout = (LinearLayout) findViewById(R.id.cloud_history_buttons);
			// With no records the paging and clear controls are hidden, so the page label's count
			// of 0 is not shown with a usable button.
			if(history.size() > 0)
			{
				historyButtonsLayout.setVisibility(View.VISIBLE);
				clearHistoryButton.setVisibility(View.VISIBLE);
				historyTitle.setVisibility(View.VISIBLE);
				historyTitle.setText("History");
			}
			else
			{
				historyButtonsLayout.setVisibility(View.GONE);
				historyTitle.setText("No History");
				clearHistoryButton.setVisibility(View.GONE);
			}
			
			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Tapping a history entry copies its ID into the field; it does not start an
					// export or import.
					CloudRecord record = (CloudRecord) historyList.getItemAtPosition(position);
					cloudIdField.setText(record.cloudId);
				}
			});
			
		}
	}

	/**
	 * Builds each dialog once per id; 1007 and 1008 are reused across shows, while 788 is removed
	 * before every show so its buttons match the new message.
	 */
	@Override
	protected synchronized Dialog onCreateDialog(int id) {
		System.out.println("On Create Dialog : " + id);
		ProgressDialog progressDialog;
		switch(id) {
			case 1007:
				progressDialog = new ProgressDialog(this);
			    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    progressDialog.setTitle(getResources().getString(R.string.export_settings_title));
			    progressDialog.setMessage(getResources().getString(R.string.exporting_settings_message));
			    progressDialog.setCanceledOnTouchOutside(false);
			    return progressDialog;
			case 1008:
				progressDialog = new ProgressDialog(this);
			    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    progressDialog.setTitle(getResources().getString(R.string.import_settings_title));
			    progressDialog.setMessage(getResources().getString(R.string.importing_settings_message));
			    progressDialog.setCanceledOnTouchOutside(false);
			    return progressDialog;
			case 1006:
				// ProgressDialog.show shows the dialog at once and keeps it in the field, which
				// uiHandler's 1006 branch later dismisses.
				this.progressDialog = ProgressDialog.show(ExistingCloudImportExport.this, "Import Settings",
				"Importing file... Please Wait.....", true);
				this.progressDialog.setCancelable(false);
				return this.progressDialog;
				
			case 788: 
				final AlertDialog thisDialog = new AlertDialog.Builder(this)
				.setTitle(dialogTitle)
				.setMessage(dialogMessage)
				.setPositiveButton("OK", null)
				.create();
				thisDialog.setCanceledOnTouchOutside(false);
				// setOnShowListener exists only from API 8. Older devices show the title and
				// message from the build.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
					thisDialog.setOnShowListener(
						new DialogInterface.OnShowListener() {
							public void onShow(DialogInterface dialog) {
								((AlertDialog)dialog).setTitle(dialogTitle);
								((AlertDialog)dialog).setMessage(dialogMessage);
							}
						}
					);
				
					//if export show copy to clipboard button
					if(dialogMessage != null && dialogMessage.toLowerCase().contains("cloud id:"))
					{
						// Replaces the plain OK button with a copy action and adds Close. Whether
						// this happens depends on the message text, including resource text,
						// containing "cloud id:" in any case.
						thisDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Copy To Clipboard", 
								new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										ClipboardManager clipboard;
										
										// android.content.ClipboardManager extends the older
										// android.text.ClipboardManager, so either service object
										// fits the same variable.
										if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
											clipboard = (android.content.ClipboardManager) ImportExportSettings.settingsManager.context.getSystemService(Context.CLIPBOARD_SERVICE);
										}else{
											clipboard = (android.text.ClipboardManager) ImportExportSettings.settingsManager.context.getSystemService(Context.CLIPBOARD_SERVICE);
										}
										
										//If Version 2.3.x or older use old API
										if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
											clipboard.setText(ImportExportSettings.settingsManager.getCloudExportId());
										}else{
											// The copied text is the export ID stored in the
											// settings manager, not text parsed from the dialog
											// message.
											ClipData clip = ClipData.newPlainText("", ImportExportSettings.settingsManager.getCloudExportId());
											((android.content.ClipboardManager)clipboard).setPrimaryClip(clip);
										}
									
										Toast.makeText(ImportExportSettings.settingsManager.context, "Successfully copied cloud id to clipboard!", Toast.LENGTH_SHORT).show();
										
									}
								});
						
						thisDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										thisDialog.dismiss();
									}
								});
					}
				}
				return thisDialog;				
				
			default:
				return super.onCreateDialog(id);
		}
 
	}

	/**
	 * Runs on the main thread each time dialog 1007 or 1008 is shown, so the Handlers below bind
	 * to the main looper, and every show starts a new worker thread.
	 */
	@Override
	protected synchronized void onPrepareDialog(int id, final Dialog dialog) {
		System.out.println("On Prepare Dialog : " + id);
		switch(id) {
			case 1007: {
				// Message 1 shows the result alert, 2 dismisses this spinner, and 3 reloads
				// history. The export callback below sends only 1 and 2 here and sends its reload
				// to uiHandler.
				final Handler handler = new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch(msg.what) {
							case 1: // show alert dialog and display message
								try {
									dialogTitle = getResources().getString(R.string.export_settings_title);
									dialogMessage = (String)msg.obj;
									removeDialog(788);
									showDialog(788);
								} catch (Exception exception) {
									Logger.logException(exception);
								}
								break;

							case 2: // Dismiss progress dialog
								try {
									
									if (dialog != null) {
										dialog.dismiss();
									}
								} catch (Exception exception) {
									Logger.logException(exception);
								}
								break;
								
							case 3: // reload the history list
								try {
									
									history = CommonTools.loadDatabaseEntries();
									pageIndex = 0;
									showPage(0);
									updatePageButtons();

								} catch (Exception exception) {
									Logger.logException(exception);
								}
							
								break;
						}
					}					
				};
				// Runs the network request off the main thread; every outcome, success, server
				// refusal or exception, ends with message 2 so the spinner closes.
				Thread thread = new Thread() {
					
					@Override
					public void run() {
						try {
							CloudSettingsClient.exportSettings(cloudId, ExistingCloudImportExport.this, ImportExportSettings.settingsManager, new CloudSettingsClient.ResponseCallback() {
								
								@Override
								public void onError(Exception exception) {
									reportCloudError(handler, exception);
								}

								@Override
								public void onResponse(Dictionary<String, List<String>> responses) {
									try {
										// A missing ResponseResult is treated as "false", so a
										// reply without it is shown as a failure with the server's
										// ResponseMessage.
										String result = CommonTools.getValueOrDefault(responses, "ResponseResult", String.valueOf(false));
										
										if(result.equalsIgnoreCase("true")) {
											final String receivedCloudId = CommonTools.getFirstValue(responses, "ResponseCloudID");
											// The returned ID is stored as the export ID before
											// the alert is built, because the alert's copy button
											// reads it from the settings manager.
											ImportExportSettings.settingsManager.setCloudExportId(receivedCloudId);
											
											// Type 1 marks an export in the history; imports are
											// saved with 0 in uiHandler.
											CloudAccessDao.saveRecord(ImportExportSettings.dbHelper.getWritableDatabase(), receivedCloudId, 1, new Date());
											
											uiHandler.sendEmptyMessage(3);

											// Alert text is the success prefix followed by the ID.
											handler.sendMessage(Message.obtain(handler, 1, getResources().getString(R.string.export_success_cloud_id) + receivedCloudId));
										} else {

											final String message = CommonTools.getFirstValue(responses, "ResponseMessage");
											handler.sendMessage(Message.obtain(handler, 1, message));
										}
									} catch (Exception exception) {
										reportCloudError(handler, exception);
									} finally {
										// Sent even after an error report, which sends its own 2;
										// dismissing an already dismissed dialog has no further
										// effect.
										handler.sendMessage(Message.obtain(handler, 2));
									}
								}
							});
						} catch (Exception exception) {
							reportCloudError(handler, exception);
						}
					}
					
				};
				thread.start();
				break;
			}
			case 1008: {
				// Like the export handler but without a reload case; import results go to
				// uiHandler as message 1006 instead.
				final Handler handler = new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch(msg.what) {
							case 1: // show alert dialog and display message
								try {
									dialogTitle = getResources().getString(R.string.import_settings_title);
									dialogMessage = (String)msg.obj;
									removeDialog(788);
									showDialog(788);
								} catch (Exception exception) {
									Logger.logException(exception);
								}
								break;

							case 2: // Dismiss progress dialog
								try {
									if (dialog != null) {
										dialog.dismiss();
									}
								} catch (Exception exception) {
									Logger.logException(exception);
								}
								break;
						}
					}					
				};
				Thread thread = new Thread() {
					
					@Override
					public void run() {
						try {
							CloudSettingsClient.importSettings(cloudId, ExistingCloudImportExport.this, ImportExportSettings.settingsManager, new CloudSettingsClient.ResponseCallback() {

								@Override
								public void onResponse(Dictionary<String, List<String>> responses) {
									try {
										String result = 
											CommonTools.getValueOrDefault(responses, "ResponseResult", String.valueOf(false));
										if(result.equalsIgnoreCase("true")) {
											// A null XML maps to FILE_NOT_FOUND, an empty one to
											// FILE_IS_EMPTY, and anything else to the
											// code importSettings returns. All three go to uiHandler
											// 1006.
											String responseXML = CommonTools.getFirstValue(responses, "ResponseSettingsXML");
											if(responseXML != null) {
												if(responseXML.length() == 0) {
													Message msg = new Message();
													msg.what = 1006;
													msg.obj = ResultCode.FILE_IS_EMPTY;
													uiHandler.sendMessage(msg);
												} else {
													// Applies the downloaded settings on this worker
													// thread; only the resulting code goes to the main
													// thread.
													ResultCode validationCode = ImportExportSettings.settingsManager.importSettings(responseXML);
													
													Message msg = new Message();
													msg.what = 1006;
													msg.obj = validationCode;
													uiHandler.sendMessage(msg);
												}
											} else {
												Message msg = new Message();
												msg.what = 1006;
												msg.obj = ResultCode.FILE_NOT_FOUND;
												uiHandler.sendMessage(msg);
											}
										} else {
											// A refused import shows the server's message in the
											// alert, like a refused export.
											String message = CommonTools.getFirstValue(responses, "ResponseMessage");
											handler.sendMessage(Message.obtain(handler, 1, message));
										}
									} catch (Exception exception) {
										reportCloudError(handler, exception);
									} finally {
										handler.sendMessage(Message.obtain(handler, 2));
									}
								}

								@Override
								public void onError(Exception exception) {
									reportCloudError(handler, exception);
								}								
							});
						} catch (Exception exception) {
							reportCloudError(handler, exception);
						}
					}					
				};
				thread.start();
				break;
			}
		}
		
	}

	/**
	 * Shows an error message for a failed cloud request and dismisses the progress dialog
	 */
	private void reportCloudError(Handler handler, Exception exception) {
		try {
			// ClientProtocolException is a subclass of IOException, so it must be tested first or
			// it would get the connection message.
			if (exception instanceof ClientProtocolException) {
				handler.sendMessage(Message.obtain(handler, 1, getResources().getString(R.string.cloud_protocol_error)));										  
			} else if (exception instanceof IOException) {
				handler.sendMessage(Message.obtain(handler, 1, getResources().getString(R.string.cloud_connection_error)));
			} else {
				// Only these unclassified exceptions are logged; an empty message falls back to
				// the generic unknown-error text.
				final String message = exception.getMessage();
				handler.sendMessage(Message.obtain(handler, 1, CommonTools.isEmpty(message) 
																	? getResources().getString(R.string.cloud_unknown_error) 
																	: message));
				Logger.logException(exception);
			}
		} catch (Exception ex) {
			Logger.logException(exception);
		} finally {
			// Always asks the handler to dismiss the spinner, even if building the message failed.
			handler.sendMessage(Message.obtain(handler, 2));
		}
	}

	/**
	 * Receives the ID chosen in auto-import mode right after it is stored in the settings manager.
	 */
	public interface CloudIdListener {
		public boolean onCloudIdSet(String exportId);
	}
	
	
	public void onGoBackClick(View view) {
		onBackPressed();
	}
	
	/**
	 * Maps an import ResultCode to its message; codes not listed, such as FILE_NOT_FOUND, fall
	 * through to the unknown-error text, and a null result throws NullPointerException at the
	 * switch.
	 */
	public static String resultMessage(Context context, ResultCode result) {
		switch(result) {
			case SUCCESS: 
				return context.getResources().getString(R.string.import_successful);
		
			case EMPTY_XML: 
				return context.getResources().getString(R.string.error_empty_xml);
		
			case MALFORMED_XML: 
				return context.getResources().getString(R.string.error_malformed_xml);
		
			case ILLEGAL_NODE: 
				return context.getResources().getString(R.string.error_illegal_node);
		
			case INVALID_INPUT:
				return context.getResources().getString(R.string.error_invalid_input);
		
			case EXCEED_TRIAL_LIMIT:
				return context.getResources().getString(R.string.error_trial_limit_exceeded);
		
			case INCOMPATIBLE_PRODUCT:
				return context.getResources().getString(R.string.error_incompatible_product);
		
			case INCOMPATIBLE_PLATFORM:
				return context.getResources().getString(R.string.error_incompatible_platform);
		}
		return context.getResources().getString(R.string.error_unknown);
	}
	
	/**
	 * Copies up to 10 records starting at pageIndex * 10 into a fresh adapter. With 23 records,
	 * page index 2 covers positions 20 to 22, so 3 rows. The adapter is cleared first so the list
	 * is rebuilt from the new array.
	 */
	private void showPage(final int pageIndex) {
		final ArrayList<CloudRecord> list = new ArrayList<CloudRecord>();
		pageLabel.setText("Page " + (pageIndex + 1) + " of " + pageCount);
		for (int i = pageIndex * 10, j = i + 10; i < j && i < history.size(); i++) {
			list.add(history.get(i));
		}
		final CloudRecord[] currentPage = list.toArray(new CloudRecord[0]);
		historyList.setAdapter(null);
		historyList.setAdapter(new CloudRecordAdapter(this, currentPage));
	}
	
	/**
	 * Must be called before opening this screen in auto-import mode; finish sets it back to null.
	 */
	public static void setListener(final CloudIdListener cloudIdListener) {
		listener = cloudIdListener;
	}
	
	/**
	 * Hides next on the last page and previous on the first; with a single page both are hidden.
	 */
	private void updatePageButtons() {
		prevButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		if (pageIndex + 1 == pageCount) {
			nextButton.setVisibility(View.INVISIBLE);
		}
		if (pageIndex == 0) {
			prevButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Created with the activity on the main thread, so worker threads can post to it. Message 3
	 * reloads history and 1006 reports an import result.
	 */
	private final Handler uiHandler = new Handler() {
		@Override
		public final synchronized void handleMessage(final Message msg) {
			switch (msg.what)
			{
				//Update the UI
				case 3:
				{
					try {
						history = CommonTools.loadDatabaseEntries();
						// Unlike onCreate's first load, the page count is recomputed here, so the
						// label and buttons follow the new record count.
						pageCount = (history.size() % 10 != 0 ? 1 : 0) + history.size()/10;
						pageIndex = 0;
						showPage(0);
						updatePageButtons();
						
						final TextView historyTitle = (TextView)findViewById(R.id.cloud_history_title);
						final TextView clearHistoryButton = (TextView)findViewById(R.id.cloud_clear_history);
						clearHistoryButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
						final LinearLayout historyButtonsLayout = (LinearLayout) findViewById(R.id.cloud_history_buttons);
						if(history.size() > 0)
						{
							historyButtonsLayout.setVisibility(View.VISIBLE);
							clearHistoryButton.setVisibility(View.VISIBLE);
							historyTitle.setVisibility(View.VISIBLE);
							historyTitle.setText("History");
						}
						else
						{
							historyButtonsLayout.setVisibility(View.GONE);
							historyTitle.setText("No History");
							clearHistoryButton.setVisibility(View.GONE);
						}
						
						
					}					
					catch (Exception exception) {
						Logger.logException(exception);
					}
					
					break;
				}
				case 1006 : { 
					try { 
					// Anything other than a ResultCode, including null, gets the generic
					// import-error toast.
					if ((msg.obj == null) || !(msg.obj instanceof ResultCode)) { 	
							Toast.makeText(ExistingCloudImportExport.this, R.string.import_error, Toast.LENGTH_SHORT).show(); 
					} else { 
						
						final ResultCode result = (ResultCode)msg.obj; 
						String resultMessage;
						switch(result) { 
						case SUCCESS:
							
							// Store the import in the cloud id history
							CloudAccessDao.saveRecord(ImportExportSettings.dbHelper.getWritableDatabase(), cloudId, 0, new Date());
							// Queued rather than run inline, so the history reload happens after
							// this message finishes.
							uiHandler.sendEmptyMessage(3);
							
							
							Toast.makeText(ExistingCloudImportExport.this, R.string.import_successful, Toast.LENGTH_SHORT).show();
							break; 
						case FILE_NOT_FOUND: 							
							Toast.makeText(ExistingCloudImportExport.this, R.string.import_file_not_found, Toast.LENGTH_SHORT).show();
							break; 
						case FILE_IS_EMPTY:
							
							Toast.makeText(ExistingCloudImportExport.this, R.string.import_file_empty, Toast.LENGTH_SHORT).show();
							break; 
							
						default:							
							// Prefixes the failure text to the mapped message from resultMessage.
							resultMessage = getResources().getString(R.string.import_failed) + ": " + resultMessage(ExistingCloudImportExport.this, result); 
							Toast.makeText(ExistingCloudImportExport.this, resultMessage, Toast.LENGTH_SHORT).show(); 
							break;
						} 
						
						
						
					} 
				} catch (Exception exception) { 
					Logger.logException(exception); 
				} finally {
					// Dismisses only the dialog kept in the field, which is assigned when dialog
					// 1006 is built. The 1008 spinner is closed by its own handler's message 2.
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception exception) {
							Logger.logException(exception);
						}
					}
				}
				break;
				} 
			default:
				super.handleMessage(msg);
			}
		}
	};
}
