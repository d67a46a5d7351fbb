/*
 * Saves and loads user-defined sections in the _news_custom_section_info table. open() must run
 * before any other call, because it creates the writable database that every method uses.
 * insertAllSections writes a whole list inside one transaction and can clear the table first.
 * getSectionsListInfo reads the rows back into Section objects, ordered by SECTION_ORDER through
 * SectionComparator.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsanex.cloudread.model.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NewsCustomSectionHelper
{
	private DaoBase mDbHelper;
    private SQLiteDatabase mSqlDB;
    private final Context mContext;
    
    public NewsCustomSectionHelper(Context ctx)
    {
    	mContext = ctx;
    }
    
    public NewsCustomSectionHelper open()
    {
    	mDbHelper = new DaoBase(mContext);   	
    	mSqlDB = mDbHelper.getWritableDatabase();
    	
    	return this;
    }
    
    public void close()
    {
    	if (mDbHelper != null)
    	{
    		mDbHelper.close();
    	}
    }
    
    /**
     * Sorts the caller's list in place before inserting. insertSection swallows failures on single
     * inserts, so the transaction still commits and true is returned. Only an exception from
     * truncate or from sorting skips setTransactionSuccessful; endTransaction then rolls back,
     * restoring any cleared rows, and the exception propagates.
     */
    public boolean insertAllSections(ArrayList<Section> list, boolean needTruncate)
    {
    	try
    	{
    		mSqlDB.beginTransaction();
    		
    		if(needTruncate)
    		{
    			truncate();
    		}
    		
    		if(list != null)
    		{
	    		SectionComparator comparator = new SectionComparator();
	    		Collections.sort(list, comparator);//对栏目进行排序
	    		for(int i=0;i<list.size(); ++i)
	    		{
	    			insertSection(list.get(i));
	    		}
    		}
    		mSqlDB.setTransactionSuccessful();
    	}
    	finally
    	{
    		mSqlDB.endTransaction();
    	}
    	
    	return true;
    }
    
    private long insertSection(Section section)
    {
    	long ret = -1;
    	
    	ContentValues values = new ContentValues();
    	// The id is derived from the name, not taken from Section. For example, "ab".hashCode() is
    	// 97*31+98 = 3105, so equal names get equal ids, and an id can be negative.
    	values.put(NewsCustomSectionColumn.SECTION_ID, section.getName().hashCode());//以栏目名的哈希值作为栏目ID
    	values.put(NewsCustomSectionColumn.SECTION_NAME, section.getName());
    	values.put(NewsCustomSectionColumn.SECTION_ORDER, section.getOrder());
    	
    	try
    	{
    		ret = mSqlDB.insert("_news_custom_section_info", null, values);
    	}
    	catch(Exception e)
    	{}
    	
    	return ret;
    }
    
    /*@return false 没有，true有*/
    public boolean isHasSection(String sectionId)
    {
    	boolean bFlag = false;
        String where = NewsCustomSectionColumn.SECTION_ID + "=?";
        // sectionId is bound as a string; the method returns true only when at least one row
        // matches, and a query exception reads as false.
        String[] whereArgs = new String[] { String.valueOf(sectionId) };
        try
        {
        	
            Cursor cursor = mSqlDB.query("_news_custom_section_info", null, where, whereArgs, null, null, null);
            if (cursor != null) 
            {
                if (cursor.moveToFirst()) 
                {
                    bFlag = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return bFlag;
    }
    
    /*
     * 删除栏目
     */
    public boolean delete(String sectionId)
    {
    	boolean bResult = false;
        String where = NewsCustomSectionColumn.SECTION_ID + "=?";
        String[] whereArgs = new String[] { String.valueOf(sectionId) };
        int ret = mSqlDB.delete("_news_custom_section_info", where, whereArgs);
        bResult = ret > 0;
        
        return bResult;
    }
    
    //-------------查询---------
    public ArrayList<Section> getSectionsListInfo()
    {
    	// A query exception returns the empty list. Every row becomes a Section marked custom with
    	// template id -1. The Java sort repeats the SQL ORDER BY on the same key, so the result is
    	// ordered by SECTION_ORDER either way.
    	ArrayList<Section> list = new ArrayList<Section>();
    	
    	Cursor cursor = null;
    	try
    	{
    		String orderBy = NewsCustomSectionColumn.SECTION_ORDER + " ASC";
    		cursor = mSqlDB.query("_news_custom_section_info", NewsCustomSectionColumn.PROJECTION, null, null, null, null, orderBy);
    	}
    	catch(Exception e)
    	{
    		return list;
    	}
    	
    	if (cursor.getCount() > 0)
		 {
			cursor.moveToFirst();//移动到首位
			while (!cursor.isAfterLast()) 
			{
				Section item = new Section();
				
				// These indexes come from NewsCustomSectionColumn and hold because the query used
				// its PROJECTION.
				int id = cursor.getInt(NewsCustomSectionColumn.SECTION_ID_COLUMN);
				String name = cursor.getString(NewsCustomSectionColumn.SECTION_NAME_COLUMN);
				int order = cursor.getInt(NewsCustomSectionColumn.SECTION_ORDER_COLUMN);
				
				item.setCustom(true);
				item.setId(id);
				item.setName(name);
				item.setOrder(order);
				item.setTemplateId(-1);
				
				list.add(item);
				
				cursor.moveToNext();
			}
		}
		cursor.close();
		
		SectionComparator comparator = new SectionComparator();
		Collections.sort(list, comparator);//对栏目进行排序
    	
    	return list;
    }
    
    /*
     * 清空表
     */
    public boolean truncate()
	{
		// A null where clause removes every row; an already empty table returns false, not an
		// error.
		int ret = mSqlDB.delete("_news_custom_section_info", null, null);
		
		return ret > 0;
	}
    
    public class SectionComparator implements Comparator<Section>
    {
    	
        @Override
        public int compare(Section lhs, Section rhs)
        {
        	// Reduces the difference to -1, 0 or 1, so lower orders sort first. For example,
        	// orders 5 and 2 give a diff of 3 and return 1.
        	int diff = lhs.getOrder() - rhs.getOrder();  
	        return diff > 0 ?  1:(diff == 0 ?  0: -1);  
        }
    }
}
