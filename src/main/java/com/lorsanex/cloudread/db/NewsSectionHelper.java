/*
 * Stores and reads news section rows in the _news_section_info table through a SQLiteDatabase that
 * open() gets from a new DaoBase. open() must therefore run before any other method, and close()
 * releases the database afterwards. Bulk writes sort the given list by order and insert each
 * section inside one transaction, after clearing either the whole table or only rows with
 * SECTION_TEMPLATEID<=13. Readers build Section objects from rows with a template id up to 13,
 * scale the order of non-fixed sections and sort them with SectionComparator. When the table, or
 * the subscribed set, comes back empty, forceRestore refills it from the SectionConsts defaults.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.constant.SectionConsts;
import com.lorsanex.cloudread.model.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 新闻栏目信息Helper
 *
 */
public class NewsSectionHelper {

	/**
	 * Kept only so that open() can build a new DaoBase each time it is called.
	 */
	private final Context mContext;
	/** 数据库持有者 **/
	private DaoBase mDbHelper;
	/** sqlitedatabase **/
	private SQLiteDatabase mSqlDB;
	
	public NewsSectionHelper(Context context) {	
		this.mContext = context;
	}
	
	/**
	 * Each call creates a fresh DaoBase and replaces both mDbHelper and mSqlDB; every query and
	 * write below uses mSqlDB and needs this to have run first.
	 */
	public NewsSectionHelper open(){
		mDbHelper = new DaoBase(mContext);
		mSqlDB = mDbHelper.getWritableDatabase();
		return this;
	}
	public void close(){
		if(mDbHelper != null){
			mDbHelper.close();
		}
	}
	
	/**
	 * 批量更新
	 * remove old data (templateId<=13) and insert all new data
	 * @param sectionsList
	 * @return
	 */
	public boolean updateAllSections(ArrayList<Section> sectionsList, boolean destroyOldData) {
		// Returns true whether or not anything was written. If delete throws, the finally block
		// ends the transaction without marking it successful, so the deletion is rolled back and
		// the exception propagates.
		try {
			if (sectionsList != null && sectionsList.size() > 0) {
				mSqlDB.beginTransaction();
				// Only rows with SECTION_TEMPLATEID<=13 are removed, so rows with a higher
				// template id survive the refresh; insertAllSections instead truncates everything.
				if (destroyOldData) {
					mSqlDB.delete("_news_section_info", "SECTION_TEMPLATEID<=13", null);
				}
				
				SectionComparator comp = new SectionComparator();
				// Sorts the caller's own list in place by getOrder; e.g. sections with orders 3, 1
				// and 2 are inserted as 1, 2, 3.
				Collections.sort(sectionsList, comp);
				for (int i = 0; i < sectionsList.size(); i ++) {
					insertSection(sectionsList.get(i));
				}
				
				mSqlDB.setTransactionSuccessful();
			}
			
			return true;
		}
		finally {
			// Uses the same condition as the begin step, so endTransaction is called only when
			// beginTransaction ran; a null or empty list opens no transaction at all.
			if (sectionsList != null && sectionsList.size() > 0) {
				mSqlDB.endTransaction();				
			}
		}
	}
	
	/**
	 * 批量插入
	 * @param sectionsList
	 * @param destroyOldData
	 * @return
	 */
	public boolean insertAllSections(ArrayList<Section> sectionsList, boolean destroyOldData) {
		try {
			if (sectionsList != null && sectionsList.size() > 0) {
				mSqlDB.beginTransaction();
				if (destroyOldData) {
					// truncate runs inside the open transaction, so the wipe is undone if a later
					// step throws before setTransactionSuccessful.
					truncate();
				}
				
				SectionComparator comp = new SectionComparator();
				Collections.sort(sectionsList, comp);
				for (int i = 0; i < sectionsList.size(); i ++) {
					insertSection(sectionsList.get(i));
				}
				
				mSqlDB.setTransactionSuccessful();
			}
			
			return true;
		}
		finally {
			if (sectionsList != null && sectionsList.size() > 0) {
				mSqlDB.endTransaction();				
			}
		}
	}
	
	/**
	 * 插入单个栏目信息，不commit
	 * @param section
	 * @return
	 */
	private long insertSection(Section section) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("SECTION_ID", section.getId());
		initialValues.put("SECTION_NAME", section.getName());
		initialValues.put("SECTION_URL", section.getUrl());
		initialValues.put("SECTION_ORDER", section.getOrder());
		initialValues.put("SECTION_TYPE_ID", section.getTypeId());
		// Booleans are stored as 1 or 0, and the readers turn them back into booleans with == 1.
		initialValues
				.put("SECTION_SUBSCRIBED", section.isSubscribed() ? 1 : 0);
		initialValues.put("SECTION_TEMPLATEID", section.getTemplateId());
		initialValues.put("SECTION_STATICURL", section.getStaticUrl());
		initialValues.put("SECTION_DYNAMICURL", section.getDynamicUrl());
		initialValues.put("SECTION_IS_NEW", section.isNewSection() ? 1 : 0);
		initialValues.put("SECTION_IS_TOP", section.isFixed() ? 1 : 0);		
		// Insert errors are swallowed and reported as -1, so one bad row does not stop the batch
		// and the transaction still commits the other rows.
		try {
			return mSqlDB.insert("_news_section_info", null, initialValues);
		} catch (Exception e) {
		}
		return -1;
	}
	
	/**
	 * Matches the id as a string argument and counts only rows with SECTION_TEMPLATEID<=13, the
	 * same subset the readers return; a query failure yields false.
	 */
	public boolean isHasSection(String sectionId){
		String selection = "SECTION_ID=? AND SECTION_TEMPLATEID<=13" ;
		try {
			Cursor cursor = mSqlDB.query("_news_section_info", null,
					selection, new String[] { String.valueOf(sectionId) }, null, null, null);
			if (cursor != null) {
				boolean have = cursor.moveToFirst();
				cursor.close();
				return have;
			}else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	
	/**
	 * 按栏目id删除栏目信息
	 * @param previousSecIds
	 * @return
	 */
	public boolean delete(String previousSecIds) {
		// Removes every row with this id whatever its template id, and returns false when no row
		// matched.
		String selection = "SECTION_ID=?";
		int ret = mSqlDB.delete("_news_section_info", selection,
				new String[] { previousSecIds });

		return ret > 0;
	}

	/**
	 * 确认本地栏目信息是否为空，若为空，强制恢复默认栏目
	 */
	public void emptyCheck() {
		// Opens its own connection and closes it at the end, so after this call the helper is
		// closed and callers need open() again before using other methods.
		open();
		Cursor cursor = null;
		try {
			cursor =mSqlDB.query("_news_section_info",
					NewsSectionColumn.PROJECTION, null, null, null, null, null);
		} catch (Exception e) {}
		// A failed query leaves cursor null and is handled like an empty table, so the defaults
		// are restored in both cases.
		if (cursor == null || cursor.getCount() == 0) {
			forceRestore();
		}
		if (cursor != null) {
			cursor.close();
		}
		close();
	}
	
	/**
	 * 强制恢复本地新闻频道信息为默认
	 */
	public void forceRestore() {
		// Clears the whole table, including rows above template 13, then inserts the default
		// sections in one transaction; it needs mSqlDB to be open.
		ArrayList<Section> newsSections = SectionConsts.getNewsSections();
		insertAllSections(newsSections, true);
	}

	/**
	 * get all channel infos by order rank
	 * @return
	 */
	public ArrayList<Section> getSectionsListInfo() {		
		ArrayList<Section> sectionsList = new ArrayList<Section>();
		String selection = "SECTION_TEMPLATEID<=13";
		String oderBy = "SECTION_ORDER ASC";
		Cursor cursor = null;
		try {
			cursor = mSqlDB.query("_news_section_info",
					NewsSectionColumn.PROJECTION, selection, null, null, null, oderBy);			
		} catch (Exception e) {
			// A query failure returns the empty list without restoring defaults, unlike an empty
			// result further down.
			return sectionsList;
		}
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Section section = new Section();
				int id = cursor.getInt(NewsSectionColumn.SECTION_ID_COLUMN);
				String name = cursor.getString(NewsSectionColumn.SECTION_NAME_COLUMN);
				String url = cursor.getString(NewsSectionColumn.SECTION_URL_COLUMN);
				int order = cursor.getInt(NewsSectionColumn.SECTION_ORDER_COLUMN);
				int type_id = cursor.getInt(NewsSectionColumn.SECTION_TYPE_ID_COLUMN);
				boolean subscribed = (cursor.getInt(NewsSectionColumn.SECTION_SUBSCRIBED_COLUMN) == 1 ? true : false);
				int templateId = cursor.getInt(NewsSectionColumn.SECTION_TEMPLATE_ID_COLUMN);
				String staticUrl = cursor.getString(NewsSectionColumn.SECTION_STATICURL_COLUMN);
				String dynamicUrl = cursor.getString(NewsSectionColumn.SECTION_DYNAMICURL_COLUMN);
				boolean isNew = cursor.getInt(NewsSectionColumn.SECTION_IS_NEW_COLUMN) == 1;
				boolean isFixed = cursor.getInt(NewsSectionColumn.SECTION_IS_TOP_COLUMN) ==1; 
				section.setId(id);
				section.setName(name);
				section.setUrl(url);
				section.setTypeId(type_id);
				section.setSubscribed(subscribed);
				section.setTemplateId(templateId);
				section.setStaticUrl(staticUrl);
				section.setDynamicUrl(dynamicUrl);
				section.setNewSection(isNew);
				section.setFixed(isFixed);
				// Fixed sections keep their stored order, while the order of other sections is
				// multiplied by 100; e.g. a fixed section with order 3 and a non-fixed one with
				// order 1 become 3 and 100, so the fixed one sorts first.
				int realOrder = isFixed ? order : order*100;
				section.setOrder(realOrder);
				sectionsList.add(section);
				cursor.moveToNext();
			}
		}
		cursor.close();
		// When no rows match, the defaults are written and the result comes from
		// getSectionsListInfo(1), so this fallback returns only the subscribed sections, not all
		// of them.
		if (sectionsList.size() == 0) {
			forceRestore();
			sectionsList = getSectionsListInfo(1);
		}
		else {
			SectionComparator comp = new SectionComparator();
			// Re-sorts by the scaled order, because SQL ordered the rows by the unscaled
			// SECTION_ORDER; e.g. non-fixed 1 and fixed 50 arrive as 1, 50 and leave as 50 then
			// 100.
			Collections.sort(sectionsList, comp);
		}
		
		return sectionsList;
	}	
	
	
	
	/**
	 * get subscribed channel infos by order rank
	 * 
	 * @return ArrayList<Section>
	 */
	public ArrayList<Section> getSectionsListInfo(int subsc) {
		ArrayList<Section> sectionsList = new ArrayList<Section>();
		String selection = "";
		// Only the values 0 and 1 add the subscribed filter along with the template limit: 1
		// selects subscribed sections and 0 unsubscribed ones.
		if (subsc == 1 || subsc == 0) {
			selection = "SECTION_SUBSCRIBED = " + subsc +" AND SECTION_TEMPLATEID<=13";
		}
		
		String oderBy = "SECTION_ORDER ASC";
		Cursor cursor = null;
		try {
			cursor = mSqlDB.query("_news_section_info",
					NewsSectionColumn.PROJECTION, selection, null, null, null, oderBy);			
		} catch (Exception e) {
			return sectionsList;
		}
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Section section = new Section();
				int id = cursor.getInt(NewsSectionColumn.SECTION_ID_COLUMN);
				String name = cursor.getString(NewsSectionColumn.SECTION_NAME_COLUMN);
				String url = cursor.getString(NewsSectionColumn.SECTION_URL_COLUMN);
				int order = cursor.getInt(NewsSectionColumn.SECTION_ORDER_COLUMN);
				int type_id = cursor.getInt(NewsSectionColumn.SECTION_TYPE_ID_COLUMN);
				boolean subscribed = (cursor.getInt(NewsSectionColumn.SECTION_SUBSCRIBED_COLUMN) == 1 ? true : false);
				int templateId = cursor.getInt(NewsSectionColumn.SECTION_TEMPLATE_ID_COLUMN);
				String staticUrl = cursor.getString(NewsSectionColumn.SECTION_STATICURL_COLUMN);
				String dynamicUrl = cursor.getString(NewsSectionColumn.SECTION_DYNAMICURL_COLUMN);
				boolean isNew = cursor.getInt(NewsSectionColumn.SECTION_IS_NEW_COLUMN) == 1;
				boolean isFixed = cursor.getInt(NewsSectionColumn.SECTION_IS_TOP_COLUMN) ==1; 
				section.setId(id);
				section.setName(name);
				section.setUrl(url);
				section.setTypeId(type_id);
				section.setSubscribed(subscribed);
				section.setTemplateId(templateId);
				section.setStaticUrl(staticUrl);
				section.setDynamicUrl(dynamicUrl);
				section.setNewSection(isNew);
				section.setFixed(isFixed);
				int realOrder = isFixed ? order : order*100;
				section.setOrder(realOrder);
				sectionsList.add(section);
				cursor.moveToNext();
			}
		}
		cursor.close();
		// Only the subscribed query triggers a restore, after which it queries again through this
		// same method; an empty unsubscribed result is returned as it is.
		if (subsc == 1 && sectionsList.size() == 0) {
			forceRestore();
			sectionsList = getSectionsListInfo(1);
		}
		else {
			SectionComparator comp = new SectionComparator();
			Collections.sort(sectionsList, comp);
		}		
		
		return sectionsList;
	}
	
	/**
	 * 删除全部
	 * @return
	 */
	public boolean truncate(){
		int ret = mSqlDB.delete("_news_section_info", null, null);
		// Deletes every row and returns false when the table was already empty.
		return ret>0;
	}
	
	/**
	 * 新闻栏目信息排序
	 * 
	 */
	public class SectionComparator implements Comparator<Section> {

		@Override
		public int compare(Section lhs, Section rhs) {
			// Reduces the difference to -1, 0 or 1; e.g. orders 200 and 3 give 197 and therefore
			// 1, which places the second section first.
			int diff = lhs.getOrder() - rhs.getOrder();
			return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
		}
	}

}
