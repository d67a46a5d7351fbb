/*
 * Serializable holder for update information: version code and name, download URL, description,
 * channel version, force-update fields, advertisement, image URL prefix and suffix, action URL,
 * cjVersion, cjUrls and a title. Every field is a String and is null until set; nothing here
 * validates or converts them. Callers fill it through the setters and read it back through the
 * matching getters.
 */
package com.lorsanex.cloudread.model;

import java.io.Serializable;

public class UpdateMessage implements BaseType,Serializable {
	
	/**
	 * With a fixed serialVersionUID, older serialized copies still deserialize after fields are
	 * added; the new fields come back null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Version code is kept as a string, so any numeric comparison must parse it first.
	 */
	private String verCode ;
	private String verName ;
	private String appUrl ;
    private String description;
    
    private String channelVersion; // 频道版本
    /**
     * Stored as a String rather than a boolean; which values mean "force" is decided by the code
     * that reads it.
     */
    private String forceUpdate;
    private String lastForceUpdateVercode;
    private String advertisement;
    
    /**
     * Prefix and suffix are kept as separate strings; how they are joined is left to callers.
     */
    private String imgUrlPrefix;
    private String imgUrlSuffix;
     
    private String actionUrl;
    
    private String cjVersion;
    private String cjUrls;
    
    private String title;
    
    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

	public String getChannelVersion() {
		return channelVersion;
	}

	public void setChannelVersion(String channelVersion) {
		this.channelVersion = channelVersion;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	
	public String getLastForceUpdateVercode() {
        return lastForceUpdateVercode;
    }

    public void setLastForceUpdateVercode(String lastForceUpdateVercode) {
        this.lastForceUpdateVercode = lastForceUpdateVercode;
    }

    public String getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(String advertisement) {
        this.advertisement = advertisement;
    }

    public String getImgUrlPrefix() {
        return imgUrlPrefix;
    }

    public void setImgUrlPrefix(String imgUrlPrefix) {
        this.imgUrlPrefix = imgUrlPrefix;
    }

    public String getImgUrlSuffix() {
        return imgUrlSuffix;
    }

    public void setImgUrlSuffix(String imgUrlSuffix) {
        this.imgUrlSuffix = imgUrlSuffix;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

	public String getCjVersion() {
		return cjVersion;
	}

	public void setCjVersion(String cjVersion) {
		this.cjVersion = cjVersion;
	}

	public String getCjUrls() {
		return cjUrls;
	}

	public void setCjUrls(String cjUrls) {
		this.cjUrls = cjUrls;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	

}
