/*
 * Holds the result of parsing a friend-group response: a code string and a list of per-group maps,
 * serializable through BaseType.
 */
package com.lorsanex.cloudread.module.Friend.sundries;

import com.lorsanex.cloudread.model.BaseType;

import java.util.List;
import java.util.Map;

public class FriendGroupMessage implements BaseType {
    private static final long serialVersionUID = 1L;
    private String code;
    public void setCode(String code) {
        this.code = code;
    }
    public String getCode() {
        return code;
    }
    
    /**
     * list中的内容为Map，包含以下键值：
     * groupName:分组的名字
     * groupFlag:分组的请求标识
     */
    private List<Map<String,Object>> itemList;

    /**
     * The parser also puts "selected" and "id" keys in each map, besides the two listed above; the
     * list is stored as given.
     */
    public void setItemList(List<Map<String,Object>> itemList) {
        this.itemList = itemList;
    }

    public List<Map<String,Object>> getItemList() {
        return itemList;
    }
    
}
