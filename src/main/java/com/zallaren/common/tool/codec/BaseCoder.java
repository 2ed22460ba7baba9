/*
 * Gives codec subclasses a shared output buffer and a one-shot encode and decode for whole arrays.
 * Each public call resets the state, then calls the subclass hook twice: once with the whole input
 * and once with length -1 to mark the end. It then copies the bytes written between readPos and
 * bufferPos into an array of exactly that size. Subclasses call ensureCapacity before writing and
 * advance bufferPos themselves. Null or empty input is returned unchanged, and every call on one
 * instance reuses the same fields.
 */
package com.zallaren.common.tool.codec;

public abstract class BaseCoder {
	protected byte[] buffer;
	protected int bufferPos;
	protected boolean eof;
	protected int currentLinePos;
	protected int modulus;
	private int readPos;
	
	protected final byte pad = '=';
	
	//BASE 32 only
	private final int bitsPerChar;
	private final int encodedBlockSize;
	protected final int lineLength;
	private final int chunkSeparatorLength;
	
	protected BaseCoder(){
		bitsPerChar = 5;
		encodedBlockSize = 8;
		lineLength = 0;
		chunkSeparatorLength = 0;
	}

	abstract void encode(byte[] in, int inPos, int inAvail);
	public final byte[] encode(byte[] in) {
		reset();
		if (in == null || in.length == 0) {
			return in;
		}
		encode(in, 0, in.length);
		encode(in, 0, -1); // Notify encoder of EOF.

		byte[] buf = new byte[bufferPos];
		int c = drain(buf, buf.length);
		return buf;
	}

	abstract void decode(byte[] in, int inPos, int inAvail);
	public final byte[] decode(byte[] in) {
		reset();
		if (in == null || in.length == 0) {
			return in;
		}
		decode(in, 0, in.length);
		decode(in, 0, -1);
		byte[] buf = new byte[bufferPos - readPos];
		int c = drain(buf, buf.length);
		return buf;
	}

	/**
	 * Copies min(available, len) bytes from readPos and advances readPos. Once everything is
	 * consumed it drops the buffer, so with no buffer it returns 0 before eof and -1 after.
	 */
	private int drain(byte[] c, int len) {
		int readLen = 0;
		if (buffer != null) {
			readLen = Math.min(buffer != null ? bufferPos-readPos : 0, len);
			System.arraycopy(buffer, readPos, c, 0, readLen);
			readPos += readLen;
			if (readPos >= bufferPos) {
				buffer = null; // fully drained; a later call returns -1 once eof is set
			}
		} else if (eof) {
			readLen = -1;
		}
		return readLen;
	}

	private void reset() {
		buffer = null;
		bufferPos = 0;
		readPos = 0;
		currentLinePos = 0;
		modulus = 0;
		eof = false;
	}

	protected final void ensureCapacity(int minCapacity) {
		// The first use allocates 8192 bytes. After that each call doubles the size once and
		// copies the whole old array, so bufferPos and readPos stay valid.
		if (buffer == null || buffer.length < bufferPos + minCapacity) {
			// We exceed the capacity of the buffer, it needs to be resized
			if (buffer == null) {
				buffer = new byte[8192];
				bufferPos = 0;
				readPos = 0;
			} else {
				byte[] b = new byte[buffer.length * 2];
				System.arraycopy(buffer, 0, b, 0, buffer.length);
				buffer = b;
			}
		}
	}
}
