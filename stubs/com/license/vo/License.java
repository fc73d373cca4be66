// Stand-in for the licence library's licence record (com.license, not available): the values a decrypted licence file carries.
package com.license.vo;

import java.io.Serializable;

public class License implements Serializable {
	private String licensedTo = "";
	private String expiresDate = "";
	private String vehicleNums = "";
	private String macAddr = "";
	private String maps = "";

	public String getLicensedTo() {
		return licensedTo;
	}

	public String getExpiresDate() {
		return expiresDate;
	}

	public String getVehicleNums() {
		return vehicleNums;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public String getMaps() {
		return maps;
	}
}
