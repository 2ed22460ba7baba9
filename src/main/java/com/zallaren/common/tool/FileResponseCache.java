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

	private static String toCacheFileName(String input) {
		return input.replace("/", "-").replace(".", "-");
	}

	@Override
	public final CacheResponse get(URI uri, String requestMethod, final Map<String, List<String>> requestHeaders) {
		final File file = new File(cacheDir, toCacheFileName(uri.getPath()));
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
		final File file = new File(cacheDir, toCacheFileName(conn.getURL().getPath()));
		return new CacheRequest() {

			@Override
			public void abort() {
				file.delete();
			}

			@Override
			public OutputStream getBody() throws FileNotFoundException {
				return new FileOutputStream(file);
			}

		};
	}
}
