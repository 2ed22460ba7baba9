/*
 * Posts device activation and deactivation requests as XML to serverUrl and hands the parsed reply
 * to a callback. activate and deactivate each build a Request document and send it with a blocking
 * HTTP POST on the calling thread. Each reads the whole response, parses it through CommonTools
 * into a Hashtable from element name to values, and calls onResult. Any exception along the way
 * goes to onFailure instead. The activation id type chooses which device identifiers the request
 * carries.
 */
package com.zallaren.common.tool;

import android.content.Context;
import android.os.Build;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlSerializer;

public final class ActivationClient
{
	/**
	 * Both endpoint paths are appended to this public, reassignable base, so changing it before a
	 * call redirects activation and deactivation alike.
	 */
	public static String serverUrl = "http://activation.vendor.example";

	/**
	 * Both methods run on the thread that called activate or deactivate, so they run on the UI
	 * thread only when that is the caller.
	 */
	public interface ActivationCallback {
	    public void onResult(Dictionary<String, List<String>> acitvationResponseDict);
		public void onFailure(Exception ex);
	}
	
	/**
	 * Builds the activation Request as an indented XML string; on any serializer exception it logs
	 * the error and returns an empty string, which activate then posts as an empty body.
	 */
	private static String buildActivationXml(String activationCode, int activationIdType, Context context, PreferenceStore settings) {
		String result = "";		
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
		    serializer.setOutput(writer);
		    // A null encoding leaves the XML declaration without an encoding attribute, and true
		    // marks the document as standalone.
		    serializer.startDocument(null, Boolean.valueOf(true));
		    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		    serializer.startTag(null, "Request");
		    
		    // Activation Code
		    serializer.startTag(null, "ActivationCode");
		    serializer.text(activationCode);
		    serializer.endTag(null, "ActivationCode");      
		    
		    // ApplicationVersion
		    serializer.startTag(null, "ApplicationVersion");
		    serializer.text(null);
		    serializer.endTag(null, "ApplicationVersion");
		    
		    // Build Date
		    serializer.startTag(null, "BuildDate");
		    serializer.text(null);
		    serializer.endTag(null, "BuildDate");
		    
		    // From Play Store
		    serializer.startTag(null, "PlayStore");
		    // Sends true only when the installer lookup below finds the Play Store package; any
		    // failure of that lookup sends false.
		    serializer.text("" + isPlayStoreInstall(context, settings));
		    serializer.endTag(null, "PlayStore");
		    
		    // Operating System of this device
		    serializer.startTag(null, "OS");
		    serializer.text("Android " + android.os.Build.VERSION.RELEASE);
		    serializer.endTag(null, "OS");
		    
		    // Model of this device
		    serializer.startTag(null, "Model");
		    serializer.text(android.os.Build.MODEL);
		    serializer.endTag(null, "Model");
		    
		    // Types 0 to 4 each select exactly one of IMEI, IMSI, WiFi MAC, Bluetooth MAC or GUID,
		    // while any value outside 0..4 selects all of them. For example, type 2 sends only
		    // WIFI_MAC, while -1 or 7 sends all five.
		    if (activationIdType < 0 || activationIdType > 4 || activationIdType == 0) {		    
			    // IMEI of this device.
			    String imei = CommonTools.getDeviceIdentifier(context);
			    // A hardware identifier is left out entirely when the helper reports "Not
			    // Available" in any letter case, so a single chosen hardware type can produce a
			    // request with no identifier at all.
			    if (!imei.equalsIgnoreCase("Not Available")) {
				    serializer.startTag(null, "IMEI");
				    Logger.traceMessage("imei = " + imei);
				    serializer.text(imei);
				    serializer.endTag(null, "IMEI");
			    }
		    }

		    if (activationIdType < 0 || activationIdType > 4 || activationIdType == 1) {
			    // Subscriber identifier of this device.
			    String imsi = CommonTools.getSubscriberIdentifier(context);
			    if (!imsi.equalsIgnoreCase("Not Available")) {
				    serializer.startTag(null, "IMSI");
				    Logger.traceMessage("imsi = " + imsi);
				    serializer.text(imsi);
				    serializer.endTag(null, "IMSI");
			    }
		    }
		    
		    if (activationIdType < 0 || activationIdType > 4 || activationIdType == 2) {
			    // WiFi MAC Address of Device.
			    String wifiMac = CommonTools.getMacAddress2(context);
			    if (!wifiMac.equalsIgnoreCase("Not Available")) {
				    serializer.startTag(null, "WIFI_MAC");
				    Logger.traceMessage("wifimac = " + wifiMac);
				    serializer.text(wifiMac);
				    serializer.endTag(null, "WIFI_MAC");
			    }
		    }
		    
		    if (activationIdType < 0 || activationIdType > 4 || activationIdType == 3) {
			    // Bluetooth MAC Address of Device.
			    String btMac = CommonTools.getBluetoothAddress();
			    if (!btMac.equalsIgnoreCase("Not Available")) {
				    serializer.startTag(null, "BT_MAC");
				    serializer.text(btMac);
				    serializer.endTag(null, "BT_MAC");
			    }
		    }
		    
		    // Unlike the hardware identifiers, the GUID is written without an availability check
		    // whenever its type is selected.
		    if (activationIdType < 0 || activationIdType > 4 || activationIdType == 4) {
			    // GUID
			    serializer.startTag(null, "GUID");
			    serializer.text(settings.getGuid());
			    serializer.endTag(null, "GUID");      
		    }

		    serializer.startTag(null, "Product");
		    serializer.text(null);
		    serializer.endTag(null, "Product");

		    // KeyVerifierVersion
		    serializer.startTag(null, "KeyVerifierVersion");
		    // A fixed value sent in every activation request; deactivation requests carry no such
		    // element.
		    serializer.text("2");
		    serializer.endTag(null, "KeyVerifierVersion");

		    serializer.endTag(null, "Request");
		    serializer.endDocument();
		    serializer.flush();
		    result = writer.toString();
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		
		return result;
	}

	/**
	 * Performs the activation round trip. The response is read line by line and joined without
	 * separators, so line breaks are dropped before the XML is parsed.
	 */
	public static void activate(String activationCode, int activationIdType, Context context, PreferenceStore settings, ActivationCallback callback) {
		try 
		{
	    	HttpClient client = new DefaultHttpClient();
	    	HttpPost post = new HttpPost(serverUrl + "/activatedevice.ashx");
	    	StringEntity se = new StringEntity(buildActivationXml(activationCode, activationIdType, context, settings));
	    	post.setEntity(se);
	        HttpResponse response = client.execute(post);
	        HttpEntity entity = response.getEntity();
	        // InputStreamReader without a charset decodes the reply with the platform default
	        // charset.
	        BufferedReader textReader = new BufferedReader(new InputStreamReader(entity.getContent()));
	        String xml = "";
	        String line;
	        while ((line = textReader.readLine()) != null) {
	        	xml += line;
	        }
	        CommonTools.closeQuietly(textReader);
	        Hashtable<String, List<String>> activationResponseHashtable = new Hashtable<String, List<String>>();
	        CommonTools.parseXmlIntoDictionary(activationResponseHashtable, xml);
	        // If onResult itself throws, the catch below passes that exception to onFailure, so
	        // both callback methods can run for one request.
	        callback.onResult(activationResponseHashtable);	        
		} catch (Exception ex) {
			callback.onFailure(ex);
		}
	}
	
	/**
	 * Makes the same exchange as activate against the deactivation endpoint, but takes the
	 * identifier type from the stored settings instead of a parameter.
	 */
	public static void deactivate(String activationCode, Context context, PreferenceStore settings, ActivationCallback callback) {
		try 
		{
	    	HttpClient client = new DefaultHttpClient();
	    	HttpPost post = new HttpPost(serverUrl + "/deactivatedevice.ashx");
	    	StringEntity se = new StringEntity(buildDeactivationXml(activationCode, settings.getActivationIdType(), context, settings));
	    	post.setEntity(se);
	        HttpResponse response = client.execute(post);
	        HttpEntity entity = response.getEntity();
	        BufferedReader textReader = new BufferedReader(new InputStreamReader(entity.getContent()));
	        String xml = "";
	        String line;
	        while ((line = textReader.readLine()) != null) {
	        	xml += line;
	        }
	        CommonTools.closeQuietly(textReader);
	        Hashtable<String, List<String>> activationResponseHashtable = new Hashtable<String, List<String>>();
	        CommonTools.parseXmlIntoDictionary(activationResponseHashtable, xml);
	        callback.onResult(activationResponseHashtable);
	        
		} catch (Exception ex) {
			callback.onFailure(ex);
		}
	}
	
	/**
	 * Asks the package manager which app installed the package named after the Java package of the
	 * settings object's runtime class. It returns true only when the installer is
	 * com.android.vending, compared ignoring case. A null or empty installer name, or any
	 * exception, gives false.
	 */
	private static final boolean isPlayStoreInstall(Context context, PreferenceStore settings) {
		try {
			String pkgName = settings.getClass().getPackage().getName();
			String installer = context.getPackageManager().getInstallerPackageName(pkgName);
			if (!CommonTools.isEmpty(installer)) {
				return installer.compareToIgnoreCase("com.android.vending") == 0;
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		
		return false;
	}
	
	/**
	 * Builds the deactivation Request: it uses the same identifier selection as activation, leaves
	 * out ApplicationVersion, BuildDate, PlayStore and KeyVerifierVersion, and adds Name and
	 * LicKey from settings.
	 */
	private static String buildDeactivationXml(String activationCode, int activationIdType, Context context, PreferenceStore settings) {
		String result = "";		
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
		    serializer.setOutput(writer);
		    serializer.startDocument(null, Boolean.valueOf(true));
		    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		    serializer.startTag(null, "Request");
		    
		    // Activation Code
		    serializer.startTag(null, "ActivationCode");
		    serializer.text(activationCode);
		    serializer.endTag(null, "ActivationCode");      
		    
		    // Operating System of this device
		    serializer.startTag(null, "OS");
		    serializer.text("Android " + android.os.Build.VERSION.RELEASE);
		    serializer.endTag(null, "OS");
		    
		    // Model of this device
		    serializer.startTag(null, "Model");
		    serializer.text(android.os.Build.MODEL);
		    serializer.endTag(null, "Model");
		    
		    // Applies the same rule as activation: one identifier for types 0 to 4, and all of
		    // them for any other value.
		    if (activationIdType < 0 || activationIdType > 4 || activationIdType == 0) {		    
			    // IMEI of this device.
			    String imei = CommonTools.getDeviceIdentifier(context);
			    if (!imei.equalsIgnoreCase("Not Available")) {
				    serializer.startTag(null, "IMEI");
				    serializer.text(imei);
				    serializer.endTag(null, "IMEI");
			    }
		    }

		    if (activationIdType < 0 || activationIdType > 4 || activationIdType == 1) {
			    // Subscriber identifier of this device.
			    String imsi = CommonTools.getSubscriberIdentifier(context);
			    if (!imsi.equalsIgnoreCase("Not Available")) {
				    serializer.startTag(null, "IMSI");
				    serializer.text(imsi);
				    serializer.endTag(null, "IMSI");
			    }
		    }
		    
		    if (activationIdType < 0 || activationIdType > 4 || activationIdType == 2) {
			    // WiFi MAC Address of Device.
			    String wifiMac = CommonTools.getMacAddress2(context);
			    if (!wifiMac.equalsIgnoreCase("Not Available")) {
				    serializer.startTag(null, "WIFI_MAC");
				    serializer.text(wifiMac);
				    serializer.endTag(null, "WIFI_MAC");
			    }
		    }
		    
		    if (activationIdType < 0 || activationIdType > 4 || activationIdType == 3) {
			    // Bluetooth MAC Address of Device.
			    String btMac = CommonTools.getBluetoothAddress();
			    if (!btMac.equalsIgnoreCase("Not Available")) {
				    serializer.startTag(null, "BT_MAC");
				    serializer.text(btMac);
				    serializer.endTag(null, "BT_MAC");
			    }
		    }
		    
		    if (activationIdType < 0 || activationIdType > 4 || activationIdType == 4) {
			    // GUID
			    serializer.startTag(null, "GUID");
			    serializer.text(settings.getGuid());
			    serializer.endTag(null, "GUID");      
		    }

		    serializer.startTag(null, "Product");
		    serializer.text(null);
		    serializer.endTag(null, "Product");

		    // Name
		    serializer.startTag(null, "Name");
		    serializer.text(settings.getActivationName());
		    serializer.endTag(null, "Name");      

		    // LicKey
		    serializer.startTag(null, "LicKey");
		    // LicKey carries the value returned by settings.getBuildVersion().
		    serializer.text(settings.getBuildVersion());
		    serializer.endTag(null, "LicKey");      

		    serializer.endTag(null, "Request");
		    serializer.endDocument();
		    serializer.flush();
		    result = writer.toString();
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		
		return result;
	}
	

}
