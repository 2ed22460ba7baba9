package com.zallaren.explorer.menu;

/**
 * This enum represents the different file types that this application
 * handles.
 */
public enum FileType {	
	/** Text File */
	TEXT(1), 
	/** HTML File */
	HTML(2), 
	/** Video file */
	VIDEO(3), 
	/** PDF File */
	PDF(4), 
	/** Audio File */
	AUDIO(5), 
	/** APK File */
	APK(6), 
	/** PPT File */
	PPT(7), 
	/** DOC File */
	DOC(8), 
	/** XLS */
	XLS(9), 
	/** Image file */
	PIC(10), 
	/** Folder */
	FOLDER(11), 
	/** Empty Folder */
	EMPTYFOLDER(12);
	/**
	 * Values run 1 to 12 in declaration order, so each is the ordinal plus one; TEXT has ordinal 0
	 * and value 1.
	 */
	private int value;
	
	/**
	 * Constructor to initialize the enum type based on the value passed
	 * to it.
	 * 
	 * @param value
	 *            Value for the enum.
	 */
	FileType(final int value) {
		this.value = value;
	}
	
	/**
	 * This function returns the integer value of a enum type.
	 * 
	 * @return int Enum Value.
	 */
	protected final int getValue() {
		// Protected on an enum in effect limits callers to this package.
		return value;
	}
}
