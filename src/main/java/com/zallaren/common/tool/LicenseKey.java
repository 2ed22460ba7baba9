package com.zallaren.common.tool;

/**
 * Reads a stored licence key. No key format is known here, so no key verifies: every key, blank
 * included, reads as not licensed.
 */
public final class LicenseKey {
	public static final class KeyInfo {
		public final String licensee;
		public final String expiry;

		KeyInfo(String licensee, String expiry) {
			this.licensee = licensee;
			this.expiry = expiry;
		}
	}

	public static final KeyInfo NOT_LICENSED = new KeyInfo("Not licensed", "No valid licence");

	public static KeyInfo read(String key) {
		return NOT_LICENSED;
	}
}
