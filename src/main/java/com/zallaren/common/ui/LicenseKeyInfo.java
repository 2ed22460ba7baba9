/*
 * Shows a preference screen with the app's license details (version, licensee, expiry, device
 * identifiers) and runs the activation, deactivation, diagnostics download and store-rating
 * actions. Each action is started from a preference listener and finishes through a numbered
 * dialog: activation uses dialog 786 and deactivation 787. onPrepareDialog starts a background
 * thread for each, and that thread reports back through a main-thread Handler that shows message
 * dialog 788 or rating dialog 790. The static sharedPref must be assigned before the activity
 * starts, because onCreate reads it first. Static licenseKey, dialogTitle and dialogMessage carry
 * state between the listeners, the worker threads and the dialogs.
 */
package com.zallaren.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallaren.common.R;
import com.zallaren.common.tool.ActivationClient;
import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.LicenseKey;
import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.PreferenceStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Dictionary;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

@SuppressWarnings("deprecation")
public class LicenseKeyInfo extends PreferenceActivity {

	/**
	 * shared preference used for fetching preferences 
	 * like expiry date, version name etc
	 * */
	public static PreferenceStore sharedPref;

	// Preferences
	private static final String VERSION = "version";
	private static final String EXPIRY = "expiry";
	private static final String IMEI = "imei";
	private static final String IMSI = "imsi";
	private static final String WIFI_MACADDRESS = "wifimac";
	private static final String BT_MACADDRESS = "btmac";
	private static final String GUID = "guid";
	private static final String ACTIVATE = "activate";
	private static final String BUY_ME = "buyMe";
	private static final String INSTALL_DIAGNOSTICS = "installDiagnostics";
	private static final String DEACTIVATE = "deactivate";
	private static final String RATE_ON_PLAY_STORE = "RateOnPlayStore";
	private static final String BACK = "back";

	/**
	 * Key typed into the activate preference, read by the activation thread of dialog 786. It is
	 * cleared before deactivation starts.
	 */
	public static String licenseKey = "";
	/**
	 * Title and message for dialog 788. The handlers set both just before calling showDialog(788),
	 * and the dialog's show listener reads them again on each display.
	 */
	private static String dialogTitle;
	private static String dialogMessage;
	
	private Preference diagnosticsPref, rateOnPlayStorePref;

	/**
	 * Package used in the store links. It is chosen in onCreate from the package name of
	 * sharedPref's class.
	 */
	private String targetPackage;
	
	/**
	 * Horizontal download progress dialog. It is created in onPreExecute, updated from
	 * onProgressUpdate, and dismissed on completion, on failure and in onStop.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set when the install prompt ran while the non-market install setting was off, so that
	 * onResume offers the install again once the user comes back.
	 */
	private boolean pendingApkInstall = false;
	

	/**
	 * Check whether package is installed or not.
	 */
	private boolean isPackageInstalled(String packageName) {
		// Asks the package manager for the package's info; a NameNotFoundException means the
		// package is absent.
		PackageManager pm = getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}


	/**
	 * True only when the installer recorded for targetPackage is the Play Store package, compared
	 * ignoring case. Any exception yields false.
	 */
	private final boolean isInstalledFromPlayStore() {
		try {
			PackageManager manager = getPackageManager();
			String installerPackage = manager.getInstallerPackageName(targetPackage);
			if(!CommonTools.isEmpty(installerPackage) && installerPackage.compareToIgnoreCase("com.android.vending")==0) {
				return true;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return false;
	}

	@Override
	public void finish() {
		// Removes this activity from the tool's registered set before the normal finish.
		CommonTools.unregisterActivity(this);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		int activationPrefIdType = LicenseKeyInfo.sharedPref.getActivationIdType();
		System.out.println("activationPrefIdType - " + activationPrefIdType);
		LicenseKeyInfo.sharedPref.getActivationIdType();

		super.onCreate(savedInstanceState);

		if(sharedPref == null)
		{
			Logger.logWarning("SharedPref is NULL");
			this.finish();
		}
		else
		{
			boolean activated = sharedPref.isActivated();
			// Window flags depend on whether the app is already activated.
			CommonTools.applyWindowFlags(this, activated,true,true);
			// set our XML as the layout
			addPreferencesFromResource(R.xml.license_key_info);

			// Populate all our summaries early ...
			PreferenceScreen prefs = getPreferenceScreen();

			ListPreference actPref = ((ListPreference) prefs.findPreference("actPref"));
			Preference versionPref = prefs.findPreference(VERSION);
			Preference imeiPref = prefs.findPreference(IMEI);
			Preference imsiPref = prefs.findPreference(IMSI);
			Preference wifiMacPref = prefs.findPreference(WIFI_MACADDRESS);
			Preference btMacPref = prefs.findPreference(BT_MACADDRESS);
			Preference guidPref = prefs.findPreference(GUID);
			EditTextPreference activatePref = (EditTextPreference) prefs.findPreference(ACTIVATE);
			Preference buyMePref = prefs.findPreference(BUY_ME);
			Preference deactivatePref = prefs.findPreference(DEACTIVATE);
			diagnosticsPref = prefs.findPreference(INSTALL_DIAGNOSTICS);
			rateOnPlayStorePref = prefs.findPreference(RATE_ON_PLAY_STORE);

			// Re-adding this preference moves it to the end of the screen; refreshPreferences does
			// the same after each refresh.
			prefs.addPreference(rateOnPlayStorePref);

			// The target package and title are chosen by which marker appears in the package name
			// of the runtime class of sharedPref. The last branch sets only the title.
			if(sharedPref.getClass().getPackage().getName().contains("surelock"))
			{
				targetPackage = "com.zallaren.surelock";
				setTitle(R.string.surelock_title);
			}
			else if(sharedPref.getClass().getPackage().getName().contains("surefox"))
			{
				targetPackage = "com.zallaren.surefox";
				setTitle(R.string.surefox_title);
			}
			else if(sharedPref.getClass().getPackage().getName().contains("surevideo"))
			{
				targetPackage = "com.zallaren.surevideo";
				setTitle(R.string.surevideo_title);
			}
			else if(sharedPref.getClass().getPackage().getName().contains("signage"))
			{
				setTitle(R.string.signage_title);
			}

			// List entries are offset by one from the stored ID type, so type -1 selects entry 0
			// and type 0 selects entry 1.
			actPref.setValueIndex(sharedPref.getActivationIdType() + 1);
			actPref.setSummary(actPref.getEntries()[sharedPref.getActivationIdType()+1]);
			actPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				public synchronized boolean onPreferenceChange(Preference preference,Object newValue)
				{
					boolean returnValue = false;
					try
					{
						// The chosen entry value is parsed as the new ID type and stored. A
						// non-numeric value is logged and the change is rejected by returning
						// false.
						int	value = Integer.parseInt(newValue.toString());
						sharedPref.setActivationIdType(value);
						
						actPref.setSummary(actPref.getEntries()[value+1]);
						returnValue=true;
					}
					catch(NumberFormatException e) {
						Logger.logException(e);
					}
					return returnValue;
				}
			});
			
			rateOnPlayStorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						// Opens the store app through a market URI. If that launch throws, for
						// example when no app handles the scheme, the same page opens through the
						// web URL.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetPackage));
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + targetPackage));
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
					}
					return false;
				}
			});
			PreferenceCategory perfCat = (PreferenceCategory) prefs.findPreference(BACK);
			// A custom preference with a back icon. Tapping it behaves like the system back key.
			SurePreference back = new SurePreference(this, getResources().getDrawable(R.drawable.back));

			back.setTitle(R.string.back_title);
			back.setSummary(R.string.back_summary);

			back.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference) {
					onBackPressed();
					return false;
				}
			});
			perfCat.addPreference(back);

			// The title shows the version label; refreshPreferences later fills the summary with
			// the licensee.
			versionPref.setTitle(sharedPref.getAppVersionLabel());

			// Remove BuyMe icon if not installed from Play Store
			PreferenceCategory aboutPref = ((PreferenceCategory) prefs.findPreference("about"));
			// The purchase entry is kept only for Play Store installs. Its click listener is still
			// set below, even when it has been removed from the category.
			if(!isInstalledFromPlayStore()) 
			{
				aboutPref.removePreference(buyMePref);
			}

			buyMePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Intent buy = new Intent(LicenseKeyInfo.this, SurePurchase.class);
					startActivity(buy);

					return false;
				}
			});

			final Activity activity = this;
			deactivatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Asks for confirmation first. Yes clears the entered key and shows dialog
					// 787, whose preparation starts the deactivation thread.
					new AlertDialog.Builder(activity)
					.setTitle(R.string.deactivate_confirm_title)
					.setMessage(R.string.deactivate_confirm_message)
					.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							licenseKey = "";
							showDialog(787);
						}
					})
					.setNegativeButton(R.string.confirm_no, null).show();
					return true;
				}
			});

			// OnActivationStatus
			activatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public synchronized boolean onPreferenceChange(Preference preference, Object newValue) {
					// Blank input is ignored. Otherwise the key is kept in licenseKey and dialog
					// 786 starts activation. Returning false stops the preference from saving the
					// typed text itself.
					if(!CommonTools.isBlank(newValue.toString())) {
						licenseKey = newValue.toString();
						showDialog(786);
					}
					return false;
				}
			});

			/**Method used to download diagnostic tool and install*/
			diagnosticsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					 
					// If the diagnostics package is already installed, the download starts at
					// once. Otherwise the user must first agree in the download dialog.
					if(isPackageInstalled("com.zallaren.surelog")) {
						download();
					} else
						showDownloadDialog();
					return false;
				}

			});

			// Update all our summaries
			refreshPreferences();
			// Adds a purchase info entry, reusing an existing "orderid" preference if there is
			// one, when an in-app order id is stored. refreshPreferences repeats the same step.
			if(!CommonTools.isBlank(sharedPref.getGoogleInAppOrderId())) {
				PreferenceCategory category = ((PreferenceCategory) prefs.findPreference("about"));
				Preference ordidIdPreference = category.findPreference("orderid");
				if(ordidIdPreference == null) {
					ordidIdPreference = new Preference(this);
				}
				((PreferenceCategory) prefs.findPreference("about")).addPreference(ordidIdPreference);
				ordidIdPreference.setTitle("Purchase Info");
				ordidIdPreference.setSummary("Tap to see purchase info");
				ordidIdPreference.setKey("orderid");
				ordidIdPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						new AlertDialog.Builder(LicenseKeyInfo.this).setTitle(
								"Purchase Info!!").setMessage(
										"Order Id: " + sharedPref.getGoogleInAppOrderId()).setPositiveButton(
												android.R.string.yes, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {

													}
												}).show();
						return false;
					}
				});
			}
			// Device, subscriber, Wi-Fi and Bluetooth identifiers are shown as read-only
			// summaries.
			imeiPref.setSummary(CommonTools.getDeviceIdentifier((Context) this));
			imsiPref.setSummary(CommonTools.getSubscriberIdentifier(this));
			wifiMacPref.setSummary(CommonTools.getMacAddress2(this));
			btMacPref.setSummary(CommonTools.getBluetoothAddress());

			final String guidStr = sharedPref.getGuid();
			guidPref.setSummary(guidStr);
		}
	}

	/**Show downloading dialog*/
	public final void showDownloadDialog() {
		// A title-less dialog. Its download button is enabled only while the agreement checkbox is
		// checked, and it dismisses the dialog before calling download().
		final Dialog dialog = new Dialog (this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.download_dialog);

		TextView tv = (TextView) dialog.findViewById(R.id.download_text);
		final Button download = (Button) dialog.findViewById(R.id.download_button);
		Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
		CheckBox cb = (CheckBox) dialog.findViewById (R.id.agree_checkbox);

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(download != null && isChecked)
					download.setEnabled(true);
				else
					download.setEnabled(false);

			}
		});

		download.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(dialog != null)
					dialog.dismiss();
				
				download();
			}
		}); 

		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(dialog != null)
					dialog.dismiss();
			}
		});

		dialog.show();

		// Makes links in the dialog text clickable; it is set after show().
		tv.setMovementMethod(LinkMovementMethod.getInstance());

	}

	// show downloading diagnostic tool file message.
	public final void showMessageDialog(String message) {
		// A title-less dialog showing the given text with a single OK button. The download path
		// uses it for storage, network and download errors.
		final Dialog dialog = new Dialog (this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.message_dialog);

		TextView tv = (TextView) dialog.findViewById(R.id.message_text);
		Button ok = (Button) dialog.findViewById(R.id.ok_button);

		tv.setText(message);
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(dialog != null)
					dialog.dismiss();
			}
		}); 

		dialog.setCancelable(true);
		dialog.show();
	}

	// show progress bar
	public final void showProgressDialog() {
		// Non-cancelable, so the user cannot dismiss it while the download runs. onProgressUpdate
		// sets its percentage.
		progressDialog = new ProgressDialog(this);
		if(progressDialog != null) {
			progressDialog.setMessage("Downloading file..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}


	/*** Install Surelog apk file in device*/
	public final void installApk() {
		// Opens the saved APK in external storage with the MIME type mapped from the "apk"
		// extension, which lets the system package installer handle it. The new-task flag starts
		// the installer in its own task.
		Intent promptInstall = new Intent(Intent.ACTION_VIEW);
		String fileType = "apk";
		String MIME_MAP_GENRATOR = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType); 
		promptInstall.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + "SureLog.apk")),  MIME_MAP_GENRATOR);
		promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		startActivity(promptInstall);
	}

	/**
	 * Rebuilds the license state shown on the screen. It runs from onCreate, from onResume, and
	 * after each activation or deactivation attempt (handler message 2).
	 */
	private void refreshPreferences()
	{
		Preference versionPref;
		EditTextPreference activatePref;
		Preference deactivatePref;
		PreferenceScreen prefs = getPreferenceScreen();
		versionPref = prefs.findPreference(VERSION);

		deactivatePref = prefs.findPreference(DEACTIVATE);
		activatePref = (EditTextPreference) prefs.findPreference(ACTIVATE);

		PreferenceCategory category = null;
		Preference expiry = null;
		category = (PreferenceCategory) prefs.findPreference("about");

		expiry = category.findPreference(EXPIRY);
		Preference buyMe = prefs.findPreference(BUY_ME);
		if (buyMe != null) {
			// When the buy entry is still present, it is shown disabled.
			buyMe.setEnabled(false);
		}
		// The expiry entry is created and added the first time it is missing; later calls reuse it
		// by its key.
		if (expiry == null) {
			expiry = new Preference(this);
			category = (PreferenceCategory) prefs.findPreference("about");
			category.addPreference(expiry);
		}
		expiry.setTitle(R.string.expiry_title);
		// Expiry and licensee come from the license data decoded from the stored build version.
		// The licensee replaces the $CUSTOMER_NAME$ token in the version summary.
		LicenseKey.KeyInfo p = LicenseKey.read(sharedPref.getBuildVersion());
		expiry.setSummary(p.expiry.toString());
		expiry.setKey(EXPIRY);
		String summary1 = getResources().getString(R.string.licensed_to_summary);
		versionPref.setSummary(summary1.replace("$CUSTOMER_NAME$", p.licensee));
		if(!CommonTools.isBlank(sharedPref.getGoogleInAppOrderId())) {
			category = (PreferenceCategory) prefs.findPreference("about");
			Preference ordidIdPreference = category.findPreference("orderid");
			if(ordidIdPreference == null) {
				ordidIdPreference = new Preference(this);
			}
			((PreferenceCategory) prefs.findPreference("about")).addPreference(ordidIdPreference);
			ordidIdPreference.setTitle("Purchase Info");
			ordidIdPreference.setSummary("Tap to see purchase info");
			ordidIdPreference.setKey("orderid");
			ordidIdPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					new AlertDialog.Builder(LicenseKeyInfo.this).setTitle(
							"Purchase Info!!").setMessage(
									"Order Id: " + sharedPref.getGoogleInAppOrderId()).setPositiveButton(
											android.R.string.yes, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

												}
											}).show();
					return false;
				}
			});
		}

		ListPreference actPref1 = ((ListPreference) prefs.findPreference("actPref"));
		// the ID type and a key can be entered until an activation is stored
		actPref1.setEnabled(CommonTools.isBlank(sharedPref.getActivationCode()));

		// The key field is enabled only while no activation code is stored. Its summary shows the
		// stored activation name.
		if(activatePref != null) {
			activatePref.setEnabled(CommonTools.isBlank(sharedPref.getActivationCode()));
			String sumStr = getResources().getString(R.string.activation_key_label).concat(" - ").concat(sharedPref.getActivationName());
			activatePref.setSummary(sumStr);
		}

		// Deactivation is always enabled, including when no activation code is stored; that case
		// takes the local-file path in dialog 787.
		deactivatePref.setEnabled(true);
		deactivatePref.setSummary(R.string.deactivate_summary);
		prefs.addPreference(rateOnPlayStorePref);

	}

	// Sends the activation error message for the given failure, then closes the progress dialog
	private void reportActivationFailure(Handler handler, Exception e) {
		// Message 1 carries the text for dialog 788. Protocol and I/O failures map to fixed
		// strings. Any other failure uses its own message, or a generic string when that message
		// is empty.
		try {
			if(e instanceof ClientProtocolException)
				handler.sendMessage(Message.obtain(handler,1,getResources().getString(R.string.activation_protocol_error)));
			else if (e instanceof IOException)
				handler.sendMessage(Message.obtain(handler,1,getResources().getString(R.string.activation_network_error)));
			else {
				String error = e.getMessage();
				handler.sendMessage(Message.obtain(handler,1, CommonTools.isEmpty(error) ? getResources().getString(R.string.activation_unknown_error) : error));
				Logger.logException(e);
			}
		} catch(Exception ex) {
			Logger.logException(e);
		} finally {
			// Message 2 is always sent last, so the progress dialog closes and the screen
			// refreshes even if building the error text failed.
			handler.sendMessage(Message.obtain(handler,2));
		}
	}

	// Sends the deactivation error message for the given failure, then closes the progress dialog
	private void reportDeactivationFailure(Handler handler, Exception e) {
		// Mirrors reportActivationFailure with the deactivation strings, and its finally likewise
		// always sends message 2.
		try {
			if(e instanceof ClientProtocolException)
				handler.sendMessage(Message.obtain(handler,1,getResources().getString(R.string.deactivation_protocol_error)));
			else if (e instanceof IOException)
				handler.sendMessage(Message.obtain(handler,1,getResources().getString(R.string.deactivation_network_error)));
			else{
				String error = e.getMessage();
				handler.sendMessage(Message.obtain(handler,1, CommonTools.isEmpty(error) ? getResources().getString(R.string.deactivation_unknown_error) : error));
				Logger.logException(e);
			}
		}
		catch(Exception ex) {
			Logger.logException(e);
		} finally {
			handler.sendMessage(Message.obtain(handler,2));
		}
	}

	/**
	 * Called on every showDialog, so each time dialog 786 or 787 is shown a new worker thread
	 * starts. The dialog passed in is the progress dialog that message 2 dismisses.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		// create a Handler to send new messages to the ProgressDialog
		switch(id)
		{
		case 786:
			/**
			 * Handler to display event notification to the user.
			 */
			final Handler handler = new Handler() 
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					switch(msg.what)
					{
					// Message 1 shows the text from the worker in dialog 788 under the activation
					// title.
					case 1:
					{
						try
						{
							dialogTitle = getResources().getString(R.string.activation_title);
							dialogMessage = (String)msg.obj;
							showDialog(788);
						}
						catch(Exception e) {
							Logger.logException(e);
						}
					}
					break;
					// Message 790 shows the rating dialog after a successful activation.
					case 790:
					{
						try
						{
							showDialog(790);
						}
						catch(Exception e) {
							Logger.logException(e);
						}
					}
					break;
					// Message 2 closes the progress dialog and refreshes the screen.
					case 2:
						try
					{
							if (dialog != null)
							{
								dialog.dismiss();
								refreshPreferences();
							}
						}
						catch(Exception e) {
							Logger.logException(e);
						}
					}
				}
			};

			// Start lengthy operation in a background thread
			new Thread() 
			{
				public void run()
				{
					try
					{
						// Runs the activation with the entered key and the stored ID type. The
						// result or failure comes back through the callback, and the callback
						// posts its outcome to the handler.
						ActivationClient.activate(licenseKey,sharedPref.getActivationIdType(),LicenseKeyInfo.this,sharedPref,new ActivationClient.ActivationCallback() {
							@Override
							public void onResult(Dictionary<String, List<String>> dataDict) {
								try
								{
									// A missing ResponseResult counts as "false", so an incomplete
									// reply takes the error branch.
									String responseStr = CommonTools.getValueOrDefault(dataDict, "ResponseResult", String.valueOf(false));
									if(responseStr.equalsIgnoreCase("true"))
									{
										String activationName = CommonTools.getFirstValue(dataDict, "ResponseName");
										CommonTools.getFirstValue(dataDict, "ResponseLicKey");
										// On success the typed key becomes the stored activation
										// code, which disables further key entry once the screen
										// refreshes.
										sharedPref.setActivationCode(LicenseKeyInfo.licenseKey);
										sharedPref.setActivationName(activationName);
										// Message 790 is delayed by 200 ms, while the finally
										// below sends message 2 at once. So the progress dialog is
										// dismissed and the screen refreshed before the rating
										// dialog appears.
										handler.sendMessageDelayed(Message.obtain(
												handler,790,getResources().getString(R.string.activation_success)),200);
									}
									else
									{
										String errMsg = CommonTools.getFirstValue(dataDict, "ResponseMessage");
										String errCode = CommonTools.getFirstValue(dataDict, "ResponseErrorCode");

										// The error text is the server message, then a separator
										// string, then the code. For one specific code, a fixed
										// alert is posted to the main thread instead of dialog
										// 788.
										if(!errCode.equalsIgnoreCase("20000427"))
											handler.sendMessage(Message.obtain(
													handler,1,errMsg.concat(getResources().getString(R.string.error_code_separator)).concat(errCode)));
										else {
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													AlertDialog alertDialog = new AlertDialog.Builder(LicenseKeyInfo.this).create();
													alertDialog.setTitle("Activation Error!!");
													alertDialog.setMessage("Issue details and resolution has been sent to your email address.");
													alertDialog.setCancelable(false);
													alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay, got it!", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
														}
													});
													alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
													alertDialog.show();
												}
											});
										}
									}
								}
								catch(Exception e) {
									reportActivationFailure(handler, e);
								}
								finally {
									// Message 2 is sent whatever the outcome, so the progress
									// dialog closes after any server reply.
									handler.sendMessage(Message.obtain(handler,2));
								}
							}

							@Override
							public void onFailure(Exception e) {
								// Transport failures reported by the client share the same error
								// mapping as exceptions thrown here.
								reportActivationFailure(handler, e);
							}
						});
					}
					catch(Exception e) {
						reportActivationFailure(handler, e);
					}
				}
			}.start();
			break;
		case 787:
			/**
			 * Handler to display event notification to the user.
			 */
			final Handler handler1 = new Handler() 
			{
				@Override
				public void handleMessage(Message msg)
				{
					// Handles messages 1 and 2 the same way as the activation handler, using the
					// deactivation title. It does not handle the rating message.
					super.handleMessage(msg);
					switch(msg.what)
					{
					case 1:
					{
						try
						{
							dialogTitle = getResources().getString(R.string.deactivation_title);
							dialogMessage = (String)msg.obj;
							showDialog(788);
						}
						catch(Exception e) {
							Logger.logException(e);
						}
					}
					break;

					case 2:
						try
					{
							if (dialog != null)
							{
								dialog.dismiss();
								refreshPreferences();
							}
						}
						catch(Exception e) {
							Logger.logException(e);
						}
					}
				}
			};

			// Start lengthy operation in a background thread
			new Thread() 
			{
				public void run()
				{
					try {
						// With a stored activation code, the server is asked to deactivate it;
						// otherwise only the local license file and stored values are cleared.
						if (!CommonTools.isEmpty(sharedPref.getActivationCode())) {
							ActivationClient.deactivate(sharedPref.getActivationCode(),LicenseKeyInfo.this,sharedPref, new ActivationClient.ActivationCallback() {
								@Override
								public void onResult(Dictionary<String, List<String>> dataDict) {
									try {
										String responseStr = CommonTools.getValueOrDefault(dataDict, "ResponseResult", String.valueOf(false));
										if(responseStr.equalsIgnoreCase("true")) {
											// A successful server reply clears the build version,
											// activation code and activation name, which
											// re-enables key entry on refresh.
											sharedPref.setBuildVersion("");
											sharedPref.setActivationCode("");
											sharedPref.setActivationName("");
											handler1.sendMessage(Message.obtain(handler1,1,getResources().getString(R.string.deactivation_success)));
										} else {
											String errMsg = CommonTools.getFirstValue(dataDict, "ResponseMessage");
											String errCode = CommonTools.getFirstValue(dataDict, "ResponseErrorCode");
											handler1.sendMessage(Message.obtain(handler1,1,errMsg.concat(getResources().getString(R.string.error_code_separator)).concat(errCode)));
										}
									} catch(Exception e) {
										reportDeactivationFailure(handler1, e);
									} finally {
										handler1.sendMessage(Message.obtain(handler1,2));
									}
								}

								@Override
								public void onFailure(Exception e) {
									reportDeactivationFailure(handler1, e);
								}
							});
						} else {
							// Backup and delete license
							String lic = "42gears_surefox.lic";
							// Local path: the license file in external storage is renamed to the
							// backup name. Any writable earlier backup is deleted first, so the
							// rename does not collide with it.
							File permFile = new File(Environment.getExternalStorageDirectory(),lic);

							String lic_bak = "42gears_surefox.lic_bak";
							File permFile_bak = new File(Environment.getExternalStorageDirectory(),lic_bak);
							if(permFile_bak.exists() && permFile_bak.canWrite())
								permFile_bak.delete();

							permFile.renameTo(permFile_bak);

							sharedPref.setBuildVersion("");
							sharedPref.setActivationCode("");
							sharedPref.setActivationName("");
							handler1.sendMessage(Message.obtain(handler1,1,getResources().getString(R.string.deactivation_success)));
						}
					}
					catch(Exception e) {
						reportDeactivationFailure(handler1, e);
					}
				}
			}.start();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Creates each numbered dialog once. onPrepareDialog then acts on dialogs 786 and 787 each
		// time they are shown.
		Dialog dialog = null;

		switch(id)
		{
		// Rating dialog: Rate Now opens the store page for targetPackage, falling back to the web
		// URL when the market launch throws; Close only dismisses it.
		case 790:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.rate_dialog, null);
			builder.setView(view).setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetPackage));
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + targetPackage));
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
						Logger.logException(e);
					}
				}
			}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case 786:
		case 787:
			// A spinner progress dialog shared by activation (786) and deactivation (787). It
			// differs only in title and message.
			ProgressDialog popup = new ProgressDialog(this);
			popup.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			if(id == 786)
			{
				popup.setTitle(R.string.activation_title);
				String trialOption = getResources().getString(R.string.activation_progress_message);
				popup.setMessage(trialOption);
			}
			else
			{
				popup.setTitle(R.string.deactivation_title);
				String trialOption = getResources().getString(R.string.deactivation_progress_message);
				popup.setMessage(trialOption);
			}
			dialog = popup;
			break;
		// The dialog is cached after its first creation, so on API levels above ECLAIR_MR1 the
		// show listener re-applies the current dialogTitle and dialogMessage each time it is
		// shown.
		case 788:
			AlertDialog popup1 = null;
			popup1 = new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(dialogMessage).setPositiveButton("Ok", null).create();
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			{
				popup1.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						((AlertDialog)dialog).setTitle(dialogTitle);
						((AlertDialog)dialog).setMessage(dialogMessage);
					}
				});
			}
			dialog = popup1;
			break;
		}

		return dialog;
	}


	@Override
	protected void onResume()
	{
		// Refreshing here picks up license changes made while the activity was in the background.
		super.onResume();
		refreshPreferences();
		// A pending install is retried once, only if external storage is mounted and the
		// downloaded APK is still there.
		if(pendingApkInstall) {
			pendingApkInstall = false;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File diagnosticApk = new File(Environment.getExternalStorageDirectory() + "/" + "SureLog.apk");
				if(diagnosticApk.exists()) {				
					installApk();
				}
			}
		}
	}

	/**
	 * Static, so onStop can cancel the running download and clear the reference.
	 */
	private static DownloadTask downloadTask = null;
	private void download() {
		String apkUrl = getString(R.string.surelog_download_url);
		String surelogName = "SureLog.apk";
		ConnectivityManager cmManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cmManager.getActiveNetworkInfo();
		// Downloads only when external storage is mounted and a network is connected. Otherwise
		// the storage problem is reported first, then the missing network.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && (networkInfo != null && networkInfo.isConnected())) {
			downloadTask = new DownloadTask();
			downloadTask.execute(apkUrl, surelogName);
		}
		else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			showMessageDialog(getString(R.string.storage_not_mounted));
		else
			showMessageDialog(getString(R.string.no_network));
	}
	
	
	/**Download Surelog apk file.*/
	final class DownloadTask extends AsyncTask<String, String, String> {

		/** Download diagnostic tool from server*/
		private String downloadFile(String... sUrl) {

			// Returned as is only when a Throwable escapes the inner handler. Success returns
			// "Completed", which onPostExecute checks for.
			String isDownloadSuccess = "Unknown Error";

			try {
				InputStream is = null;
				OutputStream fs = null;
				try {
					URL url = new URL(sUrl[0]);
					URLConnection connection = url.openConnection();
					// Gives up on connecting after 30 seconds.
					connection.setConnectTimeout(30000);
					connection.connect();
					// Content length is -1 when the server does not send it.
					int max = connection.getContentLength();

					is = new BufferedInputStream(url.openStream());
					fs = new FileOutputStream(Environment.getExternalStorageDirectory()+ "/" + sUrl[1]);
					byte[] buff = new byte[1024];

					int n = 0;
					long progress = 0;

					// Progress is the percentage of bytes read. For example, 524288 of 2097152
					// bytes gives 25. The long product prevents overflow on large files.
					while ((n = is.read(buff)) != -1) {
						progress += n;
						// Without a known length no progress is shown.
						if (max > 0)
							publishProgress(""+(int)((progress * 100) / max));
						fs.write(buff, 0, n);
					}

					fs.flush();
					fs.close();
					is.close();
					return "Completed";
				} catch (Exception e) {
					CommonTools.closeQuietly(fs);
					CommonTools.closeQuietly(is);
					if(progressDialog != null)
						progressDialog.dismiss();
					isDownloadSuccess = "Error downloading diagnostic tool,please try again later.";
				}
			} catch (Throwable t) {
			}
			return isDownloadSuccess;
		}

		@Override
		protected String doInBackground(String... url) {
			return downloadFile(url);
		}

		@Override
		protected void onPostExecute(String result)  {
			// On "Completed" the install prompt opens. If non-market installs are disabled
			// (setting value 0), onResume offers the install again.
			if(progressDialog != null)
				progressDialog.dismiss();
			if(result.equals("Completed")) {
				installApk();
				try {
					if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 0)
						pendingApkInstall = true;
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				showMessageDialog(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog must exist before the first progress update arrives.
			showProgressDialog();
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Each progress value is a percentage string, parsed back to an int for the bar.
			Log.d("ANDRO_ASYNC", progress[0]);
			if (progressDialog != null)
				progressDialog.setProgress(Integer.parseInt(progress[0]));
		}
	}


	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving the screen cancels any running download and drops the progress dialog, so
		// neither outlives the visible activity.
		if(downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}

		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
