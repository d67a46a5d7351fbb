/*
 * Turns a friend-group JSON response into a FriendGroupMessage, and marks as selected the groups
 * whose names were given to the constructor. The constructors fill m_currentIDList, and parseInner
 * reads it for each entry of the "content" array, so names must be added before parsing. Each
 * entry becomes a map with groupName, groupFlag, selected and id, where id repeats groupName.
 */
package com.lorsanex.cloudread.module.Friend.sundries;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendGroupParser extends AbstractParser<FriendGroupMessage> {
    private static final boolean DEBUG = false;
    
    /**
     * Group names to pre-select; they are matched against each entry's groupName with exact,
     * case-sensitive equals.
     */
    private ArrayList<String> m_currentIDList = new ArrayList<String>();
    
    
    public FriendGroupParser() {
        
    }    
    
    public FriendGroupParser(String id) {
        this.addCurrentID(id);
    }
    
    public FriendGroupParser(String[] arr) {
        for (String id : arr) {
            this.addCurrentID(id);
        }
    }
    protected void addCurrentID(String id) {
        m_currentIDList.add(id);
    }

    @Override
    protected FriendGroupMessage parseInner(String jsonText) throws JSONException, IOException,
            BaseException, ParseException {
       FriendGroupMessage msg = new FriendGroupMessage();
       
                   JSONObject json = new JSONObject(jsonText);
                   msg.setCode(getString(json, "code"));
                   List<Map<String,Object>> group = new ArrayList<Map<String,Object>>();
                   // getJSONArray throws JSONException when "content" is absent or not an array,
                   // so such a response fails to parse instead of giving an empty list; an empty
                   // array gives an empty list.
                   JSONArray array = json.getJSONArray("content");
                   for (int i =0; i< array.length(); i++){
                       JSONObject js = array.getJSONObject(i);
                       HashMap<String,Object> msgData = new HashMap<String,Object>();
                       String groupName = getString(js, "groupName");
                       msgData.put("groupName", getString(js, "groupName"));
                       msgData.put("groupFlag", getString(js, "groupFlag"));
                       msgData.put("selected", false);
                       msgData.put("id", getString(js, "groupName"));
                       
                       // groups already chosen are marked as selected
                       if (m_currentIDList.contains(groupName)) {
                           msgData.put("selected", true);
                       }
                       group.add(msgData);
                   }
                   msg.setItemList(group);
        
        return msg;
    }

}
