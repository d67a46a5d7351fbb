/*
 * Holds one picture of a gallery as String fields: the gallery and picture ids, three picture
 * addresses, a caption and a comment count. The class is Serializable, so a picture can be written
 * with standard Java serialization.
 */
package com.lorsanex.cloudread.common.picture;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;

/**
 * One picture of a gallery; groupId is the gallery's id in _picture_info.
 */
public class PictureInfo implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String groupId;
	private String picId;
	/**
	 * small, middle and origin are three independent strings; none is filled from another, so a
	 * caller wanting a fallback checks each for null itself.
	 */
	private String small;
	private String middle;
	private String origin;
	private String description;
	/**
	 * A count kept as text; parse it before arithmetic.
	 */
	private String picCommAmount;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public String getMiddle() {
		return middle;
	}

	public void setMiddle(String middle) {
		this.middle = middle;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicCommAmount() {
		return picCommAmount;
	}

	public void setPicCommAmount(String picCommAmount) {
		this.picCommAmount = picCommAmount;
	}
}
