/*
 * Provides a settings screen for saving the app's settings to a file, loading them from a file or
 * a remote server, resetting them, and configuring periodic automatic import. Everything reads and
 * writes through the static settingsManager, which the caller must set before launching; without
 * it the screen relaunches the app and closes. Dialogs are managed by numeric id: onCreateDialog
 * builds each one once, and onPrepareDialog starts the background work for the import progress
 * dialogs each time they are shown. Worker threads never touch views directly; they post results
 * to importHandler or a per-show Handler, and those handlers update summaries and dismiss progress
 * dialogs on the UI thread. Static fields such as pendingFilePath, dialogTitle and dialogMessage
 * carry values from a click or a worker thread to the dialog or thread that consumes them.
 */
package com.zallaren.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zallaren.common.R;
import com.zallaren.common.tool.ImportWatchdog;
import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.PreferenceStore;
import com.zallaren.common.tool.RemoteSettingsFetcher;
import com.zallaren.common.tool.ResultCode;
import com.zallaren.common.tool.CommonTools;

import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class ImportExportSettings extends android.preference.PreferenceActivity {

	/**
	 * Shared settings backend supplied by the caller; onCreate treats null as "not initialised"
	 * and leaves the screen, and every listener below assumes it is non-null.
	 */
	public static PreferenceStore settingsManager = null;
	/**
	 * Database helper passed on to ImportWatchdog whenever automatic import is started or
	 * restarted.
	 */
	public static SQLiteOpenHelper dbHelper = null;

	/**
	 * Path chosen in the import picker (dialog 1002), read by the import thread in
	 * onPrepareDialog(1006) and reset to "" as soon as it is read, so a later show without a new
	 * choice reports an aborted import.
	 */
	private static String pendingFilePath = "";
	/**
	 * Target of an export that is waiting for overwrite confirmation; null means no confirmation
	 * is pending, which dialog 1003 uses to tell a finished export from a deferred one.
	 */
	private File pendingOverwriteFile;
	private Preference importPreference;
	private Preference importCloudPreference;
	private Preference exportPreference;
	private Preference exportCloudPreference;

	private CheckBoxPreference autoImportPreference;
	private Preference autoImportSourcePreference;
	private EditTextPreference autoImportTimePreference;
	private ProgressDialog progressDialog;
	private Preference advancedPreference;
	private Preference resetPreference;

	/**
	 * Server address that RemoteSettingsFetcher uses when the remote import progress dialog (1007)
	 * is prepared.
	 */
	public static String serverUrl = "";
	/**
	 * File name used as the default import/export target under external storage, and appended when
	 * an export path names an existing directory.
	 */
	public static String defaultFileName = "Settings";

	@Override
	public synchronized void finish() {
		CommonTools.unregisterActivity(this);
		super.finish();
	}

	@Override
	protected synchronized void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null store means the process lost its state, so the app's launch activity is started
		// and this screen finishes without building any preferences.
		if (settingsManager == null) {
			try {
				Logger.traceMessage("Pref was null so going back to package launch><");
				String packageName = getApplicationContext().getPackageName();
				startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
			} catch (Exception e)
			{
			}
			this.finish();
		} else {
			// Product-specific title is chosen by substring match on the package of the store's
			// concrete class; the first matching branch wins, and no match keeps the title from
			// the manifest or XML.
			CommonTools.applyWindowFlags(this, settingsManager.isActivated(), true, true);
			addPreferencesFromResource(R.xml.import_export_settings);
			// Check if product is SureLock//
			if (settingsManager.getClass().getPackage().getName().contains("surelock")) {
				setTitle(R.string.title_surelock_import_export);
			}
			// Check if product is SureFox//
			else if (settingsManager.getClass().getPackage().getName().contains("surefox")) {
				setTitle(R.string.title_surefox_import_export);
			}
			// Check if product is SureVideo//
			else if (settingsManager.getClass().getPackage().getName().contains("surevideo")) {
				setTitle(R.string.title_surevideo_import_export);
			}
			// Check if product is SignageApp//
			else if (settingsManager.getClass().getPackage().getName().contains("droidsignage")) {
				setTitle(R.string.title_droidsignage_import_export);
			}

			// All preference fields are looked up by their keys in import_export_settings; a
			// missing key would leave a field null and the listener setup below would throw.
			PreferenceScreen prefScreen = getPreferenceScreen();

			exportPreference = prefScreen.findPreference("exportSettings");
			exportCloudPreference = prefScreen.findPreference("exportSettingsCloud");
			importPreference = prefScreen.findPreference("importSettings");
			importCloudPreference = prefScreen.findPreference("importSettingsCloud");
			this.resetPreference = prefScreen.findPreference("listResetSettings");
			this.autoImportPreference = (CheckBoxPreference) prefScreen.findPreference("enableAutoImport");
			this.autoImportSourcePreference = prefScreen.findPreference("listAutoImportSource");
			this.autoImportTimePreference = (EditTextPreference) prefScreen.findPreference("autoImportTime");
			advancedPreference = prefScreen.findPreference("advSettings");

			// For store packages containing "explorer" or "nix", cloud import/export and the
			// advanced category are removed; "nix" also drops the automatic import category. The
			// preference objects stay referenced, so their listeners are still attached but
			// unreachable.
			if (settingsManager.getClass().getPackage().getName().contains("explorer")
					|| settingsManager.getClass().getPackage().getName().contains("nix")) {
				PreferenceCategory expCategory = (PreferenceCategory) findPreference("export_settings");
				PreferenceCategory impCategory = (PreferenceCategory) findPreference("import_settings");
				PreferenceCategory aimpCategory = (PreferenceCategory) findPreference("automatic_import");
				PreferenceCategory advCategory = (PreferenceCategory) findPreference("advanced_settings");
				expCategory.removePreference(exportCloudPreference);
				impCategory.removePreference(importCloudPreference);
				prefScreen.removePreference(advCategory);
				advancedPreference.setEnabled(false);
				if (settingsManager.getClass().getPackage().getName().contains("nix")) {
					prefScreen.removePreference(aimpCategory);
					setTitle(R.string.title_nix_import_export);
				} else {
					setTitle(R.string.title_explorer_import_export);
				}
			}

			// A back entry is added in code rather than XML because it needs the custom
			// SurePreference with an icon; returning false leaves the click unconsumed after
			// onBackPressed.
			SurePreference back = new SurePreference(this, this.getResources().getDrawable(R.drawable.back));
			back.setTitle(R.string.back_title);
			back.setSummary(R.string.back_summary);
			back.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public final synchronized boolean onPreferenceClick(Preference preference) {
					onBackPressed();
					return false;
				}
			});
			PreferenceCategory navigation = (PreferenceCategory) prefScreen.findPreference("back");
			navigation.addPreference(back);

			advancedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(ImportExportSettings.this, AdvImpExpSettings.class));
					return false;
				}
			});
			// Opens the file picker (dialog 1002); the actual import starts only after a path is
			// confirmed there.
			importPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public final synchronized boolean onPreferenceClick(Preference preference) {
					showDialog(1002);
					return false;
				}
			});

			importCloudPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public final synchronized boolean onPreferenceClick(Preference preference) {
					// Cloud import is handled by a separate activity; the string extras
					// "true"/"false" tell it this is a manual import and not an auto-import source
					// selection.
					startActivity(new Intent(ImportExportSettings.this, ExistingCloudImportExport.class).putExtra("importsettings",
							"true").putExtra("autoimportsettings", "false"));
					return false;
				}
			});

			// Opens the export picker (dialog 1003), which calls exportToFile and may chain into
			// the overwrite confirmation.
			exportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public final synchronized boolean onPreferenceClick(Preference preference) {
					showDialog(1003);
					return false;
				}
			});

			exportCloudPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(ImportExportSettings.this, ExportCloudSettings.class));
					return false;
				}

			});

			resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public final synchronized boolean onPreferenceClick(Preference preference) {
					// Shows the non-cancelable reset confirmation (dialog 1000).
					showDialog(1000);
					return false;
				}

			});

			// The checkbox is synced from the store rather than from its own persisted value, so
			// the store is the source of truth on each creation.
			autoImportPreference.setChecked(settingsManager.isAutoImport());
			autoImportPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Saves the new flag, then starts the watchdog with the stored interval when
				// enabled or stops it when disabled; returning true lets the checkbox show the new
				// state.
				public final synchronized boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean newVal = Boolean.parseBoolean(newValue.toString());
					settingsManager.setAutoImport(newVal);
					if (newVal) {
						ImportWatchdog.launch(settingsManager, dbHelper, settingsManager.getAutoImportTime());
					} else {
						ImportWatchdog.shutdown();
					}
					return true;
				}

			});

			// Source 0 means file, anything else is shown as cloud; the same summary logic is
			// repeated in onWindowFocusChanged so it refreshes after the source is edited.
			if (settingsManager.getAutoImportSource() == 0) {
				autoImportSourcePreference.setSummary("Auto Import from File: " + settingsManager.getAutoImportFile(defaultFileName));
			} else {
				autoImportSourcePreference.setSummary("Auto Import from Cloud ID: " + settingsManager.getAutoImportCloudId());
			}

			autoImportSourcePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {
					// When the app's own package name equals the fixed name, only the file picker
					// (1009) is offered; otherwise the file-or-cloud source dialog (1008) is
					// shown.
					if (getPackageName().equals("com.zallaren.explorer")) {
						showDialog(1009);
					} else {
						showDialog(1008);
					}
					return false;
				}

			});

			// The summary is rebuilt from the stored interval, for example a stored 30 gives
			// prefix, space, "30", space, unit.
			this.autoImportTimePreference.setSummary(getResources().getString(R.string.auto_import_interval_prefix) + " "
					+ settingsManager.getAutoImportTime() + " " + getResources().getString(R.string.auto_import_interval_unit));
			this.autoImportTimePreference.setDefaultValue(settingsManager.getAutoImportTime());
			autoImportTimePreference.setText(String.valueOf(settingsManager.getAutoImportTime()));
			this.autoImportTimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				/**
				 * This method will be called when the user changes the auto import time
				 */
				public final synchronized boolean onPreferenceChange(Preference preference, Object newValue) {
					try {
						// Non-numeric input and values of zero or less both show the invalid-time
						// dialog (1005) and keep the previous interval; e.g. "0" or "abc" leave a
						// stored 30 unchanged, while "15" stores 15.
						int time = Integer.parseInt(newValue.toString());
						if (time <= 0) {
							showDialog(1005);
						} else {
							settingsManager.setAutoImportTime(time);
						}
					} catch (NumberFormatException e) {
						showDialog(1005);
						Logger.logException(e);
					}
					// The watchdog is relaunched with whatever interval is stored after
					// validation, so a rejected entry restarts it with the old value.
					ImportWatchdog.launch(settingsManager, dbHelper, settingsManager.getAutoImportTime());
					autoImportTimePreference.setSummary(getResources().getString(R.string.auto_import_interval_prefix) + " "
							+ settingsManager.getAutoImportTime() + " " + getResources().getString(R.string.auto_import_interval_unit));
					autoImportTimePreference.setDefaultValue(settingsManager.getAutoImportTime());
					// Returning false stops the preference from persisting the raw text itself;
					// the summary and default are updated by hand above from the store instead.
					return false;
				}
			});
		}
	}

	/**
	 * Writes the store's settings XML to filePath and returns true on a write or on a deferred
	 * overwrite, false for a blank path, a directory target, a failed write or an exception.
	 * Callers must check pendingOverwriteFile to know which true they got. Example, with the
	 * default name: "/sdcard" existing as a directory becomes "/sdcard/Settings"; if that exists
	 * and override is false, the overwrite dialog is shown and the method returns true with
	 * pendingOverwriteFile set.
	 */
	private boolean exportToFile(String filePath, boolean override) {
		boolean passFlag = false;
		Logger.traceEnter();
		Logger.traceMessage("Overwrite: " + override);
		// Cleared on every call so a stale pending file never makes a later successful export look
		// deferred.
		pendingOverwriteFile = null;
		if (filePath != null && !CommonTools.isBlank(filePath)) {
			try {
				Logger.traceMessage("file: " + filePath);
				File file = new File(filePath);
				// if file is directory we add the default filename.
				if (file.exists() && file.isDirectory()) {
					file = new File(filePath, defaultFileName);
				}

				// If user select a directory
				if (file.exists() && file.isDirectory()) {
					Logger.traceMessage("file:" + filePath + " exists but it is directory");
					Logger.traceExit();
				} else if (file.exists() && !override) // if file
														// already exists and
														// override was not
														// requested, ask for
														// confirmation from the
														// user.
				{
					Logger.traceMessage("waiting for confirmation for file overriding 1");
					pendingOverwriteFile = file;

					// Build overwrite dialog box
					if (pendingOverwriteFile != null) {
						// The dialog's overwrite button calls back into this method with override
						// true, which does the real write.
						buildOverwriteDialog().show();
					}
					Logger.traceMessage("waiting for confirmation for file overriding 2");

					Logger.traceExit();
					passFlag = true;
				} else {
					Logger.traceMessage("Retriving data for export");
					// The XML is produced fresh from the store at write time, so it reflects the
					// current settings rather than those when the dialog opened.
					String settingsXml = settingsManager.getSettingsXml();
					Logger.traceMessage("SETTINGS FILE: " + settingsXml);
					if (CommonTools.writeTextFile(file.getAbsolutePath(), settingsXml)) {
						Logger.traceExit();
						Logger.traceMessage("Sucessfully written file");
						passFlag = true;
					} else {
						Logger.traceMessage("Something went wrong while writing file");
						Logger.traceExit();
					}
				} // end else
			} catch (Exception e) {
				Logger.logException(e);
				Logger.traceExit();
			}
		} else {
			Logger.traceMessage("File path is null or empty");
			Logger.traceExit();
		}

		return passFlag;
	} // end exportToFile()

	/**
	 * Creates an overwrite dialog for the specific purpose of exporting to file.
	 * 
	 * @return an alert dialog with an overwrite and a cancel button
	 */
	private AlertDialog buildOverwriteDialog() {
		// Builds a fresh dialog each call; the message substitutes the pending file's name for the
		// $FILENAME$ placeholder, so pendingOverwriteFile must be non-null here.
		AlertDialog overwriteDialog = new AlertDialog.Builder(ImportExportSettings.this)
				.setTitle(R.string.overwrite_title)
				.setMessage(
						getResources().getString(R.string.overwrite_message).replace("$FILENAME$",
								pendingOverwriteFile.getName()))
				.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling by back or outside touch marks the export as cancelled; the
					// negative button has no listener and leaves the summary unchanged.
					public final synchronized void onCancel(DialogInterface dialog) {
						exportPreference.setSummary(R.string.export_cancelled);
					}

				}).setPositiveButton(R.string.overwrite, new DialogInterface.OnClickListener() {
					public final synchronized void onClick(DialogInterface dialog, int which) {
						// Re-enters exportToFile with override true, which skips the existence
						// check and writes, then reports the outcome in the export summary.
						if (exportToFile(pendingOverwriteFile.getAbsolutePath(), true)) {
							exportPreference.setSummary(R.string.export_successful);
						} else {
							exportPreference.setSummary(R.string.export_failed);
						}
					}

				}).setNegativeButton(R.string.cancel, null).create();

		return overwriteDialog;
	}

	/**
	 * The handler for responding to the result of the import operation
	 */
	private final Handler importHandler = new Handler() {
		@Override
		/**
		 * The callback handler for handling response message.
		 */
		public final synchronized void handleMessage(Message msg) {
			// Only what 1006 (import finished) is handled; the result code in obj picks the import
			// summary text.
			switch (msg.what) {
			// import operation returns
			case 1006:
				try {
					// A missing or non-ResultCode payload is shown as an aborted import rather
					// than a failure.
					if (msg.obj != null && msg.obj instanceof ResultCode) {
						ResultCode resultCode = (ResultCode) msg.obj;
						switch (resultCode) {
						case SUCCESS:
							importPreference.setSummary(R.string.import_successful);
							break;
						case FILE_NOT_FOUND:
							importPreference.setSummary(R.string.import_file_not_found);
							break;
						case FILE_IS_EMPTY:
							importPreference.setSummary(R.string.import_file_empty);
							break;
						// Codes without a dedicated summary get the generic failure text plus the
						// message from getResultMessage, shown both in the summary and as a short
						// toast.
						default:
							importPreference.setSummary(getResources().getString(R.string.import_failed) + ": "
									+ ImportExportSettings.getResultMessage(ImportExportSettings.this, resultCode));
							Toast.makeText(
									ImportExportSettings.this,
									getResources().getString(R.string.import_failed) + ": "
											+ ImportExportSettings.getResultMessage(ImportExportSettings.this, resultCode),
									Toast.LENGTH_SHORT).show();
							break;
						}
					} else {
						importPreference.setSummary(R.string.import_aborted);
					}
				} catch (Exception e) {
					Logger.logException(e);
				} finally {
					// The file import progress dialog is dismissed whether or not updating the
					// summary threw; dismissal errors are only logged.
					if (progressDialog != null) {
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Title and message for the error dialog 788, written by the remote-import handler just before
	 * showDialog(788).
	 */
	private static String dialogTitle;
	private static String dialogMessage;

	/**
	 * Reports a failed remote import to the given handler and asks it to close the progress dialog.
	 */
	private static void reportFetchError(ImportExportSettings settings, Handler handler, Exception e) {
		try {
			if (e instanceof ClientProtocolException) {
				handler.sendMessage(Message.obtain(handler, 1,
						settings.getResources().getString(R.string.error_client_protocol)));
			} else if (e instanceof IOException) {
				handler.sendMessage(Message.obtain(handler, 1,
						settings.getResources().getString(R.string.error_io)));
			} else {
				String error = e.getMessage();
				handler.sendMessage(Message.obtain(handler, 1,
						CommonTools.isEmpty(error) ? settings.getResources().getString(
								R.string.remote_import_error) : error));
				Logger.logException(e);
			}
		} catch (Exception ex) {
			Logger.logException(e);
		} finally {
			handler.sendMessage(Message.obtain(handler, 2));
		}
	}

	/**
	 * Called once per id by the managed-dialog mechanism and the result is cached, so per-show
	 * state must be refreshed in onShow listeners or onPrepareDialog rather than here.
	 */
	protected synchronized Dialog onCreateDialog(int id) {
		System.out.println("On Create Dialog : " + id);
		Dialog dialog = null;
		switch (id) {
		case 788:
			// Generic error alert whose text comes from the static dialogTitle and dialogMessage
			// fields.
			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(dialogMessage)
					.setPositiveButton("OK", null).create();
			dialog = alertDialog;
			dialog.setCanceledOnTouchOutside(false);
			// Because the dialog is cached, the show listener reapplies the current static title
			// and message so each later error displays its own text; it is only set on API levels
			// above ECLAIR_MR1.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

					public final void onShow(DialogInterface dialog) {
						((AlertDialog) dialog).setTitle(dialogTitle);
						((AlertDialog) dialog).setMessage(dialogMessage);

					}
				});

			break;

		// Reset confirmation whose message is prefixed with a product name chosen by the same
		// package-substring test as the title, falling back to a default name.
		case 1000:
			String productName;

			// Check if product is SureLock//
			if (settingsManager.getClass().getPackage().getName().contains("surelock")) {
				productName = getResources().getString(R.string.reset_name_surelock);
			}
			// Check if product is SureFox//
			else if (settingsManager.getClass().getPackage().getName().contains("surefox")) {
				productName = (getResources().getString(R.string.reset_name_surefox));
			}
			// Check if product is SureVideo//
			else if (settingsManager.getClass().getPackage().getName().contains("surevideo")) {
				productName = (getResources().getString(R.string.reset_name_surevideo));
			} else if (settingsManager.getClass().getPackage().getName().contains("nix")) {
				productName = (getResources().getString(R.string.reset_name_nix));
			} else {
				productName = (getResources().getString(R.string.reset_name_default));
			}

			dialog = new AlertDialog.Builder(ImportExportSettings.this).setTitle(R.string.reset_title)
					.setMessage(productName + getResources().getString(R.string.reset_message)).setCancelable(false)
					.setPositiveButton(R.string.reset_confirm, new DialogInterface.OnClickListener() {
						// Confirming turns verbose logging off, then lets the store handle
						// activation reset before clearing its preferences; the two calls run in
						// that order.
						public final synchronized void onClick(DialogInterface dialog, int which) {
							Logger.verbose = false;
							settingsManager.onActivationReset();
							settingsManager.clearPreferences();
						}

					}).setNegativeButton("Cancel",null).create();

			break;

		case 1001:
			// Rebuilds the overwrite confirmation only when a file is pending; otherwise the base
			// class handles the id.
			if (pendingOverwriteFile != null)
				dialog = buildOverwriteDialog();
			else
				dialog = super.onCreateDialog(id);
			break;

		case 1002:
			// Suggests the default file name under external storage as the initial import path.
			String defaultImportFile = new File(Environment.getExternalStorageDirectory(), defaultFileName)
					.getAbsolutePath();
			alertDialog = CommonTools.createFilePickerDialog(this, defaultImportFile, settingsManager.isActivated(),
					true, false, new DialogInterface.OnClickListener() {
						public final synchronized void onClick(DialogInterface dialog, int which) {
							// The typed path is read from the picker's edit field; a non-blank
							// path is stored in pendingFilePath and the progress dialog 1006 is
							// shown, whose preparation starts the import.
							EditText editText = (EditText) ((Dialog) dialog).findViewById(android.R.id.edit);
							String sPath = editText.getText().toString();
							if (!CommonTools.isBlank(sPath)) {
								pendingFilePath = sPath;
								showDialog(1006);
							} else {
								importPreference.setSummary(R.string.import_aborted);
							}
						}
					});
			dialog = alertDialog;
			alertDialog.setTitle(R.string.import_dialog_title);
			attachStorageStateListener(alertDialog);
			break;

		case 1003:
			// Export picker seeded with the same default path as import.
			String defaultExportFile = new File(Environment.getExternalStorageDirectory(), defaultFileName)
					.getAbsolutePath();
			alertDialog = CommonTools.createFilePickerDialog(this, defaultExportFile, settingsManager.isActivated(),
					true, true, new DialogInterface.OnClickListener() {
						public final synchronized void onClick(DialogInterface dialog, int which) {
							EditText editText = (EditText) ((Dialog) dialog).findViewById(android.R.id.edit);
							String fileName = editText.getText().toString();
							if (!CommonTools.isBlank(fileName)) {
								// A true result with pendingOverwriteFile still set means the
								// overwrite dialog is now deciding, so success is only reported
								// when nothing is pending; a blank name does nothing.
								if (exportToFile(fileName, false)) {
									if (pendingOverwriteFile == null) {
										exportPreference.setSummary(R.string.export_successful);
									}
								} else {
									exportPreference.setSummary(R.string.export_failed);
								}
							}
						}

					});

			dialog = alertDialog;
			alertDialog.setTitle(R.string.export_dialog_title);
			attachStorageStateListener(alertDialog);
			break;

		case 1004:
			// Picker for the auto-import file; the stored value is made absolute unless it is null
			// or starts with "http:", so URLs are shown unchanged.
			String previousFilePath = settingsManager.getAutoImportFile(defaultFileName);
			if (!(previousFilePath == null || previousFilePath.startsWith("http:"))) {
				previousFilePath = (new File(previousFilePath)).getAbsolutePath();
			}

			alertDialog = CommonTools.createFilePickerDialog(this, previousFilePath, settingsManager.isActivated(),
					true, false, new DialogInterface.OnClickListener() {
						public final synchronized void onClick(DialogInterface dialog, int which) {
							EditText editText = (EditText) ((Dialog) dialog).findViewById(android.R.id.edit);
							String sPath = editText.getText().toString();
							if (!CommonTools.isBlank(sPath)) {
								// Only a non-blank path replaces the stored auto-import file;
								// blank input keeps the old one.
								settingsManager.setAutoImportFile(sPath);
							}
						}
					});
			dialog = alertDialog;
			alertDialog.setTitle(R.string.import_dialog_title);
			attachStorageStateListener(alertDialog);
			break;

		case 1005:
			// Shown by the interval listener for non-positive or non-numeric input.
			dialog = new AlertDialog.Builder(this).setNegativeButton(R.string.close_button, null)
					.setMessage(R.string.invalid_time_message).setTitle(R.string.invalid_time_title).create();
			break;

		case 1006:
			// ProgressDialog.show displays the dialog immediately and the reference is kept in
			// progressDialog so importHandler can dismiss it when the import thread reports back.
			progressDialog = ProgressDialog.show(this, "Import Settings", "Importing file... Please Wait.....", true);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		case 1007:// Remote Import Settings Progress
			// Spinner for remote import; it is dismissed by the per-show handler created in
			// onPrepareDialog on message what 2.
			ProgressDialog progDialog = new ProgressDialog(this);
			dialog = progDialog;
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setTitle(R.string.remote_import_title);
			progDialog.setMessage(getResources().getString(R.string.remote_import_message));
			progDialog.setCanceledOnTouchOutside(false);
			break;
		case 1008:// Auto import source popup
			// Custom dialog for choosing the auto-import source, file path (source 0) or cloud ID
			// (source 1).
			dialog = new Dialog(this, R.style.dialog_theme);
			final Dialog dialog1 = dialog;
			View sourceView = LayoutInflater.from(this).inflate(R.layout.import_source_dialog, null);
			final RadioButton fileRadioButton = (RadioButton) sourceView.findViewById(R.id.file_radio_button);
			final RadioButton cloudRadioButton = (RadioButton) sourceView.findViewById(R.id.cloud_radio_button);
			final EditText filePathField = (EditText) sourceView.findViewById(R.id.file_path_field);
			final EditText cloudIdField = (EditText) sourceView.findViewById(R.id.cloud_id_field);
			final ImageView fileImage = (ImageView) sourceView.findViewById(R.id.file_browse_image);
			final ImageView cloudImage = (ImageView) sourceView.findViewById(R.id.cloud_browse_image);
			Button doneButton = (Button) sourceView.findViewById(R.id.done_button);
			Button cancelButton = (Button) sourceView.findViewById(R.id.cancel_button);
			// Initial enabled state and icons follow the stored source; other source values leave
			// the layout defaults.
			switch (settingsManager.getAutoImportSource()) {
			case 0:
				fileRadioButton.setChecked(true);
				cloudRadioButton.setChecked(false);
				fileImage.setEnabled(true);
				cloudImage.setEnabled(false);
				fileImage.setImageDrawable(getResources().getDrawable(R.drawable.folder_enabled));
				cloudImage.setImageDrawable(getResources().getDrawable(R.drawable.cloud_disabled));
				filePathField.requestFocus();
				break;
			case 1:
				cloudRadioButton.setChecked(true);
				fileRadioButton.setChecked(false);
				fileImage.setEnabled(false);
				cloudImage.setEnabled(true);
				fileImage.setImageDrawable(getResources().getDrawable(R.drawable.folder_disabled));
				cloudImage.setImageDrawable(getResources().getDrawable(R.drawable.cloud_enabled));
				cloudIdField.requestFocus();
				break;
			default:
				break;
			}
			// Each radio listener switches which field and browse icon are active and moves focus
			// to the active field; the cloud listener applies the mirror image.
			fileRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						filePathField.setEnabled(true);
						cloudIdField.setEnabled(false);
						fileImage.setEnabled(true);
						cloudImage.setEnabled(false);
						fileImage.setImageDrawable(getResources().getDrawable(R.drawable.folder_enabled));
						cloudImage.setImageDrawable(getResources().getDrawable(R.drawable.cloud_disabled));
						filePathField.requestFocus();
					} else {
						filePathField.setEnabled(false);
						cloudIdField.setEnabled(true);
						fileImage.setEnabled(false);
						cloudImage.setEnabled(true);
						fileImage.setImageDrawable(getResources().getDrawable(R.drawable.folder_disabled));
						cloudImage.setImageDrawable(getResources().getDrawable(R.drawable.cloud_enabled));
						cloudIdField.requestFocus();
					}
				}

			});
			cloudRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						filePathField.setEnabled(false);
						cloudIdField.setEnabled(true);
						fileImage.setEnabled(false);
						cloudImage.setEnabled(true);
						fileImage.setImageDrawable(getResources().getDrawable(R.drawable.folder_disabled));
						cloudImage.setImageDrawable(getResources().getDrawable(R.drawable.cloud_enabled));
						cloudIdField.requestFocus();
					} else {
						filePathField.setEnabled(true);
						cloudIdField.setEnabled(false);
						fileImage.setEnabled(true);
						cloudImage.setEnabled(false);
						fileImage.setImageDrawable(getResources().getDrawable(R.drawable.folder_enabled));
						cloudImage.setImageDrawable(getResources().getDrawable(R.drawable.cloud_disabled));
						filePathField.requestFocus();
					}
				}

			});
			filePathField.setText(settingsManager.getAutoImportFile(defaultFileName));
			cloudIdField.setText(settingsManager.getAutoImportCloudId());
			fileImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The file browser returns its choice through a static listener, so it is
					// registered just before the browser activity starts; picking a directory
					// returns false and leaves the field unchanged.
					AndroidFileBrowser.setFileSelectionListener(new AndroidFileBrowser.FileSelectionListener() {
						public boolean onFileChosen(File file) {
							filePathField.setText(file.getAbsolutePath());
							return true;
						}

						public boolean onDirectoryChosen(File dir, boolean selected) {
							return false;
						}
					});
					AndroidFileBrowser.showHidden = settingsManager.isActivated();
					AndroidFileBrowser.showFolders = true;
					startActivity(new Intent(ImportExportSettings.this, AndroidFileBrowser.class));
				}

			});
			cloudImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The cloud ID chooser also reports back through a static listener, filling
					// the cloud field; the extras mark this as a source selection rather than a
					// manual import.
					ExistingCloudImportExport.setListener(new ExistingCloudImportExport.CloudIdListener() {
						@Override
						public boolean onCloudIdSet(String value) {
							cloudIdField.setText(value);
							return true;
						}
					});
					startActivity(new Intent(ImportExportSettings.this, ExistingCloudImportExport.class).putExtra(
							"autoimportsettings", "true").putExtra("importsettings", "false"));
				}

			});
			doneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Source and both fields are saved before validation, so even when the dialog
					// stays open with a toast the blank value is already stored.
					if (fileRadioButton.isChecked()) {
						settingsManager.setAutoImportSource(0);
					} else {
						settingsManager.setAutoImportSource(1);
					}
					settingsManager.setAutoImportFile(filePathField.getText().toString());
					settingsManager.setAutoImportCloudId(cloudIdField.getText().toString());

					// The dialog closes only when the field for the selected source is non-blank;
					// e.g. source 1 with an empty cloud ID shows the toast and stays open.
					if (settingsManager.getAutoImportSource() == 1) {
						if (!CommonTools.isBlank(cloudIdField.getText().toString())) {
							dialog1.dismiss();
						} else
							Toast.makeText(ImportExportSettings.this, "Cloud ID cannot be empty!", Toast.LENGTH_LONG)
									.show();
					} else {
						if (!CommonTools.isBlank(filePathField.getText().toString())) {
							dialog1.dismiss();
						} else
							Toast.makeText(ImportExportSettings.this, "File path cannot be empty!", Toast.LENGTH_LONG)
									.show();
					}
				}

			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});

			dialog.setContentView(sourceView);
			dialog.setCanceledOnTouchOutside(false);
			// Because the dialog instance is cached, each show reloads the radio state, enabled
			// fields and both texts from the store, discarding edits left over from a cancelled
			// showing.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialog) {
					RadioButton fileRadioButton = (RadioButton) ((Dialog) dialog).findViewById(R.id.file_radio_button);
					RadioButton cloudRadioButton = (RadioButton) ((Dialog) dialog).findViewById(R.id.cloud_radio_button);
					EditText filePathField = (EditText) ((Dialog) dialog).findViewById(R.id.file_path_field);
					EditText cloudIdField = (EditText) ((Dialog) dialog).findViewById(R.id.cloud_id_field);
					ImageView fileImage = (ImageView) ((Dialog) dialog).findViewById(R.id.file_browse_image);
					ImageView cloudImage = (ImageView) ((Dialog) dialog).findViewById(R.id.cloud_browse_image);
					switch (settingsManager.getAutoImportSource()) {
					case 0:
						fileRadioButton.setChecked(true);
						filePathField.setEnabled(true);
						cloudIdField.setEnabled(false);
						fileImage.setEnabled(true);
						break;
					case 1:
						cloudRadioButton.setChecked(true);
						filePathField.setEnabled(false);
						cloudIdField.setEnabled(true);
						fileImage.setEnabled(false);
						break;
					default:
						break;
					}
					filePathField.setText(settingsManager.getAutoImportFile(defaultFileName));
					cloudIdField.setText(settingsManager.getAutoImportCloudId());
				}
			});
			break;
		case 1009:// Auto import file picker
			// Auto-import file picker used when only file sources are offered; a non-blank path is
			// stored and the source summary is updated at once, a blank one only raises a toast.
			defaultImportFile = settingsManager.getAutoImportFile(defaultFileName);
			alertDialog = CommonTools.createFilePickerDialog(this, defaultImportFile, settingsManager.isActivated(),
					true, true, new DialogInterface.OnClickListener() {
						public final synchronized void onClick(DialogInterface dialog, int which) {
							EditText editText = (EditText) ((Dialog) dialog).findViewById(android.R.id.edit);
							String sPath = editText.getText().toString();
							if (!CommonTools.isBlank(sPath)) {
								settingsManager.setAutoImportFile(sPath);
								autoImportSourcePreference.setSummary("Auto Import from File: "
										+ settingsManager.getAutoImportFile(defaultFileName));
							} else {
								Toast.makeText(ImportExportSettings.this, "Auto Import File cannot be empty!",
										Toast.LENGTH_LONG).show();
							}
						}
					});
			dialog = alertDialog;
			alertDialog.setTitle(R.string.auto_import_file_title);
			attachStorageStateListener(alertDialog);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void attachStorageStateListener(AlertDialog alertDialog) {
		// On API levels above ECLAIR_MR1, each time the picker shows, its android.R.id.text1 view
		// (if present) is disabled with a greyed folder icon and a toast when external storage is
		// not mounted, or re-enabled otherwise.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 && alertDialog != null)
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public final void onShow(DialogInterface dialog) {
					ImageView imgView = (ImageView) alertDialog.findViewById(android.R.id.text1);
					if (imgView != null) {
						if (!android.os.Environment.getExternalStorageState().equals(
								android.os.Environment.MEDIA_MOUNTED)) {
							imgView.setEnabled(false);
							imgView.setImageResource(R.drawable.folder_disabled);
							Toast.makeText(getApplicationContext(), R.string.storage_not_mounted, Toast.LENGTH_LONG).show();
						} else {
							imgView.setEnabled(true);
							imgView.setImageResource(R.drawable.folder_enabled);
						}
					}
				}
			});
	}

	/**
	 * Runs on every show, after onCreateDialog, so the background work for each import starts per
	 * show even though the dialog itself is reused.
	 */
	protected synchronized void onPrepareDialog(int id, Dialog dialog) {
		System.out.println("On Prepare Dialog : " + id);
		switch (id) {
		case 1006:
			// A blank pending path means no file was chosen; the import summary reports an abort
			// instead of starting a thread.
			if (!CommonTools.isBlank(pendingFilePath)) {
				new Thread() {
					public final synchronized void run() {
						// Reads the file or URL off the UI thread; null is reported as
						// FILE_NOT_FOUND, an empty string as FILE_IS_EMPTY, otherwise the store's
						// import result is sent to importHandler as what 1006.
						String xmlString = CommonTools.readTextFromPathOrUrl(pendingFilePath);
						pendingFilePath = "";
						if (xmlString != null) {
							if (!xmlString.isEmpty()) {
								ResultCode resultCode = null;
								resultCode = settingsManager.importSettings(xmlString);
								Message msg = new Message();
								msg.what = 1006;
								msg.obj = resultCode;
								importHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 1006;
								msg.obj = ResultCode.FILE_IS_EMPTY;
								importHandler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 1006;
							msg.obj = ResultCode.FILE_NOT_FOUND;
							importHandler.sendMessage(msg);
						}
					}
				}.start();
			} else {
				importPreference.setSummary(R.string.import_aborted);
			}
			break;
		case 1007:// Remote Import Settings Progress
			final Dialog dlg = dialog;
			// Created on the UI thread for each show and captured by the worker: what 1 shows the
			// error alert with the text in obj, what 2 dismisses this show's progress dialog.
			final Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						try {
							dialogTitle = getResources().getString(R.string.remote_import_error_title);
							dialogMessage = (String) msg.obj;
							showDialog(788);
						} catch (Exception e) {
							Logger.logException(e);
						}
						break;
					case 2:
						try {
							if (dlg != null)
								dlg.dismiss();
						} catch (Exception e) {
							Logger.logException(e);
						}
						break;
					default:
						break;
					}
				}
			};
			// Remote settings fetcher which fetches the import settings from the given url
			new Thread() {
				public void run() {
					try {
						// The fetch runs on its own thread; its callbacks post only to handler or
						// importHandler, and any exception thrown by the call itself also goes
						// through reportFetchError.
						RemoteSettingsFetcher.fetchSettings(serverUrl, ImportExportSettings.this, settingsManager,
								new RemoteSettingsFetcher.ResponseListener() {
									public void onError(Exception e) {
										reportFetchError(ImportExportSettings.this, handler, e);
									}

									public void onResponse(Dictionary<String, List<String>> response) {
										try {
											// ResponseResult defaults to "false" when absent, so a
											// missing field is treated as a failure; comparison
											// ignores case.
											String result = CommonTools.getValueOrDefault(response, "ResponseResult",
													String.valueOf(false));
											if (result.equalsIgnoreCase("true")) {
												String settingsXml = CommonTools.getFirstValue(response,
														"ResponseSettingsXML");
												if (settingsXml != null) {
													if (!settingsXml.isEmpty()) {
														ResultCode resultCode = null;
														// Remote XML goes through the same import and result
														// reporting as a file import, with null mapped to
														// FILE_NOT_FOUND and empty to FILE_IS_EMPTY.
														resultCode = settingsManager.importSettings(settingsXml);
														Message msg = new Message();
														msg.what = 1006;
														msg.obj = resultCode;
														importHandler.sendMessage(msg);
													} else {
														Message msg = new Message();
														msg.what = 1006;
														msg.obj = ResultCode.FILE_IS_EMPTY;
														importHandler.sendMessage(msg);
													}
												} else {
													Message msg = new Message();
													msg.what = 1006;
													msg.obj = ResultCode.FILE_NOT_FOUND;
													importHandler.sendMessage(msg);
												}
											} else {
												// On a failed response the error text is the server
												// message, the resource separator and the error code
												// joined in that order, shown through what 1.
												String responseMessage = CommonTools.getFirstValue(response,
														"ResponseMessage");
												String responseErrorCode = CommonTools.getFirstValue(response,
														"ResponseErrorCode");
												handler.sendMessage(Message.obtain(
														handler,
														1,
														responseMessage.concat(
																getResources().getString(R.string.error_code_separator))
																.concat(responseErrorCode)));
											}
										} catch (Exception e) {
											reportFetchError(ImportExportSettings.this, handler, e);
										} finally {
											// Sent after both success and failure so the remote
											// progress spinner is dismissed in every case.
											handler.sendMessage(Message.obtain(handler, 2));
										}
									}
								});
					} catch (Exception e) {
						reportFetchError(ImportExportSettings.this, handler, e);
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps an import ResultCode to a localized message; codes not listed fall back to the
	 * unknown-error text. resultCode must be non-null, since switching on a null enum throws.
	 */
	public static String getResultMessage(Context context, ResultCode resultCode) {
		String message;
		switch (resultCode) {
		case SUCCESS:
			message = context.getResources().getString(R.string.import_successful);
			break;
		case EMPTY_XML:
			message = context.getResources().getString(R.string.error_empty_xml);
			break;
		case MALFORMED_XML:
			message = context.getResources().getString(R.string.error_malformed_xml);
			break;
		case ILLEGAL_NODE:
			message = context.getResources().getString(R.string.error_illegal_node);
			break;
		case INVALID_INPUT:
			message = context.getResources().getString(R.string.error_invalid_input);
			break;
		case EXCEED_TRIAL_LIMIT:
			message = context.getResources().getString(R.string.error_trial_limit_exceeded);
			break;
		case INCOMPATIBLE_PRODUCT:
			message = context.getResources().getString(R.string.error_incompatible_product);
			break;
		case INCOMPATIBLE_PLATFORM:
			message = context.getResources().getString(R.string.error_incompatible_platform);
			break;
		default:
			message = context.getResources().getString(R.string.error_unknown);
			break;
		}
		return message;
	}

	@Override
	protected synchronized void onStart() {
		super.onStart();
		// The caller can pass the string extra disableimportexport set to "true" (any case) to
		// lock the screen; missing or unreadable extras leave it unlocked.
		boolean restrictFunctionality = false;
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				String disableimportexport = extras.getString("disableimportexport");
				if (disableimportexport != null && disableimportexport.equalsIgnoreCase("true"))
					restrictFunctionality = true;
			}
		} catch (Exception e) {

		}
		// The preferences are null when onCreate left early because settingsManager was null, so
		// the lock is only applied to a built screen.
		if (this.importPreference != null && this.exportPreference != null) {
			Environment.getExternalStorageState();
			if (restrictFunctionality) {
				importPreference.setEnabled(false);
				exportPreference.setEnabled(false);
				autoImportPreference.setEnabled(false);
				// Only the checkbox display is cleared; setting it from code does not run the
				// change listener, so the store's auto-import flag and the watchdog are not
				// touched here.
				autoImportPreference.setChecked(false);
				autoImportTimePreference.setEnabled(false);
				advancedPreference.setEnabled(false);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.traceEnter();
		// Focus returns after the file browser, the cloud chooser or the source dialog closes, so
		// the source summary is rebuilt from the store each time the window regains focus.
		if (hasFocus) {
			try {
				if (settingsManager.getAutoImportSource() == 0) {
					autoImportSourcePreference.setSummary("Auto Import from File: "
							+ settingsManager.getAutoImportFile(defaultFileName));
				} else {
					autoImportSourcePreference.setSummary("Auto Import from Cloud ID: "
							+ settingsManager.getAutoImportCloudId());
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		Logger.traceExit();
	}
}
