/*
 * Generic response holder: a result code that is "0" until set, one map body and a list of map
 * items. Because it is Serializable, every stored map value must be serializable as well when the
 * object is serialized.
 */
package com.lorsanex.cloudread.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SimpleMessage implements BaseType,Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, Object> body;
    private String code = "0";
    private List<Map<String,Object>> itemList;

    public void setBody(Map<String,Object> body) {
        this.body = body;
    }

    public Map<String,Object> getBody() {
        return body;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

	public void setItemList(List<Map<String,Object>> itemList) {
		this.itemList = itemList;
	}

	public List<Map<String,Object>> getItemList() {
		return itemList;
	}
}
