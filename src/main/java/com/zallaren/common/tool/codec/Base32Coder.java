package com.zallaren.common.tool.codec;

/**
 * Base-32 (RFC 4648 alphabet, '=' padding) on the settings that BaseCoder fixes: 5 input bytes
 * make one block of 8 characters.
 */
public final class Base32Coder extends BaseCoder {
	private static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".getBytes();

	/** The bits of the block in progress; modulus counts its bytes (encode) or characters (decode). */
	private long bits;

	void encode(byte[] in, int inPos, int inAvail) {
		if (eof) {
			return;
		}
		if (inAvail < 0) {
			eof = true;
			if (modulus > 0) {
				int chars = (modulus * 8 + 4) / 5;
				writeChars(bits << ((5 - modulus) * 8), chars);
				for (int i = chars; i < 8; i++) {
					buffer[bufferPos++] = pad;
				}
			}
			return;
		}
		for (int i = 0; i < inAvail; i++) {
			if (modulus == 0) {
				bits = 0;
			}
			bits = (bits << 8) | (in[inPos + i] & 0xff);
			if (++modulus == 5) {
				writeChars(bits, 8);
				modulus = 0;
			}
		}
	}

	void decode(byte[] in, int inPos, int inAvail) {
		if (eof) {
			return;
		}
		if (inAvail < 0) {
			eof = true;
		}
		for (int i = 0; i < inAvail && !eof; i++) {
			byte b = in[inPos + i];
			if (b == pad) {
				eof = true;
				break;
			}
			int value = indexOf(b);
			if (value < 0) {
				continue;
			}
			if (modulus == 0) {
				bits = 0;
			}
			bits = (bits << 5) | value;
			if (++modulus == 8) {
				writeBytes(bits, 5);
				modulus = 0;
			}
		}
		if (eof && modulus > 0) {
			writeBytes(bits << (5 * (8 - modulus)), modulus * 5 / 8);
			modulus = 0;
		}
	}

	private void writeChars(long block, int count) {
		ensureCapacity(8);
		for (int i = 0; i < count; i++) {
			buffer[bufferPos++] = ALPHABET[(int) (block >> (35 - 5 * i)) & 31];
		}
	}

	private void writeBytes(long block, int count) {
		ensureCapacity(5);
		for (int i = 0; i < count; i++) {
			buffer[bufferPos++] = (byte) (block >> (32 - 8 * i));
		}
	}

	private static int indexOf(byte b) {
		for (int i = 0; i < ALPHABET.length; i++) {
			if (ALPHABET[i] == b) {
				return i;
			}
		}
		return -1;
	}
}
