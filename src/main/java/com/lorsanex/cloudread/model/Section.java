/*
 * Holds one channel's settings as set by its caller: id, name and url, its list position, type and
 * template numbers, the two data urls, and four flags. Every field has a getter and a setter and
 * no setter checks or converts its value.
 */
package com.lorsanex.cloudread.model;

import java.io.Serializable;

/**
 * 新闻栏目 (channel). templateId picks the fragment; custom marks a user-made channel.
 */
public class Section implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Int fields read 0 and string fields null when their setter was never called.
	 */
	private int id;
	private String name;
	private String url;
	/**
	 * Sort position as given; nothing here keeps positions unique or in range.
	 */
	private int order;
	private int typeId;
	private int templateId;
	private String staticUrl;	// 第一页数据地址
	private String dynamicUrl;	// 其他页数据地址
	/**
	 * Each of the four flags is false until its setter runs.
	 */
	private boolean subscribed;
	private boolean newSection;
	private boolean fixed;
	private boolean custom;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public String getStaticUrl() {
		return staticUrl;
	}

	public void setStaticUrl(String staticUrl) {
		this.staticUrl = staticUrl;
	}

	public String getDynamicUrl() {
		return dynamicUrl;
	}

	public void setDynamicUrl(String dynamicUrl) {
		this.dynamicUrl = dynamicUrl;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public boolean isNewSection() {
		return newSection;
	}

	public void setNewSection(boolean newSection) {
		this.newSection = newSection;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}
}
