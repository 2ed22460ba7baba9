package com.zallaren.common.tool;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlSerializer;

/**
 * Client of the cloud settings server. Requests are posted as XML; the reply
 * <Response><Result/><CloudID/><SettingsXML/><Message/><ErrorCode/></Response> reaches the
 * callback as ResponseResult, ResponseCloudID, ResponseSettingsXML, ResponseMessage and
 * ResponseErrorCode.
 */
public final class CloudSettingsClient {
	public interface ResponseCallback {
		public void onResponse(Dictionary<String, List<String>> response);
		public void onError(Exception ex);
	}

	public static String serverUrl = "http://cloud.vendor.example";

	/** Stores the settings XML under cloudId; a blank cloudId asks the server for a new one. */
	public static void exportSettings(String cloudId, Context context, PreferenceStore settings, ResponseCallback callback) {
		post(serverUrl + "/exportsettings.ashx", buildRequest(cloudId, settings.getSettingsXml()), callback);
	}

	public static void importSettings(String cloudId, Context context, PreferenceStore settings, ResponseCallback callback) {
		post(serverUrl + "/importsettings.ashx", buildRequest(cloudId, null), callback);
	}

	static void post(String url, String body, ResponseCallback callback) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(body, "UTF-8"));
			HttpResponse response = client.execute(post);
			BufferedReader textReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder xml = new StringBuilder();
			String line;
			while ((line = textReader.readLine()) != null) {
				xml.append(line).append('\n');
			}
			CommonTools.closeQuietly(textReader);
			Hashtable<String, List<String>> responseDict = new Hashtable<String, List<String>>();
			CommonTools.parseXmlIntoDictionary(responseDict, xml.toString());
			callback.onResponse(responseDict);
		} catch (Exception ex) {
			callback.onError(ex);
		}
	}

	private static String buildRequest(String cloudId, String settingsXml) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", Boolean.valueOf(true));
			serializer.startTag(null, "Request");
			serializer.startTag(null, "CloudID");
			serializer.text(cloudId == null ? "" : cloudId);
			serializer.endTag(null, "CloudID");
			if (settingsXml != null) {
				serializer.startTag(null, "SettingsXML");
				serializer.text(settingsXml);
				serializer.endTag(null, "SettingsXML");
			}
			serializer.endTag(null, "Request");
			serializer.endDocument();
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		return writer.toString();
	}
}
