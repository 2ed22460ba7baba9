/*
 * Activity for a restricted file browser. At the top level it lists only the allowed folders from
 * settings; below that it lists the real contents of a directory. Navigation lives in the static
 * pathStack and visiblePaths: updateListing fills visiblePaths from the top of the stack, then
 * loadFolderContents sets the background and the grid adapter, and every navigation step calls the
 * two in that order. Protected entries ask for a password before they open, and a run of quick
 * taps asks for the explorer password that leads to MainMenu. SD card changes, onResume and going
 * back all re-run the listing through onSdCardStateChanged.
 */
package com.zallaren.explorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.tool.ImportWatchdog;
import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.StringCipher;
import com.zallaren.explorer.database.LockedExplorerDatabaseHelper;
import com.zallaren.explorer.helpme.LockedExplorerHelpActivity;
import com.zallaren.explorer.importexportsettings.AllowedFolder;
import com.zallaren.explorer.importexportsettings.LockedExplorerSettings;
import com.zallaren.explorer.menu.MainMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class LockedExplorer extends Activity implements SDCardReciver.Listener {

	/**
	 * Set only on first run, just before the EULA dialog is built, because the static readEulaText
	 * needs an instance to read assets from.
	 */
	private static LockedExplorer eulaActivity = null;
	/**
	 * Shared by showPasswordPrompt and its button and timeout callbacks; each prompt replaces it
	 * with a new Timer.
	 */
	public static Timer timer;
	/**
	 * Also read by isWindowActive to count a focused password dialog as an active window.
	 */
	static Dialog passwordDialog;
	private static Dialog sdCardDialog;
	public static LockedExplorerDatabaseHelper dbHelper = null;
	public static long lastTimestamp = 0;
	/**
	 * Static run length of quick taps, updated by touchListener and reset to 1 whenever the prompt
	 * fires or a gap is too long.
	 */
	public static int tapCount = 0;
	/**
	 * Set after a correct explorer password; while it is true restartActivity does nothing, and
	 * onWindowFocusChanged clears it when the activity gets focus back.
	 */
	private static boolean restartPending = false;
	/**
	 * Set in onCreate; the static helpers act on it, and messageHandler drops messages for any
	 * instance that is not this one.
	 */
	public static LockedExplorer foregroundActivity = null;
	/**
	 * Holds the allowed folders; updateListing reloads them through AllowedFolderStore each time
	 * it builds the root listing.
	 */
	public static LockedExplorerSettings settings = new LockedExplorerSettings();
	static GridView folderGrid;
	/**
	 * Full paths of the entries shown in the grid; click positions index straight into this list,
	 * so it must match the adapter's order.
	 */
	static ArrayList<String> visiblePaths;
	/**
	 * A stack of size 1 means the root listing of allowed folders; the bottom entry "/sdcard" acts
	 * as a root marker and the top entry is the folder being shown.
	 */
	static Stack<String> pathStack;
	FileNameAdapter fileAdapter;
	/**
	 * Path from the PATH or FILE intent extra; when set, the root listing goes straight into it,
	 * and goBack finishes instead of returning to root when it is on top.
	 */
	String requestedPath;
	private TextView pathLabel;
	private Button backButton;

	public static String getMimeType(String path) {
		String type;
		try {
			File f = new File(path);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			int extStart = f.getName().lastIndexOf('.') + 1;
			type = mime.getMimeTypeFromExtension(f.getName()
					.substring(extStart).toLowerCase());
		} catch (Exception e) {
			Logger.logException(e);
			type = "";
		}
		return type;

	}

	/**
	 * Static handler whose only action is message 2, which calls restartActivity; other message
	 * codes are ignored.
	 */
	public static Handler restartHandler = new Handler() {
		public final void handleMessage(android.os.Message msg) {
			try {
				Logger.traceEnter();

				switch (msg.what) {
					case 2:
						LockedExplorer.restartActivity();
						break;
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			Logger.traceExit();
		};
	};

	/**
	 * Receives the what=0 message posted by the wallpaper thread in loadFolderContents. A Bitmap
	 * payload becomes the background, and any other payload falls back to the default image.
	 */
	public final Handler messageHandler = new Handler() {
		public final synchronized void handleMessage(android.os.Message msg) {

			Logger.traceEnter();
			if (foregroundActivity != null && msg != null) {
				// Messages reach the grid only when this instance is still the foreground one, so
				// a slow download started by an earlier instance does not change the current
				// screen.
				if (foregroundActivity == LockedExplorer.this) {
					try {
						Logger.traceMessage("MSG" + msg.what);
						switch (msg.what) {
							case 0:
								if (msg.obj != null && msg.obj instanceof Bitmap) {
									applyBackground((Bitmap) msg.obj, false);
								}
								else {
									applyBackground(null, false);
								}
								break;
							default:
								super.handleMessage(msg);
								break;
						}

					} catch (Exception e) {
						Logger.traceMessage("Type: " + msg.what);
						Logger.logException(e);

					}
				} else {
					try {
						finalize();
					} catch (Throwable e) {
						Logger.logException(e);
					}
				}
			}
			Logger.traceExit();
		}

	};
	
	/**
	 * Called from onCreate and onNewIntent. A non-blank requested path discards the static stack
	 * so navigation restarts from root. Otherwise an existing stack is kept, so the current folder
	 * survives a recreate. onNewIntent does not refresh the grid itself; the following onResume
	 * does this through onSdCardStateChanged.
	 */
	private void readRequestedPath(Intent intent) {
		try {
			requestedPath = intent.getStringExtra("PATH");
			if (requestedPath == null) {
				requestedPath = intent.getStringExtra("FILE");
			}
		} catch (Exception e) {
			requestedPath = null;
			Logger.logException(e);
		}

		// Any non-blank value forces a fresh stack, because updateListing pushes the requested
		// path on top of the root marker and later pops it.
		if (!CommonTools.isBlank(requestedPath)) {
			pathStack = null;
		}
		if (pathStack == null) {
			pathStack = new Stack<String>();
			pathStack.push("/sdcard");
		}
	}

	/**
	 * Applies Background to grid view
	 * 
	 * @param bitmap
	 *            Bitmap to be applied as background
	 * @param isWait
	 *            whether to show the wait image instead
	 */
	private void applyBackground(Bitmap bitmap, boolean isWait) {
		Logger.traceEnter();
		try {
			BitmapDrawable background = null;
			// isWait takes priority over the bitmap and shows the wait image while a remote
			// wallpaper loads; a null bitmap without isWait gives the default background.
			if (isWait) {
				background = new BitmapDrawable(getResources(), BitmapFactory
						.decodeResource(getResources(), R.drawable.sand_clock));
			} else if (bitmap == null) {
				background = new BitmapDrawable(getResources(), BitmapFactory
						.decodeResource(getResources(), R.drawable.background));
			} else {
				background = new BitmapDrawable(getResources(), bitmap);
			}
			// Centering keeps a scaled wallpaper from being stretched across the grid.
			background.setGravity(Gravity.CENTER);
			((GridView) findViewById(R.id.folders))
					.setBackgroundDrawable(background);

		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			Logger.traceExit();
		}
	}

	/**
	 * Displays a dialog prompting for the explorer password
	 * 
	 * @param context
	 *            Context
	 */
	public static void showPasswordPrompt(final Context context) {
		// The prompt is refused while an automatic import runs; the user only gets a toast.
		if (ImportWatchdog.isImportInProgress()) {
			Toast.makeText(
					context,
					"Auto Import is in progress, Please try again after some time...",
					Toast.LENGTH_LONG).show();
			return;
		}
		// The timer dismisses the prompt if it is still open 30 seconds later; both buttons cancel
		// it so it cannot fire after a choice.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public final void run() {
				// if password dialog is still showing after 30 seconds, close
				// the dialog
				if (passwordDialog != null && passwordDialog.isShowing()) {
					passwordDialog.dismiss();
					timer.cancel();
				}
			}
		};
		timer.schedule(timerTask, 30 * 1000);

		passwordDialog = new Dialog(context);
		passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		passwordDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		passwordDialog.setContentView(R.layout.password);
		// Not cancelable, so only OK, Cancel or the timeout close the prompt.
		passwordDialog.setCancelable(false);

		final EditText passwordInput = (EditText) passwordDialog
				.findViewById(R.id.password_edit);
		final Button okButton = (Button) passwordDialog.findViewById(R.id.ok);
		final Button cancelButton = (Button) passwordDialog
				.findViewById(R.id.cancel);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// if the entered password matches, reset the stack and show
				// MainMenu
				String enteredPassword = CommonTools
						.sha512Hex(passwordInput.getText().toString());
				passwordDialog.dismiss();
				timer.cancel();
				if (enteredPassword
						.equals(ExplorerSettings.getExplorerPassword())) {
					Intent intent = new Intent(context, MainMenu.class);
					context.startActivity(intent);
					ImportWatchdog.setNotificationRequired(true);
					// Blocks restartActivity while MainMenu is in front; onWindowFocusChanged
					// clears the flag once this activity has focus again.
					restartPending = true;
					// Navigation is reset to root and the old listing cleared, so the next listing
					// is rebuilt from the allowed folders, which MainMenu may have changed.
					// visiblePaths must already exist, which onCreate ensures.
					pathStack = new Stack<String>();
					pathStack.push("/sdcard");
					visiblePaths.clear();
					LockedExplorerHelpActivity.closeHelp();
				} else {
					Toast.makeText(context, "Incorrect password",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				passwordDialog.dismiss();
				timer.cancel();
			}
		});
		passwordDialog.show();
		// The keyboard is forced visible after show so the user can type at once.
		passwordDialog.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
						| LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
	}

	/**
	 * Returns true when the foreground activity has window focus, or when the password dialog has
	 * a focused view that is visible. It returns false with no foreground activity or on any
	 * exception.
	 */
	public static boolean isWindowActive() {
		boolean result = false;
		if (foregroundActivity != null) {
			try {
				if (foregroundActivity.hasWindowFocus()) {
					result = true;
				} else {
					if (passwordDialog != null) {
						if (passwordDialog.getCurrentFocus() != null) {
							result = passwordDialog.getCurrentFocus()
									.getWindowVisibility() == View.VISIBLE;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Does nothing without a foreground activity or while restartPending is set. It closes help
	 * and the SD card dialog first so they do not outlive the old window.
	 */
	public static void restartActivity() {
		if (foregroundActivity != null && !restartPending) {
			Logger.traceEnter();
			try {
				LockedExplorerHelpActivity.closeHelp();
				if (sdCardDialog != null) {
					sdCardDialog.dismiss();
				}
				// Above API 10 recreate() is used; older versions finish and start the same intent
				// again, marked with the LaunchedManually extra.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					foregroundActivity.recreate();
				} else {
					final Intent intent = foregroundActivity.getIntent();
					foregroundActivity.finish();
					foregroundActivity.startActivity(intent.putExtra(
							"LaunchedManually", true));
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Set by openFile when a file is handed to another app or fails to open; the open-as dialog's
	 * dismiss listener reads it to finish the activity after the user's choice.
	 */
	private boolean finishPending = false;

	/**
	 * Returns whether the path is a regular file, whether or not it opened. A false result tells
	 * updateListing to list the path as a folder instead.
	 */
	final boolean openFile(String path) {
		File f = new File(path);
		boolean isFile = f.isFile();
		Intent intent = ExplorerSettings.createOpenFileIntent(path);

		try {
			if (f.isFile() && f.exists()) {
				
				if (intent != null) {
					this.startActivity(intent);
					finishPending = true;
				}
				else {
					Toast.makeText(getApplicationContext(),
							"Unknown Format", Toast.LENGTH_SHORT).show();
					// With the action selector on, the method returns at once; popping and
					// finishing then happen in the open-as dialog's dismiss listener. With it off,
					// finishPending stays as it was.
					if (ExplorerSettings.isEnableActionSelector()) {
						showOpenAsDialog(path);
						finishPending = true;
						return isFile;
					}
				}
			}

		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					"Sorry, couldn't find anything to open " + f.getName(),
					Toast.LENGTH_SHORT).show();
			finishPending = true;
		}

		// Removes the requested entry that updateListing pushed and ends the activity. For
		// example, with ["/sdcard", "/sdcard/docs/a.pdf"], a started viewer leaves ["/sdcard"] and
		// the explorer finishes.
		if (finishPending) {
			pathStack.pop();
			ImportWatchdog.shutdown();
			this.finish();
		}

		return isFile;
	}

	static Dialog openAsDialog = null;

	/**
	 * Shows the list of open-as choices from R.array.listFormat. Position 4 shares the file; every
	 * other position is passed to ExplorerSettings.createOpenAsIntent with its index.
	 */
	final void showOpenAsDialog(final String path) {
		openAsDialog = new Dialog(this);
		openAsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		openAsDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#ffffff")));
		openAsDialog.setContentView(R.layout.open_as);
		openAsDialog.setCancelable(true);
		// Cancelable, so back or an outside tap also reaches this listener; it finishes the
		// activity only when openFile marked the launch as done.
		openAsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public final void onDismiss(DialogInterface dialog) {
				if (finishPending) {
					requestedPath = null;
					pathStack.pop();
					ImportWatchdog.shutdown();
					LockedExplorer.this.finish();
				}
			}
		});
		ListView dialogList = (ListView) openAsDialog
				.findViewById(R.id.fileType);
		ArrayAdapter<String> listArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.text, R.id.textType, getResources().getStringArray(
						R.array.listFormat));
		dialogList.setAdapter(listArrayAdapter);

		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openAsDialog.dismiss();
				try {
					if (position == 4) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						String mime = getMimeType(path);
						if (CommonTools.isBlank(mime)) {
							intent.setDataAndType(
									Uri.fromFile(new File(path)), "text/*");

						} else {
							intent.setDataAndType(
									Uri.fromFile(new File(path)), mime);
						}
						intent.putExtra(android.content.Intent.EXTRA_STREAM,
								Uri.fromFile(new File(path)));
						startActivity(Intent.createChooser(intent, "Share via"));

					} else {
						startActivity(ExplorerSettings.createOpenAsIntent(path, position));
					}
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(),
							"Sorry, couldn't find anything to open file",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		openAsDialog.show();
	}

	/**
	 * Active only when the action selector is enabled, and only for existing regular files.
	 * Folders and other long presses just return true, which consumes the press so no item click
	 * follows.
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		public final boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			if (ExplorerSettings.isEnableActionSelector()) {
				final String path = visiblePaths.get(position);
				final boolean isLongClick = true;

				File f = new File(path);

				if (f.exists() && f.isFile()) {
					int counter = settings.getAllowedFolders().size();

					for (int i = 0; i < counter; i++) {
						final AllowedFolder folder = settings
								.getAllowedFolders().get(i);
						// An entry is protected only when an allowed folder path equals it
						// ignoring case and its stored password decrypts to non-blank text. The
						// first such match shows the prompt and ends the handler.
						if (path.equalsIgnoreCase(folder.getPath())
								&& folder.getPath().equalsIgnoreCase(path)
								&& !CommonTools.isBlank(StringCipher
										.decrypt(folder.getPassword()))) {
							final String password = folder
									.getPassword();

							try {
								final Dialog dialog = new Dialog(
										LockedExplorer.this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.getWindow()
										.setBackgroundDrawable(
												new ColorDrawable(Color
														.parseColor("#ffffff")));
								dialog.setContentView(R.layout.password);
								final Button okButton = (Button) dialog
										.findViewById(R.id.ok);
								final Button cancelButton = (Button) dialog
										.findViewById(R.id.cancel);
								final EditText passwordInput = (EditText) dialog
										.findViewById(R.id.password_edit);
								final TextView passwordLabel = (TextView) dialog
										.findViewById(R.id.password_label);
								passwordLabel.setText(getResources()
										.getString(
												R.string.enterFileFolderPassword));
								final TextView defaultPwdTitle = (TextView) dialog
										.findViewById(R.id.default_pwd_title);
								defaultPwdTitle
										.setVisibility(View.GONE);

								okButton.setOnClickListener(new View.OnClickListener() {
									public final void onClick(View v) {
										// The typed text is encrypted and compared with the stored
										// value after trim, so the stored password is kept in
										// encrypted form.
										String enteredPassword = StringCipher
												.encrypt(passwordInput
														.getText()
														.toString());
										if (enteredPassword
												.equals(password.trim())) {
											File f = new File(path);
											if (f.isFile()) {

												Intent intent = ExplorerSettings
														.createOpenFileIntent(path);

												try {
													// isLongClick is fixed to true in this handler, so a
													// correct password on a file shows the open-as
													// dialog instead of the default viewer.
													if (isLongClick) {
														showOpenAsDialog(path);

													}
													else {
														if (intent != null) {
															startActivity(intent);
															
														}
														else{
															Toast.makeText(getApplicationContext(),
																	"Unknown Format", Toast.LENGTH_SHORT).show();
															if (ExplorerSettings.isEnableActionSelector()) {
																showOpenAsDialog(path);
															}
														}
														
													}
												

												} catch (ActivityNotFoundException e) {
													Toast.makeText(
															getApplicationContext(),
															"Sorry, couldn't find anything to open "
																	+ f.getName(),
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												if (f.exists()) {
													if (f.isDirectory()
															&& f.canRead()) {
														if (f.list().length > 0) {
															pathStack
																	.push(visiblePaths
																			.get(position));

															updateListing();
															loadFolderContents();

														} else {
															final Dialog dialog = ExplorerSettings
																	.createAlertDialog(
																			LockedExplorer.this,
																			"'"
																					+ f.getName()
																					+ "' folder  is empty");
															if (dialog != null) {
																dialog.show();
															}
														}
													} else {
														Intent intent = ExplorerSettings
																.createOpenFileIntent(path);

														try {
															if (intent != null) {
																startActivity(intent);
															} else {
																Toast.makeText(
																		getApplicationContext(),
																		"Unknown Format",
																		Toast.LENGTH_SHORT)
																		.show();
																if (ExplorerSettings
																		.isEnableActionSelector()) {
																	showOpenAsDialog(path);
																}
															}
														} catch (ActivityNotFoundException e) {
															Toast.makeText(
																	getApplicationContext(),
																	"Sorry, couldn't find anything to open "
																			+ f.getName(),
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												} else {
													Toast.makeText(
															getApplicationContext(),
															"File doesnt exists ",
															Toast.LENGTH_LONG).show();
												}
											}
										} else {
											// A wrong password also closes any open-as dialog
											// still showing, so the file cannot be opened from it.
											if (openAsDialog != null) {
												openAsDialog.dismiss();
											}
											Toast.makeText(
													LockedExplorer.this,
													"Incorrect Password",
													Toast.LENGTH_SHORT)
													.show();
										}
										dialog.dismiss();
									}
								});

								cancelButton
								.setOnClickListener(new View.OnClickListener() {
									public final void onClick(View v) {
										dialog.dismiss();
										if (openAsDialog != null) {
											openAsDialog.dismiss();
										} 

									}
								});

								dialog.getWindow().setSoftInputMode(
										LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
												| LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

								dialog.show();
							} catch (Exception e) {
								Logger.logException(e);
							}

							return true;
						}
					}
					// An unprotected file goes straight to the open-as dialog.
					showOpenAsDialog(path);
					return true;
				}
			}
			return true;
		}
	};

	/**
	 * Opens the tapped entry. Protection only applies to an entry whose path equals an allowed
	 * folder path ignoring case, not to items inside it. For example, with "/sdcard/Private"
	 * protected, tapping it at root prompts, but "/sdcard/Private/x.jpg" opens without a prompt.
	 */
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		public final void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final boolean isLongClick = false;
			final String path = visiblePaths.get(position);
			boolean passwordTrigger = false;
			int counter = settings.getAllowedFolders().size();
			for (int i = 0; i < counter; i++) {
				AllowedFolder folder = settings.getAllowedFolders().get(i);
				// Only the first matching protected entry is used; the loop breaks after its
				// prompt, and passwordTrigger stops the unprotected path below.
				if (folder.getPath().equalsIgnoreCase(path)) {
					if (!CommonTools.isBlank(StringCipher
									.decrypt(folder.getPassword()))) {
						final String password = folder.getPassword();

						try {
							final Dialog dialog = new Dialog(LockedExplorer.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color
											.parseColor("#ffffff")));
							dialog.setContentView(R.layout.password);
							final Button okButton = (Button) dialog
									.findViewById(R.id.ok);
							final Button cancelButton = (Button) dialog
									.findViewById(R.id.cancel);
							final EditText passwordInput = (EditText) dialog
									.findViewById(R.id.password_edit);
							final TextView passwordLabel = (TextView) dialog
									.findViewById(R.id.password_label);
							passwordLabel.setText(getResources().getString(
									R.string.enterFileFolderPassword));

							final TextView defaultPwdTitle = (TextView) dialog
									.findViewById(R.id.default_pwd_title);
							defaultPwdTitle.setVisibility(View.GONE);

							okButton.setOnClickListener(new View.OnClickListener() {
								public final void onClick(View v) {
									String enteredPassword = StringCipher
											.encrypt(passwordInput.getText()
													.toString());
									if (enteredPassword.equals(password
											.trim())) {
										File f = new File(path);
										// After a correct password: a file opens with its default
										// intent, a readable non-empty folder is pushed and
										// listed, an empty folder shows an alert, and any other
										// existing path is tried as a file.
										if (f.isFile()) {
											Intent intent = ExplorerSettings.createOpenFileIntent(path);

											try {
												if (isLongClick) {
													showOpenAsDialog(path);

												}

												else {
													if (intent != null) {
														startActivity(intent);
														
													} else {
														Toast.makeText(
																getApplicationContext(),
																"Unknown Format",
																Toast.LENGTH_SHORT)
																.show();
														if (ExplorerSettings
																.isEnableActionSelector()) {
															showOpenAsDialog(path);
														}
													}

												}

											} catch (ActivityNotFoundException e) {
												Toast.makeText(
														getApplicationContext(),
														"Sorry, couldn't find anything to open "
																+ f.getName(),
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											if (f.exists()) {
												if (f.isDirectory()
														&& f.canRead()) {
													if (f.list().length > 0) {
														// Pushing before updateListing is required, since
														// updateListing reads the new top of the stack;
														// loadFolderContents then rebinds the grid to the
														// refreshed list.
														pathStack
																.push(visiblePaths
																		.get(position));
														updateListing();
														loadFolderContents();
													} else {
														final Dialog dialog = ExplorerSettings
																.createAlertDialog(
																		LockedExplorer.this,
																		"'"
																				+ f.getName()
																				+ "' folder  is empty");
														if (dialog != null) {
															dialog.show();
														}
													}
												} else {
													Intent intent = ExplorerSettings
															.createOpenFileIntent(path);

													try {
														if (intent != null) {
															startActivity(intent);
														} else {
															Toast.makeText(
																	getApplicationContext(),
																	"Unknown Format",
																	Toast.LENGTH_SHORT)
																	.show();
															if (ExplorerSettings
																	.isEnableActionSelector()) {
																showOpenAsDialog(path);
															}
														}
													} catch (ActivityNotFoundException e) {
														Toast.makeText(
																getApplicationContext(),
																"Sorry, couldn't find anything to open "
																		+ f.getName(),
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											} else {
												Toast.makeText(
														getApplicationContext(),
														"File doesnt exists ",
														Toast.LENGTH_LONG).show();
											}
										}
									} else {
										if (openAsDialog != null) {
											openAsDialog.dismiss();
										}
										Toast.makeText(LockedExplorer.this,
												"Incorrect Password",
												Toast.LENGTH_SHORT).show();
									}
									dialog.dismiss();
								}
							});

							cancelButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public final void onClick(View v) {
									dialog.dismiss();
									if (openAsDialog != null) {
										openAsDialog.dismiss();
									}

								}

							});
							dialog.getWindow().setSoftInputMode(
									LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
									| LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
							dialog.show();
						} catch (Exception e) {
							Logger.logException(e);
						}

						passwordTrigger = true;
						break;
					}

				}
			}
			// Unprotected entries follow the same branches as a correct password, with no dialog.
			if (!passwordTrigger) {
				File f = new File(path);

				if (f.exists()) {
					if (f.isDirectory() && f.canRead()) {
						// A readable folder with no names shows an alert and the stack stays as it
						// is, so the user stays in the current listing.
						if (f.list().length > 0) {
							pathStack.push(visiblePaths.get(position));
							updateListing();
							loadFolderContents();
						} else {
							final Dialog dialog = ExplorerSettings
									.createAlertDialog(
											LockedExplorer.this,
											"'" + f.getName()
											+ "' folder  is empty");
							if (dialog != null) {
								dialog.show();
							}
						}
					} else {
						Intent intent = ExplorerSettings.createOpenFileIntent(
								path);
						try {
							if (intent != null) {
								startActivity(intent);
							} else {
								Toast.makeText(getApplicationContext(),
										"Unknown Format", Toast.LENGTH_SHORT)
										.show();
								if (ExplorerSettings.isEnableActionSelector()) {
									showOpenAsDialog(path);
								}
							}
						} catch (ActivityNotFoundException e) {
							Toast.makeText(
									getApplicationContext(),
									"Sorry, couldn't find anything to open "
											+ f.getName(), Toast.LENGTH_SHORT)
											.show();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"File doesnt exists ", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Inflates the explorer layout and rebinds the grid, path label and back button. It runs from
	 * onCreate and again from the root listing, because the help layout may have replaced the
	 * content. The touch, click and long-click listeners are attached here, so each new layout
	 * gets them.
	 */
	private void initViews() {
		Logger.traceEnter();
		setContentView(R.layout.locked_file_explorer);
		folderGrid = (GridView) findViewById(R.id.folders);
		pathLabel = (TextView) findViewById(R.id.path);
		backButton = (Button) findViewById(R.id.backButton);
		// With the title hidden, the custom title text is shown in place of the path.
		if (ExplorerSettings.isHideTitle()) {
			pathLabel.setText(ExplorerSettings.getCustomTitleText());
		} else {
			pathLabel.setText(R.string.root);
		}
		if (ExplorerSettings.isDisableBackButton()) {
			backButton.setVisibility(View.INVISIBLE);
		} else {
			backButton.setVisibility(View.VISIBLE);
		}
		if (folderGrid != null) {
			folderGrid.setOnTouchListener(touchListener);
			folderGrid.setOnItemClickListener(clickListener);
			folderGrid.setOnItemLongClickListener(longClickListener);
		}

		Logger.traceExit();
	}

	/**
	 * Sets the grid background from the wallpaper setting, then binds visiblePaths to a new
	 * adapter. It must run after updateListing, whose list it shows.
	 */
	final void loadFolderContents() {
		Logger.traceEnter();
		if (folderGrid != null) {
			try {
				Logger.traceEnter();
				try {
					String wallpaper = ExplorerSettings.getWallpaper();
					File cacheDir = getCacheDir();
					// A blank setting gives the default image, a URL loads on a background thread,
					// and anything else is treated as a local file path.
					if (CommonTools.isBlank(wallpaper)) {
						applyBackground(null, false);
					} else if (ExplorerSettings.isUrl(wallpaper)) {
						// The wait image shows first; the thread loads a bitmap scaled to the
						// stored screen size using the cache dir. Its finally block always posts
						// what=0 to messageHandler, with a null payload on failure so the default
						// image replaces the wait image.
						applyBackground(null, true);
						new Thread() {
							@Override
							public final synchronized void run() {
								android.os.Message wallpaperMsg = new android.os.Message();
								wallpaperMsg.what = 0;
								try {
									wallpaperMsg.obj = CommonTools
											.loadScaledBitmap(
													wallpaper,
													ExplorerSettings.screenWidth,
													ExplorerSettings.screenHeight,
													cacheDir);

								} catch (Exception e) {
									wallpaperMsg.obj = null;
									Logger.logException(e);
								} finally {
									messageHandler.sendMessage(wallpaperMsg);
								}
							}
						}.start();

					} else {
						// A local wallpaper is loaded on the UI thread; a missing file falls back
						// to the default image.
						if (CommonTools.fileExists(wallpaper)) {
							applyBackground(CommonTools.loadScaledBitmap(
									wallpaper, ExplorerSettings.screenWidth,
									ExplorerSettings.screenHeight, cacheDir),
									false);
						} else {
							applyBackground(null, false);
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				} finally {
					Logger.traceExit();
				}
			} catch (Throwable e) {
			}
		}
		// An empty listing below root steps up one level and relists, repeating until a level has
		// entries or root is reached. For example, with ["/sdcard", "/sdcard/A", "/sdcard/A/B"]
		// and B empty, the stack pops to A and A is listed. An empty root still gets an adapter.
		if (visiblePaths.size() <= 0 && pathStack.size() != 1) {
			Toast.makeText(getApplicationContext(), "Folder is empty",
					Toast.LENGTH_LONG).show();
			pathStack.pop();
			updateListing();
			loadFolderContents();

		} else {
			fileAdapter = new FileNameAdapter(getApplicationContext(),
					visiblePaths);

			folderGrid.setAdapter(fileAdapter);
		}
		Logger.traceExit();
	}

	/**
	 * Rebuilds visiblePaths for the top of pathStack. A stack of size 1 lists the allowed folders
	 * and handles any requested path; a deeper stack lists the directory on top.
	 */
	final void updateListing() {
		String currentPath;
		Logger.traceEnter();
		if (pathStack.size() == 1) {

			if (ExplorerSettings.isHideTitle()) {
				pathLabel.setText(ExplorerSettings.getCustomTitleText());
			} else
				pathLabel.setText(R.string.root);
			// Allowed folders are reloaded on every root listing, so changes made in MainMenu
			// appear here.
			AllowedFolderStore.loadAllowedFolders(this.getApplicationContext());
			int allowedFolderCount = settings.getAllowedFolders().size();

			visiblePaths.clear();
			// With no allowed folders the help layout replaces the explorer. The tap listener goes
			// on its touch area so the tap sequence can still open the password prompt. The early
			// return also skips sorting.
			if (allowedFolderCount <= 0) {
				Logger.traceEnter();
				setContentView(R.layout.lockedexplorer_main_help__activity);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.touch);
				layout.setOnTouchListener(touchListener);
				return;
			} else {
				initViews();
				for (int fl = 0; fl < allowedFolderCount; fl++) {
					File file = new File(settings.getAllowedFolders().get(fl)
							.toString());
					// Each AllowedFolder's toString() is used as its path, and entries whose path
					// no longer exists are left out of the root listing.
					if (file.exists())
						visiblePaths.add(settings.getAllowedFolders().get(fl)
								.toString());
				}
				boolean openedFile = false;
				boolean passwordTrigger = false;

				// A requested path must be one of the listed, existing allowed folders; otherwise
				// a toast is shown and the activity finishes.
				if (requestedPath != null) {
					if (visiblePaths.contains(requestedPath)) {
						// The requested path becomes the top of the stack, so openFile can pop it
						// and goBack can see it. For a folder, the recursive call below finds
						// stack size 2 and lists its contents.
						pathStack.add(requestedPath);

						for (int fl = 0; fl < allowedFolderCount; fl++) {

							AllowedFolder folder = settings.getAllowedFolders()
									.get(fl);

							if (folder.getPath().equalsIgnoreCase(
									requestedPath)) {
								currentPath = folder.getPath();

								if (!CommonTools
										.isBlank(StringCipher
												.decrypt(folder
														.getPassword()))) {
									final String path = currentPath;
									final String password = folder
											.getPassword();
									passwordTrigger = true;

									try {
										final Dialog dialog = new Dialog(
												LockedExplorer.this);
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog.getWindow()
												.setBackgroundDrawable(
														new ColorDrawable(Color
																.parseColor("#ffffff")));
										dialog.setContentView(R.layout.password);
										final Button okButton = (Button) dialog
												.findViewById(R.id.ok);
										final Button cancelButton = (Button) dialog
												.findViewById(R.id.cancel);
										final EditText passwordInput = (EditText) dialog
												.findViewById(R.id.password_edit);
										final TextView passwordLabel = (TextView) dialog
												.findViewById(R.id.password_label);
										passwordLabel.setText(getResources()
												.getString(
														R.string.enterFileFolderPassword));

										final TextView defaultPwdTitle = (TextView) dialog
												.findViewById(R.id.default_pwd_title);
										defaultPwdTitle
												.setVisibility(View.GONE);

										okButton.setOnClickListener(new View.OnClickListener() {
											public final void onClick(View v) {
												String enteredPassword = StringCipher
														.encrypt(passwordInput
																.getText()
																.toString());
												if (enteredPassword
														.equals(password
																.trim())) {

													// After a correct password, openFile returns false
													// for a folder, which is then listed in place.
													if (!openFile(path)) {
														updateListing();
														loadFolderContents();
													}

												} else {

													Toast.makeText(
															LockedExplorer.this,
															"Incorrect Password",
															Toast.LENGTH_SHORT)
															.show();
													// A wrong password or Cancel undoes the push and
													// finishes, so nothing from the requested path is
													// shown.
													requestedPath = null;
													pathStack.pop();

													LockedExplorer.this
															.finish();

												}
												dialog.dismiss();
											}
										});

										cancelButton
												.setOnClickListener(new View.OnClickListener() {
													public final void onClick(
															View v) {
														dialog.dismiss();
														requestedPath = null;
														pathStack.pop();
														LockedExplorer.this
																.finish();
													}

												});
										// Not cancelable, so the user must pick OK or Cancel and
										// the stack is always restored.
										dialog.setCancelable(false);
										dialog.getWindow()
												.setSoftInputMode(
														LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
																| LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

										dialog.show();
									} catch (Exception e) {
										Logger.logException(e);
									}
									break;
								}
								// An unprotected match is opened directly. If it is not a file,
								// openedFile stays false and it is listed as a folder below.
								openedFile = openFile(requestedPath);
							}
						}
						// Skipped when a prompt is showing, because its OK button does the
						// listing, or when a file was opened, because openFile has already
						// finished the activity.
						if (!passwordTrigger && !openedFile) {
							updateListing();
							loadFolderContents();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Folder is not allowed ", Toast.LENGTH_LONG).show();
						finish();

					}
				}
			}
		} else {
			// With the title hidden, the custom text replaces the path label.
			File f = new File(pathStack.peek());

			if (ExplorerSettings.isHideTitle()) {
				pathLabel.setText(ExplorerSettings.getCustomTitleText());
			} else
				pathLabel.setText(pathStack.peek());

			if (f.exists() && f.canRead()) {
				String[] fileList = f.list();
				int length = fileList != null ? fileList.length : 0;
				// The old listing is cleared even for an empty folder, so loadFolderContents steps
				// up from it.
				if (!visiblePaths.isEmpty()) {
					visiblePaths.clear();
				}
				for (int index = 0; index < length; index++) {
					// Names starting with '.' are hidden, and the rest become full paths. For
					// example, "/sdcard/Music" with [".nomedia", "a.mp3"] gives
					// ["/sdcard/Music/a.mp3"].
					if(fileList[index].charAt(0)!= '.'){
						visiblePaths.add(pathStack.peek() + "/"
								+ fileList[index]);
					}
				}
			} else {
				// A missing or unreadable folder resets navigation to root and relists from there,
				// with a toast.
				pathStack.clear();
				pathStack.push("/sdcard");
				updateListing();
				loadFolderContents();
				Toast.makeText(getApplicationContext(),
						"Folder not available , going to root folder", Toast.LENGTH_LONG).show();
			}
		}
		// Sorts the listing by file type, passing the current top path.
		ExplorerSettings.sortList(visiblePaths,
				ExplorerSettings.SortOrder.FILETYPE, pathStack.peek());

		Logger.traceExit();

	}

	/**
	 * Counts quick taps on the grid or help screen. Each ACTION_DOWN (or null event) within 666 ms
	 * of the previous one adds one; a longer gap restarts at 1. For example, with five taps
	 * required, five downs each under 666 ms apart reach 5 and open the prompt.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		// The last tap time belongs to this listener instance, while the count itself is static.
		long lastTapMillis = System.currentTimeMillis();

		public final boolean onTouch(View view, MotionEvent event) {
			// Focus is requested on each touch so the view that was touched holds focus.
			if (view != null && !view.hasFocus()) {
				view.requestFocus();
			}
			if (event == null || event.getAction() == MotionEvent.ACTION_DOWN) {

				long currentMillis = System.currentTimeMillis();
				if (currentMillis - lastTapMillis < 666) {
					++tapCount;
				} else {
					tapCount = 1;
				}
				lastTapMillis = currentMillis;

				if (tapCount >= ExplorerSettings.getNoOfTaps()) {
					tapCount = 1;
					showPasswordPrompt(LockedExplorer.this);
				}
			}
			// Returning false lets the grid still process item clicks and long clicks for the same
			// touch.
			return false;
		}
	};

	/**
	 * Reads EULA.txt from assets line by line, ending each line with '\n'. It needs eulaActivity
	 * to be set first, and it returns an empty string on an I/O error.
	 */
	private static String readEulaText() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(eulaActivity
					.getAssets().open("EULA.txt")));

			StringBuilder eulaTextBuilder = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				eulaTextBuilder.append(line).append('\n');
			}

			return eulaTextBuilder.toString();
		} catch (IOException ex) {
			return "";
		} finally {
			CommonTools.closeQuietly(reader);
		}
	}

	/**
	 * Also serves as the general refresh, called from onResume and goBack. When storage is mounted
	 * it relists and rebinds the grid and closes any unmount alert; otherwise it shows the alert
	 * and empties the grid.
	 */
	@Override
	public void onSdCardStateChanged() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			folderGrid.setVisibility(View.VISIBLE);
			updateListing();
			loadFolderContents();
			if (sdCardDialog != null) {
				sdCardDialog.dismiss();
			}
		} else {
			sdCardDialog = ExplorerSettings.createAlertDialog(this,
					"Sdcard unmounted");
			if (sdCardDialog != null) {
				sdCardDialog.show();
			}
			folderGrid.setAdapter(null);
		}
	}

	/**
	 * Returns true when the activity finishes and false when it moved up one level. For example, a
	 * stack ["/sdcard", "/sdcard/A"] pops to root and relists. If "/sdcard/A" was the requested
	 * path, the activity finishes instead, so an explorer opened on a folder never shows the root
	 * listing.
	 */
	public boolean goBack() {
		boolean returnValue = true;
		if (pathStack.size() > 1) {
			if (requestedPath != null && requestedPath.equals(pathStack.peek())) {

				requestedPath = null;
				pathStack.pop();
				ImportWatchdog.shutdown();
				this.finish();
			} else {
				pathStack.pop();
				onSdCardStateChanged();
				returnValue = false;
			}
		} else {
			requestedPath = null;
			ImportWatchdog.shutdown();
			this.finish();
		}
		return returnValue;
	}

	/**
	 * The on-screen back button does nothing when the back button is disabled in settings.
	 */
	public void onBack(View v) {
		if (!ExplorerSettings.isDisableBackButton()) {
			goBack();
		}
	}

	/**
	 * Sets the column width to a quarter of the screen width, but never below the logo's minimum
	 * width plus 30. For example, a width of 480 gives 120, and a 128-pixel logo raises that to
	 * 158.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.traceEnter();
		GridView grid = (GridView) findViewById(R.id.folders);
		if (grid != null) {
			grid.setNumColumns(GridView.AUTO_FIT);
			Display display = getWindowManager().getDefaultDisplay();
			int width = 0;
			// Before API 13 the width comes from Display.getWidth, and from getSize after that.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				width = display.getWidth();
			} else {
				Point size = new Point();
				display.getSize(size);
				width = size.x;
			}
			int columnWidth = width / 4;
			int threshold = getResources().getDrawable(R.drawable.logo)
					.getMinimumWidth() + 30;
			if (columnWidth < threshold) {
				columnWidth = threshold;
			}
			grid.setColumnWidth(columnWidth);
		}
		Logger.traceExit();
	}

	/**
	 * The order matters. readRequestedPath must run first so pathStack exists, settings must be
	 * initialized before isFirstRun, and visiblePaths is recreated so no earlier list carries
	 * over. The grid is not filled here; onResume does that through onSdCardStateChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.traceEnter();
		try {

			readRequestedPath(getIntent());

			LockedExplorer.foregroundActivity = this;
			dbHelper = new LockedExplorerDatabaseHelper(
					getApplicationContext(), "AllowedDirs",
					LockedExplorerDatabaseHelper.databaseVersion);
			visiblePaths = new ArrayList<String>();
			ExplorerSettings.initialize(this);

			boolean firstRun = ExplorerSettings.isFirstRun();
			if (firstRun) {
				eulaActivity = this;
				// The EULA is shown only on first run. Accept stores "false" and runs first-run
				// setup; Reject stores "true" and closes the activity, so the EULA shows again
				// next launch.
				new AlertDialog.Builder(this)
						.setTitle("End User License Agreement")
						.setCancelable(true)
						.setMessage(readEulaText())
						.setPositiveButton("Accept",
								new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(
											DialogInterface dialog,
											int which) {
										ExplorerSettings
												.setFirstRun("false");
										ExplorerSettings
												.runFirstRunSetup();
									}
								})
						.setNegativeButton("Reject",
								new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(
											DialogInterface dialog,
											int which) {
										ExplorerSettings
												.setFirstRun("true");
										LockedExplorer.this.finish();
									}
								}).create().show();
			}
			CommonTools
					.sendLogFile(ExplorerSettings.instance);

			// Clears the import notification flag and wakes waiting import work, as
			// onWindowFocusChanged does after a return from MainMenu.
			ImportWatchdog.setNotificationRequired(false);
			ImportWatchdog.notifyWaiters();

			initViews();

		} catch (Exception e) {
			Logger.logException(e);
		}
		Logger.traceExit();
	}

	@Override
	protected void onDestroy() {
		// The static helper is dropped here and rebuilt in onResume if still null.
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper = null;
		}

	}

	/**
	 * The back key navigates through goBack unless system back is disabled in settings. The super
	 * implementation is never called, and the method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& !ExplorerSettings.isDisableSystemBackButton()) {
			goBack();
		}

		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readRequestedPath(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onSdCardStateChanged();

		if (dbHelper == null) {
			dbHelper = new LockedExplorerDatabaseHelper(
					getApplicationContext(), "AllowedDirs",
					LockedExplorerDatabaseHelper.databaseVersion);
		}
	}

	/**
	 * The SD card listener is registered only while the activity is started, so changes reach the
	 * started instance.
	 */
	@Override
	protected void onStart() {
		Logger.traceEnter();
		try {
			super.onStart();
			SDCardReciver.listener = this;
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			Logger.traceExit();
		}
	}

	/**
	 * Unregisters the listener so state changes after stop are not delivered to this instance.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (SDCardReciver.listener != null) {
			SDCardReciver.listener = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first focus after a successful explorer password clears restartPending and resets
		// the import notification flag.
		if (hasFocus) {
			if (restartPending) {
				restartPending = false;
				ImportWatchdog.setNotificationRequired(false);
				ImportWatchdog.notifyWaiters();
			}
		}
	}

	/**
	 * Opens the help screen with a slide-in-from-right animation.
	 */
	public void openHelpActivity(View view) {
		Logger.traceEnter();
		startActivity(new Intent(getApplicationContext(),
				LockedExplorerHelpActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		Logger.traceExit();
	}
}
