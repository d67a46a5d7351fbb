/*
 * Holds private-letter state: a dirty flag, a host id and a letter list that hasNew scans for
 * unread entries. getInstance lazily creates one shared instance and returns it on later calls.
 * outputBaseData reports 0 once m_inited is set and -1 before that. SortList is an inner helper
 * that orders a list by a map key or by a no-argument getter, comparing the values by their string
 * form.
 */
package com.lorsanex.cloudread.module.privateLetter.adapter;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PLetterProcessor {
	private static PLetterProcessor m_instance = null;
	/**
	 * Static and starting at -1, so the single-argument page lookup returns null until this holds
	 * a positive size.
	 */
	private static int m_lastPageSize = -1;
	private Context m_context;
	private List<Map<String, Object>> m_letterDataList;
	private HashMap<String, Map<String, Object>> m_letterDataMap;
	private Boolean m_inited = false;
	private Boolean m_dirty = false;
	private String m_hostId;

	public PLetterProcessor(Context context) {
		m_context = context;
	}
	 
	/**
	 * Synchronized so concurrent first calls create one instance; the context passed on the first
	 * call is the one kept, and later ones are ignored.
	 */
	public synchronized static PLetterProcessor getInstance(Context context) {
		if (null == m_instance) {
			m_instance = new PLetterProcessor(context);
		}
		return m_instance;
	}

	public void setDirty(Boolean dirty) {
		this.m_dirty = dirty;
	}

	public Boolean getDirty() {
		return this.m_dirty;
	}


	public void setHostId(String hostId){
		m_hostId = hostId;
	}
	
	public void initBaseData() {

	}

	public void inputChangeData(List<Map<String, Object>> changes) {

	}

	private void updateDataList() {

	}

	public long outputBaseData() {
		return this.outputBaseData(m_letterDataMap);
	}

	private long outputBaseData(HashMap<String, Map<String, Object>> datas) {
		return m_inited ? 0 : -1;
	}

	public void changeSimgleData(String userId, Map<String, Object> changes) {

	}

	public void deleteData(String userId) {

	}

	public List<Map<String, Object>> getMyAttentionDataByPage(int pageNum,
			int pageSize) {
		return null;
	}

	public List<Map<String, Object>> getMyAttentionDataByPage(int pageNum) {
		if (m_lastPageSize > 0)
			return this.getMyAttentionDataByPage(pageNum, m_lastPageSize);
		else
			return null;
	}

	// An entry counts as new when it has no "readed" flag or the flag is "false"
	public Boolean hasNew() {
		// A null or empty list reports no new letters.
		if (m_letterDataList == null || m_letterDataList.size() == 0)
			return false;

		for (Map<String, Object> data : m_letterDataList) {
			if (!data.containsKey("readed") || data.get("readed").equals("false"))
				return true;
		}
		return false;

	}

	public class SortList<E> {

		// Sorts by the map value under the key "method" for maps, otherwise by the result of the getter named "method"
		public void Sort(List<E> list, final String method, final String sort) {
			Collections.sort(list, new Comparator() {
				public int compare(Object a, Object b) {
					int ret = 0;
					try {
						// The map route is taken only when both elements are maps; any other pair,
						// including a mixed one, goes through the getter route.
						if (a instanceof Map && b instanceof Map) {
							Method m1 = a.getClass().getMethod("get",
									new Class[] { Object.class });
							Method m2 = b.getClass().getMethod("get",
									new Class[] { Object.class });
							// Only "desc" swaps the operands; null or any other value sorts
							// ascending. Values compare as strings, so ascending puts "10" before
							// "9".
							if (sort != null && "desc".equals(sort)) {
								ret = m2.invoke(b, new Object[] { method })
										.toString()
										.compareTo(
												m1.invoke(a,
														new Object[] { method })
														.toString());
							} else {
								ret = m1.invoke(a, new Object[] { method })
										.toString()
										.compareTo(
												m2.invoke(b,
														new Object[] { method })
														.toString());
							}
						} else {
							Class[] argsClass = new Class[0];
							Object[] argsList = new Object[0];
							Method m1 = a.getClass().getMethod(method, argsClass);
							Method m2 = b.getClass().getMethod(method, argsClass);
							if (sort != null && "desc".equals(sort)) {
								ret = m2.invoke(b, argsList).toString()
										.compareTo(m1.invoke(a, argsList).toString());
							} else {
								ret = m1.invoke(a, argsList).toString()
										.compareTo(m2.invoke(b, argsList).toString());
							}
						}
					} catch (NoSuchMethodException ne) {
						System.out.println(ne);
					} catch (IllegalAccessException ie) {
						System.out.println(ie);
					} catch (InvocationTargetException it) {
						System.out.println(it);
					}

					return ret;
				}
			});
		}
	}
}
