/*
 * Holds one allowed folder: its path, stored password, custom icon path, whether subfolders are
 * allowed, and an id matching the _id of its database row. The XStream aliases set the element
 * names used in exported and imported settings XML, and the selection flag is kept out of that
 * XML. An id of -1 means the folder has no database row yet.
 */
package com.zallaren.explorer.importexportsettings;

import com.zallaren.common.tool.StringCipher;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

@XStreamAlias("AllowedFolder")
public class AllowedFolder {

	@XStreamAlias("id")	
	int id = -1;
	
	@XStreamAlias("Path")
	String path = " ";
	
	@XStreamAlias("Password")
	String password = StringCipher.encrypt("");
	
	@XStreamAlias("CustomIconPath")
	String customIconPath = " ";
	
	@XStreamAlias("AllowSubFolders")
	boolean allowSubFolders = true	;
	
    /**
     * Selection state for the screen only; XStream skips it, so it is neither written nor read.
     */
    @XStreamOmitField
	boolean isSelected = false;	
	
	
	public AllowedFolder() {
		super();
		this.id = -1;
		this.allowSubFolders = true;
		this.isSelected = false;
		this.password = StringCipher.encrypt("");
		this.customIconPath = " ";
	}
	
	public AllowedFolder(int id, String path,String password,boolean allowSubfolder,String customIconPath) {
		super();
		this.id = id;
		this.path = path;
		this.allowSubFolders = allowSubfolder;
		this.password = password;
		this.customIconPath = customIconPath;
	}
	
	/**
	 * Fields not set here keep their initializer values, such as allowed subfolders and a
	 * single-space icon path.
	 */
	public AllowedFolder(String path,int id) {
		super();
		this.id = id;
		this.path = path;
	}
	
	public AllowedFolder(String path , int id,String password) {
        super();
        this.id = id;
        this.path = path;
        this.password = password;
    }
	
	public void setAllowSubFolders(boolean allowSubFolder)
	{
		this.allowSubFolders = allowSubFolder;
	}
	
	public boolean isAllowSubFolder() {
		return allowSubFolders;
	}
	
	
	public String getCustomIconPath() {
		return this.customIconPath	;			
	}
	
	public int getId() {
		return this.id;
	}	

	public String getPassword() {
		return password;
	}
	
	
	public String getPath(){
		return path; 
	}
	
		
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public void setCustomIconPath(String customIconPath) {
		this.customIconPath = customIconPath;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setPath(String path){
		this.path = path;
	}
	
	@Override
	public String toString() {
		// Returns the path as stored, untrimmed, when it holds any non-whitespace character, and
		// null otherwise. For example, ' /data ' gives ' /data ', while the default single-space
		// path gives null.
		String trimmedString = "";
		if(path != null)
			trimmedString = path.trim();
		if(trimmedString != null && trimmedString.length() > 0)
			return path;
		else
			return null;
	}
}
