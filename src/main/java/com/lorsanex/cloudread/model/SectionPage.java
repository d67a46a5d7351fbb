/*
 * Holds a list of news sections and merges subscription state and order into it, either from the
 * local section database or from a comma-separated id string. mergeAndStore ties these together:
 * it loads the stored sections, applies the "newsChannels" preference and writes them back, then
 * rebuilds the custom section table from the "feedChannels" preference through resetCustomSection.
 * Both merge methods change the Section objects in newsList in place and return that same list, so
 * setNewsList must be called before either.
 */
package com.lorsanex.cloudread.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorsanex.cloudread.db.NewsCustomSectionHelper;
import com.lorsanex.cloudread.db.NewsSectionHelper;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class SectionPage implements  BaseType {
	private ArrayList<Section> newsList;

	public ArrayList<Section> getNewsList() {
		return newsList;
	}

	public void setNewsList(ArrayList<Section> newsList) {
		this.newsList = newsList;
	}

	/**
	 * Matches each section by id against the database rows and copies order and subscribed from
	 * the first match; a section with no matching row keeps its values. Any exception, including
	 * one from a null newsList, is swallowed and the list is returned as it stands.
	 */
	public ArrayList<Section> getMergedNewsSections(Context context) {
		ArrayList<Section> facadeNewsList = new ArrayList<Section>();
		try {
			NewsSectionHelper helper = new NewsSectionHelper(context);
			helper.open();
			ArrayList<Section> dbSectionList = helper.getSectionsListInfo();
			helper.close();
			for (int i = 0; i < newsList.size(); i++) {
				Section section = newsList.get(i);
				for (int j = 0; j < dbSectionList.size(); j++) {
					Section dbSection = dbSectionList.get(j);
					if (dbSection.getId() == section.getId()) {
						section.setOrder(dbSection.getOrder());
						section.setSubscribed(dbSection.isSubscribed());
						break;
					}
				}
			}
		} catch (Exception e) {

		}
		return newsList;
	}

	/**
	 * Each section is first unsubscribed, then subscribed again if its id is in the string, with
	 * order set to that id's index: for "5,2,9" the section with id 2 gets order 1, and one with
	 * id 7 ends unsubscribed with its order unchanged. A non-numeric token throws at the first
	 * section that reaches it; the error is logged and later sections stay unchanged.
	 */
	public ArrayList<Section> getMergedNewsSections(Context context, String sectionArray) {
		if (sectionArray == null || sectionArray.trim().equals("")) {
			return newsList;
		}
		String[] sectionIds = sectionArray.split(",");
		try {
			for (int i = 0; i < newsList.size(); i++) {
				Section section = newsList.get(i);
				section.setSubscribed(false);
				for (int j = 0; j < sectionIds.length; j++) {
					int id = Integer.valueOf(sectionIds[j]);
					if (id == section.getId()) {
						section.setSubscribed(true);
						section.setOrder(j);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.i("section", e.getMessage());
		}
		return newsList;
	}

	public static void mergeAndStore(Context context) {
		NewsSectionHelper helper = new NewsSectionHelper(context);
		SectionPage dbPage = new SectionPage();
		dbPage = new SectionPage();
		helper.open();
		dbPage.setNewsList(helper.getSectionsListInfo());
		String configChannels = SharedPreferencesUtil.readString("newsChannels", "");
		if (!TextUtils.isEmpty(configChannels)) {
			// Written back only when the preference holds ids, and only then is the
			// retrieveNewsSections flag set.
			helper.insertAllSections(dbPage.getMergedNewsSections(context, configChannels), true);
			SharedPreferencesUtil.saveBoolean("retrieveNewsSections", true);
		}
		helper.close();
		String feedChannels = SharedPreferencesUtil.readString("feedChannels", "");
		resetCustomSection(feedChannels, context);
	}

	/**
	 * Synchronized on the class, so concurrent resets don't interleave their inserts. Empty names
	 * are skipped, so "a,,b" stores a and b, while a string of only commas splits to nothing and
	 * writes nothing.
	 */
	public synchronized static void resetCustomSection(String sections, Context context) {
		if (!TextUtils.isEmpty(sections)) {
			ArrayList<Section> newsSectionList = new ArrayList<Section>();
			Section section = null;
			String[] channelsItems = sections.split(",");
			if (channelsItems.length > 0) {
				for (int i = 0; i < channelsItems.length; i++) {
					String channelName = channelsItems[i];
					if (!TextUtils.isEmpty(channelName)) {
						section = new Section();
						section.setName(channelName);
						newsSectionList.add(section);
					}
				}

				NewsCustomSectionHelper helper = new NewsCustomSectionHelper(context);
				helper.open();
				helper.insertAllSections(newsSectionList, true);
				helper.close();
			}
		}
	}

}
