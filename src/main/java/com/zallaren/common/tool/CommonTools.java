/*
 * Static helpers shared across the app: a file-path dialog that opens the file browser, loading
 * images and text from local paths or HTTP(S) URLs, reading device identifiers and status, parsing
 * XML into a path-keyed dictionary, and small string, file and hashing utilities. Network image
 * loads go through openInputStream. On first use it installs a process-wide FileResponseCache, so
 * later connections can be served from disk, and that cache names its files with sha512Hex.
 * Activities set up through applyWindowFlags stay in the shared activities map until
 * unregisterActivity removes them. Most methods log failures and return a default value instead of
 * throwing.
 */
package com.zallaren.common.tool;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallaren.common.R;
import com.zallaren.common.cloud.CloudAccessDao;
import com.zallaren.common.cloud.CloudRecord;
import com.zallaren.common.ui.AndroidFileBrowser;
import com.zallaren.common.ui.ImportExportSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.ResponseCache;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class CommonTools {

	/**
	 * Registered activities keyed by class name, so a second instance of the same class replaces
	 * the first. Each call on the map is synchronized, but iterating it still needs a lock on the
	 * map itself.
	 */
	public static final Map<String, Activity> activities = Collections.synchronizedMap(new HashMap<String, Activity>());
		

	/**
	 * Builds the dialog but does not show it. The dialog holds a single-line path field and a
	 * browse icon, and okListener receives the OK click and must read the field itself.
	 */
	public static AlertDialog createFilePickerDialog(final Context context,
			String initialValue, final boolean showHidden,
			final boolean showFolders, final boolean selectFolders,
			DialogInterface.OnClickListener okListener) {
		
		final EditText pathField = new EditText(context);
		// A fixed id lets code holding the dialog find the path field with findViewById.
		pathField.setId(android.R.id.edit);
		pathField.setMaxLines(1);
		pathField.setSingleLine(true);
		pathField.setText(initialValue == null ? "" : initialValue);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		ImageView iv = new ImageView(context);
		iv.setId(android.R.id.text1);
		iv.setImageResource(R.drawable.browse);
		iv.setPadding(3, 1, 1, 1);
		
		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The browser gets its callback and options through static members set just before
				// the activity starts, so they always reflect the most recently clicked dialog.
				AndroidFileBrowser
						.setFileSelectionListener(new AndroidFileBrowser.FileSelectionListener() {

							public boolean onFileChosen(File file) {
								pathField.setText(file.getAbsolutePath());
								return true;
							}

							// A chosen directory fills the field only when folder selection is
							// enabled; otherwise the method returns false whatever the browser
							// reports.
							public boolean onDirectoryChosen(File dir,
									boolean selected) {
								boolean result = false;
								if (selectFolders) {
									if (selected) {
										pathField.setText(dir.getAbsolutePath());
									}
									result = selected;
								}
								return result;
							}
						});
				AndroidFileBrowser.showHidden = showHidden;
				AndroidFileBrowser.showFolders = showFolders;
				AndroidFileBrowser.selectFolders = selectFolders;
				context
						.startActivity(new Intent(context,
								AndroidFileBrowser.class));
			}
		});

		// Weight 1 lets the text field take the width left over after the icon, which keeps its
		// natural size.
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		panel.addView(pathField, panelParams);
		panelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		panel.addView(iv, panelParams);

		return new AlertDialog.Builder(context)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null).setView(panel).create();
	}

	/**
	 * Decodes twice: first only the bounds, then the pixels with a power-of-two sample size.
	 * Returns null for a blank source, an unreadable file or URL, an image that cannot be decoded,
	 * or any error.
	 */
	public static Bitmap loadScaledBitmap(String src, int maxWidth, int maxHeight, File cacheFolder) {
		Bitmap b = null;

		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			InputStream is = openInputStream(src, cacheFolder);
			if (is != null) {
				BitmapFactory.decodeStream(is, null, o);
				// The bounds pass consumes the stream, so the stream is closed and the source
				// reopened for the real decode.
				closeQuietly(is);

				int w = o.outWidth;
				int h = o.outHeight;

				// A failed bounds decode leaves both sizes at -1, which skips the second pass.
				if (w != -1 && h != -1) {

					int scale = 1;
					w = o.outWidth;
					h = o.outHeight;
					// Halves while both halves stay at or above the limits, so the decoded size
					// never drops below maxWidth by maxHeight. Example: 2000x1500 with limits
					// 400x300 halves to 1000x750 (scale 2), then to 500x375 (scale 4); 250 is
					// below 400, so the loop stops at 4.
					while (true) {
						if (w / 2 < maxWidth || h / 2 < maxHeight) {
							break;
						}
						w /= 2;
						h /= 2;
						scale *= 2;
					}

					is = openInputStream(src, cacheFolder);
					if (is != null) {
						// Decode with inSampleSize

						BitmapFactory.Options o2 = new BitmapFactory.Options();
						o2.inSampleSize = scale;
						b = BitmapFactory.decodeStream(is, null, o2);
						closeQuietly(is);
					}
				}
			}
		} catch (Throwable t) {
			Logger.logException(t);
		}

		return b;
	}

	/**
	 * Returns a buffered stream for an HTTP(S) URL or an existing regular file. Returns null when
	 * the source is blank, missing or fails to open. The caller must close the stream.
	 */
	private static InputStream openInputStream(String src, File cacheFolder) {
		InputStream is = null;
		if (!isBlank(src)) {
			boolean isurl = false;
			if (!isBlank(src)) {
				String nsrc = src.trim().toLowerCase();
				isurl = nsrc.startsWith("http://") || nsrc.startsWith("https://");
			}

			if (isurl) {
				try {
					URL url = new URL(src);

					// The response cache is process-wide and is installed only once, so later
					// calls that pass a different folder keep using the first one.
					if (ResponseCache.getDefault() == null && cacheFolder != null) {
						Logger.traceMessage("Initializing cache....");

						ResponseCache.setDefault(new FileResponseCache(cacheFolder));
					}
					URLConnection con = url.openConnection();
					con.setConnectTimeout(60000);
					con.setReadTimeout(60000);
					// Lets the installed ResponseCache serve and store this response.
					con.setUseCaches(true);
					is = new BufferedInputStream(con.getInputStream());
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else {
				File f = new File(src);
				if (f.exists() && f.isFile() && !f.isDirectory()) {
					try {
						is = new BufferedInputStream(new FileInputStream(f), 16384);
					} catch (FileNotFoundException e) {
						Logger.logException(e);
					}
				}
			}
		}
		return is;
	}

	/**
	 * Returns the default adapter's address in upper case. It returns the fallback text when the
	 * address is blank or contains UNKNOWN, or when reading fails, which includes the case where
	 * no adapter exists.
	 */
	public static String getBluetoothAddress() {
		String identifer = "Not Available";
		try {
			BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
			String b = ad.getAddress();
			if (!isBlank(b) && !b.contains("UNKNOWN")) {
				identifer = b.trim().toUpperCase();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return identifer;
	}

	/**
	 * Returns the telephony device id, trimmed and upper-cased, or the fallback text when the id
	 * is blank, contains UNKNOWN or cannot be read.
	 */
	public static String getDeviceIdentifier(Context ctx) {
		String identifer = "Not Available";
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String s = tm.getDeviceId();
			if (!isBlank(s) && !s.contains("UNKNOWN")) {
				boolean isunknown = false;
				try {
					// An id that parses as an int equal to zero, such as all zeros, counts as
					// unknown. Ids too long for an int throw here and are kept.
					isunknown = Integer.parseInt(s) == 0;
				} catch (NumberFormatException e) {
					// silently ignored
				}

				if (!isunknown) {
					identifer = s.trim().toUpperCase();
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return identifer;
	}

	/**
	 * Joins in iteration order with no spacing, and null elements appear as the text null.
	 * Example: [a, b] builds ",a,b" and returns "a,b".
	 */
	public static final String joinWithCommas(Collection<String> values) {
		StringBuilder sb = new StringBuilder();

		if (values != null) {
			for (String s : values) {
				sb.append(",").append(s);
			}

			// Only the leading comma is dropped. A result that is just that comma, from an empty
			// collection or a single empty string, returns empty text.
			if (sb.length() > ",".length()) {
				return sb.substring(",".length());
			}
		}
		return "";
	}

	/**
	 * Falls back to defaultValue when the dictionary is null, the key is absent or its list is
	 * empty.
	 */
	public static String getValueOrDefault(Dictionary<String, List<String>> d, String key, String defaultValue) {
		String s = getFirstValue(d, key);
		if (s == null)
			s = defaultValue;
		return s;
	}

	/**
	 * Removes by class name, so the instance of that class that was registered last is the one
	 * dropped.
	 */
	public static final void unregisterActivity(Activity activity) {
		if (activity != null) {
			if (activities != null) {
				activities.remove(activity.getClass().getName());
			}
		}

	}

	/**
	 * Hides the title bar unless isdialog is set, adds fullscreen and lock-screen flags as
	 * requested, then registers the activity. requestWindowFeature must run before the content
	 * view is set, so this call belongs early in onCreate.
	 */
	public static final void applyWindowFlags(Activity activity, boolean fullscreen, boolean keepon, boolean isdialog) {
		if (!isdialog) {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// With keepon the window shows over the lock screen and dismisses a non-secure keyguard.
		// Clearing FORCE_NOT_FULLSCREEN stops that flag from overriding fullscreen.
		if (keepon && fullscreen) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_FULLSCREEN
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else if (fullscreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else if (keepon) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		activities.put(activity.getClass().getName(), activity);
	}

	/**
	 * Initializes the Logger with the versioned path from buildLogPath and this package's name.
	 */
	public static void sendLogFile(PreferenceStore ps) {
		
		String basename = buildLogPath(ps);
		Logger.init(basename, ps.context.getPackageName());
	}

	/**
	 * Close failures are traced, not thrown, so this can run inside finally blocks.
	 */
	public static final void closeQuietly(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
			Logger.traceMessage(e.getLocalizedMessage());
		}
	}

	/**
	 * Parses XML text and adds each non-blank text or CDATA value to the dictionary under its
	 * element path. Failures are logged, not thrown.
	 */
	public static void parseXmlIntoDictionary(Dictionary<String, List<String>> dictionary, String result) {
		if (result != "") {
			try {
				Document doc;
				try {
					// Skips anything before the first '<', such as leading noise. Text with no '<'
					// at all throws here and is caught by the outer handler.
					result = result.substring(result.indexOf('<'));
					doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new StringReader(result)));

				} catch (SAXException e) {
					Logger.logException(e);
					doc = null;
				} catch (IOException e) {
					Logger.logException(e);
					doc = null;
				}
				NodeList list = doc.getChildNodes();
				collectTextNodes(dictionary, list, "");
			} catch (Exception e) {
				Logger.logException(e);
			}

		}
	}

	/**
	 * Walks the tree depth-first and builds each key by joining element names with no separator:
	 * <a><b>x</b><b>y</b></a> stores [x, y] under "ab". Values keep document order, and repeated
	 * paths share one list.
	 */
	private static void collectTextNodes(Dictionary<String, List<String>> dictionary, NodeList list, String path) {
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			NodeList children = node.getChildNodes();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (children != null) {
					collectTextNodes(dictionary, children, path + node.getNodeName());
				}
			} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (node.getNodeValue() != null) {
					String value = node.getNodeValue().trim();
					if (value.length() > 0) {
						List<String> cur = dictionary.get(path);
						if (cur == null) {
							cur = new ArrayList<String>();
							dictionary.put(path, cur);
						}
						cur.add(value);
					}
				}
			}
		}
	}

	/**
	 * Returns false only when the stored auto-import checksum equals checkSum and the recorded
	 * failed import version is either empty or equal to the current version label. Every other
	 * outcome returns true, including an exception.
	 */
	public static boolean checkImportVersion(PreferenceStore ps, String checkSum) {

		Logger.traceEnter();
		try {
			// On the first run the clear action is applied once, before the checksums are
			// compared.
			if (ps.isFirstImportPending()) {
				ps.markFirstImportDone();
				ps.applyAction("clear");
			}

			if (ps.getAutoImportCheckSum().equals(checkSum)) {
				Logger.traceMessage("failedImportVersion : " + ps.getFailedImportVersion());
				Logger.traceMessage("getProductVersion : " + ps.getAppVersionLabel().toString());
				if (!(isEmpty(ps.getFailedImportVersion()))
						&& !ps.getFailedImportVersion().equalsIgnoreCase(ps.getAppVersionLabel().toString())) {
					Logger.traceMessage("return>>true:");
					return true;
				}
				Logger.traceMessage("return>>false:");
				return false;
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		} finally {
			Logger.traceExit();
		}

		Logger.traceMessage("return>>true:");
		return true;
	}

	/**
	 * Unlike isBlank, text made only of whitespace does not count as empty here.
	 */
	public static final boolean isEmpty(String s) {
		return (s == null) || s.length() <= 0;
	}

	/**
	 * Writes data to the file, creating missing parent folders and replacing any existing
	 * contents. Returns true only once the write call completes, and a null data argument fails
	 * and returns false.
	 */
	public static boolean writeTextFile(String fileName, String data) {
		boolean commit = false;
		BufferedWriter out = null;
		try {
			try {
				File f = new File(fileName);
				try {
					// A bare file name has no parent, so this throws. The error is logged and the
					// write still goes ahead, relative to the working directory.
					File folder = new File(f.getParent());
					if (!folder.exists()) {
						folder.mkdirs();
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
				// buffer size must be positive, so empty data still gets a valid writer
				out = new BufferedWriter(new FileWriter(f), Math.max(1, data.length()));
				out.write(data);
				commit = true;
			} catch (Exception e) {
				Logger.logException(e);
			}
		} finally {
			closeQuietly(out);
		}

		return commit;
	}

	/**
	 * Applies the same checks as getDeviceIdentifier, but to the subscriber id.
	 */
	public static String getSubscriberIdentifier(Context ctx) {
		String identifer = "Not Available";
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String s = tm.getSubscriberId();
			if (!isBlank(s) && !s.contains("UNKNOWN")) {
				boolean isunknown = false;
				try {
					isunknown = Integer.parseInt(s) == 0;
				} catch (NumberFormatException e) {
					// silently ignored
				}

				if (!isunknown) {
					identifer = s.trim().toUpperCase();
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return identifer;
	}
	
	/**
	 * Inserts the app version before "_LOG" in the configured name and places the file in external
	 * storage. For a name app_LOG.txt and version 1.2 this gives app(1.2)_LOG.txt. If the version
	 * lookup fails, the plain name is used.
	 */
	private static String buildLogPath(PreferenceStore ps) {
		String logPath = null;
		String baseName = ps.context.getString(R.string.log_file_name);
		try {
			PackageInfo pInfo = ps.context.getPackageManager().getPackageInfo(ps.context.getPackageName(),
					PackageManager.GET_META_DATA);
			baseName = baseName.replace("_LOG", "(" + pInfo.versionName + ")_LOG");
			logPath = Environment.getExternalStorageDirectory() + "/" + baseName;
		} catch (Exception ex) {
			Logger.logException(ex);
			logPath = Environment.getExternalStorageDirectory() + "/" + baseName;
		}

		return logPath;
	}
	
	/**
	 * Returns null for a null dictionary, a missing key or an empty list.
	 */
	public static String getFirstValue(Dictionary<String, List<String>> d, String key) {
		if (d == null) {
			return null;
		} else {
			List<String> l = d.get(key);
			return (l != null && l.size() > 0) ? l.get(0) : null;
		}
	}
	
	/**
	 * Returns a new list of stored records, or an empty list when no database helper is set or
	 * loading fails, so the result is never null.
	 */
	public static ArrayList<CloudRecord> loadDatabaseEntries() {
		try {
			if(ImportExportSettings.dbHelper != null) {
				List<CloudRecord> records = CloudAccessDao.loadRecords(ImportExportSettings.dbHelper.getReadableDatabase());
				
				return new ArrayList<CloudRecord>(records);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return new ArrayList<CloudRecord>();
	}
	
	/**
	 * The separator is a regular expression, as String.split takes it. Blank pieces are dropped
	 * and the rest are trimmed: "a, ,b" split on "," gives [a, b]. A null value yields an empty
	 * list.
	 */
	public static final List<String> splitNonEmpty(String value, String separator) {

		List<String> list = new ArrayList<String>();

		try {
			String[] vals = value.split(separator);

			if (vals != null) {
				for (String v : vals) {
					if (!isBlank(v)) {
						list.add(v.trim());
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		return list;
	}
	public static final boolean isBlank(String s) {
		return (s == null) || s.trim().length() <= 0;
	}

	/**
	 * Returns the Wi-Fi MAC address upper-cased, or the fallback text when it is blank, contains
	 * UNKNOWN or cannot be read.
	 */
	public static String getMacAddress2(Context ctx) {
		String identifer = "Not Available";
		try {
			WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			String s = wm.getConnectionInfo().getMacAddress();
			if (!isBlank(s) && !s.contains("UNKNOWN")) {
				identifer = s.trim().toUpperCase();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return identifer;
	}
	
	/**
	 * Returns the SHA-512 digest as 128 lower-case hex characters, or null if the algorithm is
	 * unavailable. The text is encoded with the platform default charset.
	 */
	public static final String sha512Hex(String value) {
		MessageDigest m;
		String result = null;
		try {
			m = MessageDigest.getInstance("SHA-512");
			m.update(value.getBytes());
			byte[] digestBytes = m.digest();
			StringBuilder sb = new StringBuilder(128);
			for (byte b : digestBytes) {
				// Adding 0x100 forces three hex digits, so dropping the first keeps any leading
				// zero: byte 0x0A becomes "10a", then "0a".
				sb.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Logger.logException(e);
		}

		return result;
	}
	
	/**
	 * Reports true unless the ADB setting reads something other than 1. A missing setting keeps
	 * the default of true.
	 */
	public static boolean isAdbEnabled(Context context) {
		boolean adbEnabled = true;
		try {
			if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED) != 1) {
				adbEnabled = false;
			}
		} catch (Settings.SettingNotFoundException e) {
			Logger.logException(e);
		}
		return adbEnabled;
	}
	
	/**
	 * Returns false for directories as well as for missing paths.
	 */
	public static final boolean fileExists(String path) {
		File f = new File(path);
		return f.exists() && f.isFile();
	}
	
	/**
	 * Paths starting with a slash or backslash are read as absolute files, HTTP(S) URLs are
	 * fetched, and anything else is resolved under external storage. Returns null when a file is
	 * missing, a fetch fails or the response status is not 200.
	 */
	public static String readTextFromPathOrUrl(String path) {

		String content = null;
		try {
			if (path.startsWith("/") || path.startsWith("\\")) {
				File f = new File(path);

				if (f.isFile() && f.exists())
					content = readFileContents(new File(path).getAbsolutePath());
			} else {
				if (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://")) {
					content = fetchUrlContent(path);
				} else {
					File f = new File(Environment.getExternalStorageDirectory(), path);
					if (f.isFile() && f.exists()) {
						content = readFileContents(
								new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return content;
	}
	
	/**
	 * Shows a dialog the user cannot cancel. Its positive button opens developer settings and
	 * falls back to the general settings screen if that intent cannot start. With a null context
	 * it only traces.
	 */
	public static void showDevelopmentSettingsWarning(
			final Context context) {
		Logger.traceEnter();
		if (context != null) {
			new AlertDialog.Builder(context).setTitle("Warning")
					.setMessage(context.getString(R.string.developer_settings_warning))
					.setCancelable(false)
					.setPositiveButton(
							context.getString(R.string.open_settings),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Intent settings = new Intent(
												"com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS")
												.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
										context.startActivity(settings);
									} catch (Exception e) {
										Intent settings = new Intent(
												Settings.ACTION_SETTINGS)
												.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
										context.startActivity(settings);
									}
								}
							}).setNegativeButton(context.getString(R.string.cancel), null).create().show();
		}
		Logger.traceExit();
	}
	
	/**
	 * True only when a store app is installed and at least one account of this type exists; any
	 * error gives false.
	 */
	public static boolean hasGoogleAccount(Context context) {
		boolean isAccountAvail = false;
		try {
			AccountManager accountMgr = AccountManager.get(context);
			Account[] gmailAccounts = accountMgr.getAccountsByType("com.google");

			if (hasMarketApp(context) && ((gmailAccounts != null) && (gmailAccounts.length > 0))) {
				isAccountAvail = true;
			}
		} catch (Exception e) {
		}
		return isAccountAvail;
	}
	
	/**
	 * Decodes the whole image to test it, so a large file costs its full decoded memory. Any
	 * Throwable, including out-of-memory, yields false.
	 */
	public static boolean isValidImageFile(String path) {
		try {
			final File imgFile = new File(path);
			if (imgFile.exists() && imgFile.isFile()) {
				final Bitmap b = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				if (b != null) {
					return true;
				}
			}
		} catch (Throwable ex) {
		}
		return false;
	}
	
	/**
	 * Formats the charge percent and plug state: level 45 of scale 100 on USB gives "45 (USBC)".
	 * Charge stays -1 when level or scale is missing, and a null context gives "-1 (NC)".
	 */
	public static String getBatteryStatus(Context context) {
		String value = "NC";
		int charge = -1;
		if (context != null) {
			Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			boolean usbCharge = false;
			boolean acCharge = false;
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int type = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			usbCharge = type == BatteryManager.BATTERY_PLUGGED_USB;
			acCharge = type == BatteryManager.BATTERY_PLUGGED_AC;
			if (level >= 0 && scale > 0) {
				charge = (level * 100) / scale;
			}
			if (acCharge) {
				value = "ACC";
			} else if (usbCharge) {
				value = "USBC";
			}
		}
		value = charge + " (" + value + ")";

		return value;
	}
	
	/**
	 * Reads the file line by line and ends every line with a newline, so CRLF becomes LF and a
	 * final newline is always added. Returns empty text for a missing file or a read error.
	 */
	private static String readFileContents(final String path) {
		final File textFile = new File(path);
		BufferedReader reader = null;
		StringBuilder sbuff = new StringBuilder();
		try {

			if (textFile.exists() && textFile.isFile()) {
				reader = new BufferedReader(new FileReader(textFile), 8192);
				String line;
				while ((line = reader.readLine()) != null) {
					sbuff.append(line + "\n");
				}
			}
			return sbuff.toString();
		} catch (Exception e) {

		} finally {
			CommonTools.closeQuietly(reader);
		}

		return "";
	}
	
	/**
	 * Reads the whole body before checking the status, and returns it only for a 200 response.
	 * Other statuses and errors return null.
	 */
	private static String fetchUrlContent(final String url) {
		String result = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder sbuff = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sbuff.append(line).append("\n");
			}
			CommonTools.closeQuietly(reader);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = sbuff.toString();
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			// Also closes the connection that a failed read leaves open.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	private static boolean hasMarketApp(Context context) {
		boolean marketAvailable = false;
		try {

			PackageManager pm = context.getPackageManager();

			List<PackageInfo> infos = pm.getInstalledPackages(0);

			// Matches either of two store package names, and the loop does not stop early.
			for (PackageInfo info : infos) {
				if (info.packageName.equals("com.google.market") //$NON-NLS-1$
						|| info.packageName.equals("com.android.vending")) //$NON-NLS-1$
				{
					marketAvailable = true;
				}
			}

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return marketAvailable;
	}
}
