package com.welriren.cfg;

public class MapCtrlConfig {
	private boolean showEngleEye;
	private boolean showMouseLocLangLong;
	private String startMapName=null;
	/**
	 * @return the startMapName
	 */
	public String getStartMapName() {
		return startMapName;
	}
	/**
	 * @param startMapName the startMapName to set
	 */
	public void setStartMapName(String startMapName) {
		this.startMapName = startMapName;
	}
	/**
	 * @return the showEngleEye
	 */
	public boolean isShowEngleEye() {
		return showEngleEye;
	}
	/**
	 * @param showEngleEye the showEngleEye to set
	 */
	public void setShowEngleEye(boolean showEngleEye) {
		this.showEngleEye = showEngleEye;
	}
	/**
	 * @return the showMouseLocLangLong
	 */
	public boolean isShowMouseLocLangLong() {
		return showMouseLocLangLong;
	}
	/**
	 * @param showMouseLocLangLong the showMouseLocLangLong to set
	 */
	public void setShowMouseLocLangLong(boolean showMouseLocLangLong) {
		this.showMouseLocLangLong = showMouseLocLangLong;
	}
	
}
