/*
 * Holds a user's delivery address as String fields set one by one; province, city and country each
 * come as an id and a name pair, next to street address, zip code, phone numbers and email.
 */
package com.lorsanex.cloudread.common.lottery;

import com.lorsanex.cloudread.model.BaseType;

/**
 * The user's prize delivery address.
 */
public class AddressInfo implements BaseType {

	/**
	 * code and message travel in the same object as the address fields, so one parsed reply fills
	 * both.
	 */
	private String code;
	private String message;
	private String userId;
	private String userName;
	/**
	 * Each level has an id field and a name field set separately; nothing here keeps the two
	 * consistent, so a caller changing one sets the other too.
	 */
	private String provinceId;
	private String provinceName;
	private String cityId;
	private String cityName;
	private String countryId;
	private String countryName;
	private String address;
	private String zipCode;
	/**
	 * Stored separately from mobile; only mobile has a getter here.
	 */
	private String telphone;
	private String mobile;
	private String email;
	/**
	 * Held as text, so callers compare its string value rather than testing a boolean.
	 */
	private String isDefault;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	// the server's "isDefault" flag
	public void setDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
