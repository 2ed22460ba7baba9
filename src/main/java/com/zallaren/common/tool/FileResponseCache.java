/*
 * A ResponseCache that keeps each response body as a file in one folder, named by the SHA-512 hex
 * of the full URI. get serves any existing file whatever the method or request headers, with no
 * cached headers, and put always accepts and streams the body into that file.
 */
package com.zallaren.common.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

final class FileResponseCache extends ResponseCache {
	final File cacheDir;

	FileResponseCache(File cacheFolder) {
		cacheDir = cacheFolder;
	}

	/** The whole URI, host and query included, names the file, so two URIs never share one. */
	private static String toCacheFileName(String input) {
		return CommonTools.sha512Hex(input);
	}

	/**
	 * Returns null when no file exists, so the connection fetches from the network.
	 */
	@Override
	public final CacheResponse get(URI uri, String requestMethod, final Map<String, List<String>> requestHeaders) {
		final File file = new File(cacheDir, toCacheFileName(uri.toString()));
		if (file.exists()) {
			return new CacheResponse() {
				@Override
				public InputStream getBody() throws FileNotFoundException {
					return new FileInputStream(file);
				}

				@Override
				public Map<String, List<String>> getHeaders() {
					return null;
				}

			};
		}
		return null;
	}

	@Override
	public final CacheRequest put(URI uri, URLConnection conn) {
		final File file = new File(cacheDir, toCacheFileName(uri.toString()));
		return new CacheRequest() {

			@Override
			public void abort() {
				// Deletes a partly written body so an aborted transfer is not served later.
				file.delete();
			}

			@Override
			public OutputStream getBody() throws FileNotFoundException {
				return new FileOutputStream(file);
			}

		};
	}
}
