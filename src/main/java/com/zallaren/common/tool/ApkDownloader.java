/*
 * Downloads an APK on its own thread into external storage, shows progress in a dialog, and then
 * opens the system installer on the file. The constructor creates and shows a ProgressDialog, and
 * the handler field binds to the constructing thread's looper. The object must therefore be built
 * on a thread with a looper, normally the UI thread; run posts progress and errors to that
 * handler. The downloading flag links the dialog's Cancel button to the read loop.
 */
package com.zallaren.common.tool;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.zallaren.common.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ApkDownloader extends Thread {

    protected Context context = null;
    ProgressDialog progressDialog;
    public String url;
    public String appName;
    /**
     * Volatile because the Cancel button clears it on the UI thread while run reads it on the
     * download thread.
     */
    private volatile boolean downloading = true;

    public ApkDownloader(Context context, String url) {
        this.context = context;
        this.url = url;
        progressDialog = new ProgressDialog(this.context);

        if (progressDialog != null) {
            if (this.url.equalsIgnoreCase("http://www.vendor.example/download/surefox.apk")) {
                this.appName = "SureFox";

            } else if (this.url.equalsIgnoreCase("http://mdm.vendor.example/nix/nixagent.apk")) {
                this.appName = "SureMDM Nix";

            } else if (this.url.equalsIgnoreCase("http://www.vendor.example/download/surelocksam.apk")) {
                this.appName = "Samsung SureLock";
            }

            progressDialog.setMessage("Downloading " + this.appName);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back presses and outside taps cannot dismiss the dialog, so its Cancel button is the
            // only way to stop the download from the dialog.
            progressDialog.setCancelable(false);

            // add button
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                    "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the flag stops the read loop after its current chunk; the
                            // partial file stays on storage and no installer is opened.
                            downloading = false;
                            progressDialog.dismiss();
                        }
                    });
            progressDialog.show();
        }
    }

    public final void showError(String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.message_text);
        Button ok = (Button) dialog.findViewById(R.id.ok_button);
        text.setText(message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

        });

        dialog.setCancelable(true);
        dialog.show();
    }

    public final void run() {
        super.run();
        InputStream input = null;
        OutputStream output = null;
        try {
            URL apkurl = new URL(url);
            // The three known links are rewritten to a short name beginning with a slash, which is
            // appended to the external storage directory for both the output file and the install
            // URI. Any other URL is appended exactly as given.
            if (url.equalsIgnoreCase("http://www.vendor.example/download/surefox.apk")) {
                url = "/SureFox.apk";

            } else if (url.equalsIgnoreCase("http://mdm.vendor.example/nix/nixagent.apk")) {
                url = "/nix.apk";

            } else if (url.equalsIgnoreCase("http://www.vendor.example/download/surelocksam.apk")) {
                url = "/surelocksam.apk";
            }

            // This first connection is used only to learn the content length; the data comes from
            // a second request opened by openStream below.
            URLConnection connection = apkurl.openConnection();
            connection.setConnectTimeout(30000);
            connection.connect();

            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(apkurl.openStream());
            output = new FileOutputStream(
                    Environment.getExternalStorageDirectory() + url);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while (downloading && ((count = input.read(data)) != -1)) {
                total += count;
                // publishing the progress....
                Message progress = new Message();
                progress.what = 10;
                try {
                    // Gives the percentage of bytes received; for example, 512000 of 1024000 bytes
                    // gives 50. A content length of zero makes the division throw, so the message
                    // carries null and the bar keeps its old value.
                    progress.obj = (int) (total * 100 / fileLength);
                } catch (Exception ex) {
                    progress.obj = null;
                    Logger.logException(ex);
                } finally {
                    handler.sendMessage(progress);
                }

                output.write(data, 0, count);
            }
            // flushing output

            output.flush();
            output.close();
            input.close();

            // Skipped after a cancel, so the installer opens only for a download that reached the
            // end of the stream.
            if (downloading) {
                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
                promptInstall.setDataAndType(
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory() + url)),
                        mimeType);
                // Required because the installer is started from a plain Context on a background
                // thread rather than from an activity.
                promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(promptInstall);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        } catch (Exception ex) {
            Logger.logException(ex);
            CommonTools.closeQuietly(output);
            CommonTools.closeQuietly(input);
            // After a cancel the dialog is already gone and no error is shown; otherwise the error
            // dialog is requested through the handler because this thread must not touch views.
            if (downloading) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                handler.sendEmptyMessage(11);
            }
        }

    }

    private final Handler handler = new Handler() {

        // Runs on the constructing thread's looper: what 10 sets the progress bar from the boxed
        // integer, what 11 shows the download error, and any other value is ignored.
        public final void handleMessage(Message msg) {
            if (msg != null) {
                try {
                    switch (msg.what) {
                        case 10: {
                            if (msg.obj != null) {
                                progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
                            }
                            break;
                        }

                        case 11: {
                            showError("Error downloading,please try again later.");
                            break;
                        }

                        default: {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }

            }
        }

    };

}
