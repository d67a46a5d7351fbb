/*
 * Holds a fixed table of sections as rows of strings and turns them into Section objects.
 * getNewsSections walks the rows in table order and parses each of the nine columns into the
 * matching Section setter. It uses the row index as the section's order, so moving a row changes
 * that value.
 */
package com.lorsanex.cloudread.constant;

import com.lorsanex.cloudread.model.Section;

import java.util.ArrayList;

public class SectionConsts {
	//id,name,url,typeId,subscribed,templateId,staticUrl,dynamicUrl,isfixed
	public  static String[][] AllSections = {
		{"265","首页","/wyxh/","15","true","6","http://reader.example/cloudapi/ydsy/index_vSixthBanner.htm","http://reader.example/cloudapi/ydsy/index_vSixthBanner.htm","true"},
		{"549","时空","/newspace/","15","true","10","http://reader.example/cloudapi/newspace/index_mapstoryList.htm","http://reader.example/cloudapi/newspace/index_mapstoryList.htm","true"},
		{"567","音画","/soundStory/","15","true","12","http://reader.example/cloudapi/soundStory/index_mapstorySoundList_mobile.htm","http://reader.example/cloudapi/soundStory/index_mapstorySoundList_mobile.htm","true"},
		{"504","猜你","/maylike/","15","true","11","http://reader.example/cloudapi/mbfront/recommend/getYouLike.htm","http://reader.example/cloudapi/mbfront/recommend/getYouLike.htm","true"},
		{"615","商界","/shangjie/","15","true","0","http://reader.example/cloudapi/shangjie/index_vThirdBanner.htm","http://reader.example/cloudapi/shangjie/index_vThirdBanner.htm","true"},
		{"884","博客","/boke/","15","true","13","http://reader.example/cloudapi/boke/index_vThird.htm","http://reader.example/cloudapi/boke/index_vThird.htm","false"},
		{"325","图集","/ktsh/","20","true","7","http://reader.example/cloudapi/ktsh/index_picture.htm","http://reader.example/cloudapi/ktsh/index_picture.htm","false"},
		{"462","本地","/bdxw/","15","true","5","http://reader.example/cloudapi/web/getLocationNewsForClient.htm","http://reader.example/cloudapi/web/getLocationNewsForClient.htm","false"},
		{"262","奇趣","/qwqs/","15","true","0","http://reader.example/cloudapi/qwqs/index_vThirdBanner.htm","http://reader.example/cloudapi/qwqs/index_vThird.htm","false"},
		{"257","历史","/lsmw/","15","true","0","http://reader.example/cloudapi/lsmw/index_vThirdBanner.htm","http://reader.example/cloudapi/lsmw/index_vThird.htm","false"},
		{"340","视频","/xhsp/","6","false","3","http://reader.example/cloudapi/xhsp/index_ideos.htm","http://reader.example/cloudapi/xhsp/index_ideos.htm","false"},
		{"514","专题","/mobiletopic/","15","false","8","http://reader.example/cloudapi/xlyc/index_topicva.htm","http://reader.example/cloudapi/xlyc/index_topicva.htm","false"},
		{"528","数说","/newsdata/","15","false","0","http://reader.example/cloudapi/newsdata/index_vThirdBanner.htm","http://reader.example/cloudapi/newsdata/index_vThird.htm","false"}
	};
	/**
	 * The largest templateId in the table is 13, in the row with id 884, which equals this value;
	 * a row with a higher template id would exceed it.
	 */
	public static final int MAX_TEMPLATE_ID = 13;
	
	/**
	 * Builds a new list on each call, so callers can change it without affecting the table. Each
	 * row must have nine columns or the index access throws ArrayIndexOutOfBoundsException, and a
	 * non-numeric id, type or template throws NumberFormatException.
	 */
	public static ArrayList<Section> getNewsSections() {
		ArrayList<Section> sections = new ArrayList<Section>();

		for (int i = 0; i < AllSections.length; i++) {
			Section sec = new Section();
			// AllSections is a public, non-final static field, so any change to the array before
			// this call shows up in the result.
			String[] s = AllSections[i];

			// For the first row, id "265" becomes 265, typeId "15" becomes 15 and templateId "6"
			// becomes 6.
			sec.setId(Integer.valueOf(s[0]));
			sec.setName(s[1]);
			sec.setUrl(s[2]);
			sec.setTypeId(Integer.valueOf(s[3]));
			// Boolean.valueOf returns true only for "true", ignoring case; any other text gives
			// false, so a mistyped flag becomes unsubscribed rather than an error.
			sec.setSubscribed(Boolean.valueOf(s[4]));
			sec.setTemplateId(Integer.valueOf(s[5]));
			sec.setStaticUrl(s[6]);
			sec.setDynamicUrl(s[7]);
			sec.setFixed(Boolean.valueOf(s[8]));
			// The order is the row index: the first row gets 0 and the last of the thirteen rows
			// gets 12.
			sec.setOrder(i);
			sections.add(sec);
		}

		return sections;
	}
}
