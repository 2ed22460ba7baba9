/*
 * Builds a self-contained HTML page that describes a failed process from an
 * ActivityManager.ProcessErrorStateInfo. buildReport writes a two-column table one row at a time.
 * appendRow HTML-encodes a plain value, appendHtmlRow inserts markup that is already formatted,
 * and multi-line text first goes through toHtmlLines. Package details come from the
 * PackageManager. The device's public IP and its location are fetched over HTTP by fetchUrl and
 * kept in static fields, so later reports in the same process reuse them.
 */
package com.zallaren.crashreport;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zallaren.common.tool.CommonTools;
import com.zallaren.common.tool.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public final class CrashReport {
	/**
	 * Public IP from an earlier lookup, reused by every later report in this process.
	 */
	private static String cached_ip = null;
	/**
	 * Location text for the cached IP. It is fetched again while it holds the service's
	 * limit-exceeded message.
	 */
	private static String cached_location = null;

	public static String buildReport(ActivityManager.ProcessErrorStateInfo crashData, Context context) {
		// Title suffix: NO_ERROR gives error report, NOT_RESPONDING gives ANR report, and any
		// other condition, CRASHED included, gives crash report.
		String postFix = crashData.condition == ActivityManager.ProcessErrorStateInfo.NO_ERROR ? " error report" :
						 crashData.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING ?  " ANR report" : " crash report";

		StringBuffer buffer = new StringBuffer();

		buffer.append("<html><head><title>").append(TextUtils.htmlEncode(crashData.processName + postFix)).append("</title></head>");

		buffer.append("<body><table style='border-collapse: collapse;'>");
		appendRow(buffer, "Application Package", crashData.processName);

		String packageName = crashData.processName;
		/* Extract package details */
		try{
			PackageManager pm = context.getPackageManager();
			// The process name is used as the package name. If the lookup throws, the exception is
			// logged and the package rows are left out.
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			
			if(packageInfo != null) {
				appendRow(buffer, "Application Name", (pm.getApplicationLabel(packageInfo.applicationInfo)).toString());

				appendRow(buffer, "Version Name", packageInfo.versionName);
				appendRow(buffer, "Version Code", String.valueOf(packageInfo.versionCode));
				// firstInstallTime and lastUpdateTime exist only from API level 9, so older
				// devices skip these two rows.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					appendRow(buffer, "Installed On", (new Date(packageInfo.firstInstallTime)).toString());
					appendRow(buffer, "Last Updated", (new Date(packageInfo.lastUpdateTime)).toString());
				} 
			}
		}catch (Exception e) {
			Logger.logException(e);
		}
		
		appendRow(buffer, "Time of crash", (new Date()).toString());

		buffer.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");
		
		/*Build Details*/
		appendRow(buffer, "Device Model", Build.MODEL);
		appendRow(buffer, "Device Brand", Build.BRAND);
		appendRow(buffer, "Device Manufacturer", Build.MANUFACTURER);
		appendRow(buffer, "Android Version", String.valueOf(Build.VERSION.SDK_INT));

		/* Get the IP details of the Android Device which was crashed. */
		String ip;
		// A cache miss blocks on a network request, with up to 15 s to connect and 10 s per read.
		// A failed fetch yields an empty string, which is cached as well.
		if(!CommonTools.isEmpty(cached_ip))
			ip = cached_ip;
		else{
			ip = fetchUrl("http://api.externalip.net/ip/").trim();
			cached_ip = ip;
		}
		
		appendRow(buffer, "IP Address", ip);
		
		/*Fetch Location details of IP from geobytes website.*/
		String location;
		if(!CommonTools.isEmpty(cached_location) && !cached_location.contains("Limit Exceeded"))
			location = cached_location;
		else {
			// The lookup uses whatever ip holds, even an empty string after a failed IP fetch.
			location = fetchUrl("http://www.geobytes.com/IpLocator.htm?GetLocation&template=json.txt&IpAddress="+ip).trim();
			cached_location = location;
		}
		
		appendRow(buffer, "Location", location);
		
		buffer.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");

		/*Get Some of the basic crash details*/
		appendRow(buffer, "Exception", crashData.shortMsg);
		// longMsg and stackTrace pass through toHtmlLines so their line breaks survive in the
		// page. A null value shows a placeholder instead.
		appendHtmlRow(buffer, "Error Details", crashData.longMsg == null ? "NULL" : 
			toHtmlLines(crashData.longMsg));

		switch (crashData.condition) {
		case ActivityManager.ProcessErrorStateInfo.NO_ERROR:
			appendRow(buffer, "Application Condition", "No Error");
			break;
		case ActivityManager.ProcessErrorStateInfo.CRASHED:
			appendRow(buffer, "Application Condition", "Crashed");
			break;
		case ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING:
			appendRow(buffer, "Application Condition", "Not Responding");
			break;
		default:
			appendRow(buffer, "Application Condition", String.valueOf(crashData.condition));
			break;
		}

		appendRow(buffer, "Process ID", String.valueOf(crashData.pid));
		appendRow(buffer, "TAG", crashData.tag);
		appendRow(buffer, "UID", String.valueOf(crashData.uid));
		
		if(crashData.stackTrace == null)
			appendRow(buffer, "StackTrace", "No STACKTRACE");
		else
			appendHtmlRow(buffer, "StackTrace", 
				toHtmlLines(crashData.stackTrace));

		buffer.append("</table></body></html>");

		return buffer.toString();
	}

	/**
	 * Reads the body of the given URL; returns an empty string on failure.
	 */
	private static String fetchUrl(String uri) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();
        String result = "";
		
        try {
            urlConnection = (HttpURLConnection) new URL(uri).openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // Any other status leaves the buffer empty, so the method returns an empty string,
            // just as it does when the connection or read throws.
            if (urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));

                String line;
                while ((line=reader.readLine())!=null) {
                    // readLine drops line endings, so each line gets a newline back. Callers trim
                    // the last one.
                    buffer.append(line).append("\n");
                }
            }
			
			result = buffer.toString();
        }
        catch (Exception e) {
			Logger.logException(e);
        }
		finally {
			// Runs whether or not the request succeeded, closing the stream before disconnecting.
			closeQuietly(reader);
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}
	
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			}
			catch (Exception e) {
				Logger.logException(e);
			}
		}
	}
	
	private static void appendRow(StringBuffer buffer, String label, String value) {
		// String.valueOf turns a null value into the text null instead of failing, and the result
		// is then HTML-encoded.
		appendHtmlRow(buffer, label, TextUtils.htmlEncode(String.valueOf(value)));
	}

	/**
	 * The label is inserted as is. html must already be encoded markup.
	 */
	private static void appendHtmlRow(StringBuffer buffer, String label, String html) {
		buffer.append("<tr style='border: 1px solid grey;'><td style='font-weight: bold; border: 1px solid lightgrey;'>" + 
				label + "</td><td style='border: 1px solid lightgrey;'>" + html + "</td></tr>");
	}

	private static String toHtmlLines(String text) {
		// Encoding runs before line breaks become br tags, so the tags are not escaped.
		// Two-character pairs are replaced first, so a\r\nb becomes a<br />b rather than two
		// breaks.
		return TextUtils.htmlEncode(text).replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />");
	}
}
