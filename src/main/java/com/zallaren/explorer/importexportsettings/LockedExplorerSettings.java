/*
 * Root object of the settings XML, with the format version and platform written as attributes and
 * the general settings and allowed-folder list as child elements. Import accepts a document only
 * when the platform matches 'Android', ignoring case, and the version is 1.
 */
package com.zallaren.explorer.importexportsettings;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

public class LockedExplorerSettings {
	@XStreamAlias("Version")
	@XStreamAsAttribute()
	private int version = 1;

	/**
	 * The XML attribute is spelled 'Platfrom', so files must use that spelling to set this field.
	 */
	@XStreamAlias("Platfrom")
	@XStreamAsAttribute()
	private String platform = "Android";

	@XStreamAlias("GeneralSettings")
	private GeneralSettings generalSettings;
	
	@XStreamAlias("AllowedFoldersList")
	private List<AllowedFolder> folders = new ArrayList<AllowedFolder>();

	/**
	 * Returns the list itself, so changes made through it reach every holder of the same list,
	 * such as LockedExplorer.settings after import or export.
	 */
	public List<AllowedFolder> getAllowedFolders() {
		return folders;
	}

	public GeneralSettings getGeneralSettings() {
		return generalSettings;
	}

	public String getPlatform() {
		return platform;
	}

	public int getVersion() {
		return version;
	}

	public void setAllowedFolders(List<AllowedFolder> folders) {
		this.folders = folders;
	}

	public void setGeneralSettings(GeneralSettings generalSettings) {
		this.generalSettings = generalSettings;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
