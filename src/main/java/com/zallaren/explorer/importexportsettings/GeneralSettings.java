/*
 * Carries the general explorer options for the settings XML: tap count, stored password, wallpaper
 * path, title and file-extension hiding, custom title, both back-button switches and the file
 * action selector. Export fills it from ExplorerSettings, and import copies each value back.
 */
package com.zallaren.explorer.importexportsettings;

import com.zallaren.common.tool.CommonTools;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("GeneralSettings")
public class GeneralSettings {
	/**
	 * Number of taps the help screen needs before it shows the password prompt; 5 unless set.
	 */
	@XStreamAlias("NoOfTaps")
	int noOfTaps = 5;

	/**
	 * Held as a hash from CommonTools.sha512Hex; import hands this value to
	 * ExplorerSettings.setExplorerPassword unchanged.
	 */
	@XStreamAlias("Password")
	String password = CommonTools.sha512Hex("0000");

	@XStreamAlias("WallpaperPath")
	String wallpaperPath = "";

	@XStreamAlias("HideFileExtension")
	boolean hideFileExtension = false;

	@XStreamAlias("HideTitle")
	boolean hideTitle = false;
	
	@XStreamAlias("CustomTitle")
	String customTitle = "ExampleCorp";
	
	/**
	 * Exported from isDisableBackButton and imported into setDisableBackButton, so true means
	 * disabled; systemBackButton works the same way.
	 */
	@XStreamAlias("DisableApplicationBackButton")
	boolean backButton= false;
	
	@XStreamAlias("DisableSystemBackButton")
	boolean systemBackButton = false;
	
	@XStreamAlias("EnableFileActionSelector")
	boolean actionSelector = true;
	
	public boolean getActionSelector() {
		return actionSelector;
	}

	public boolean getBackButton() {
		return backButton;
	}

	public String getCustomTitle() {
		return customTitle;
	}

	public int getNoOfTaps() {
		return noOfTaps;
	}

	public String getPassword() {
		return password;
	}

	public boolean getSystemBackButton() {
		return systemBackButton;
	}

	public String getWallpaperPath() {
		return wallpaperPath;
	}

	/**
	 * Resets six fields; the two back-button flags and actionSelector keep their initializer
	 * values.
	 */
	public GeneralSettings() {
		super();
		this.noOfTaps = 5;
		this.password = CommonTools.sha512Hex("0000");
		this.wallpaperPath = "";
		this.hideFileExtension = false;
		this.hideTitle = false;
		this.customTitle = "ExampleCorp";
	}
	
	public boolean isHideFileExtension() {
		return hideFileExtension;
	}
	
	public boolean isHideTitle() {
		return hideTitle;
	}

	public void setActionSelector(boolean actionSelector) {
		this.actionSelector = actionSelector;
	}

	public void setBackButton(boolean backButton) {
		this.backButton = backButton;
	}

	public void setCustomTitle(String customTitle) {
		this.customTitle = customTitle;
	}

	public void setHideFileExtension(boolean hideFileExtension) {
		this.hideFileExtension = hideFileExtension;
	}

	public void setHideTitle(boolean hideTitle) {
		this.hideTitle = hideTitle;
	}

	public void setNoOfTaps(int noOfTaps) {
		this.noOfTaps = noOfTaps;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSystemBackButton(boolean systemBackButton) {
		this.systemBackButton = systemBackButton;
	}

	public void setWallpaperPath(String wallpaperPath) {
		this.wallpaperPath = wallpaperPath;
	}
}
