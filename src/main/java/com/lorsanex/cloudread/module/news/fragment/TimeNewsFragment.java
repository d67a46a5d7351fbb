package com.lorsanex.cloudread.module.news.fragment;

import android.annotation.SuppressLint;

import com.lorsanex.cloudread.module.news.parser.MapNewsInfo;
import com.lorsanex.cloudread.module.news.parser.MapNewsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间线新闻: the items of a map news message as a card list, in the message's order (TimeNewsActivity).
 */
@SuppressLint("ValidFragment")
public class TimeNewsFragment extends MapNewsInfoFragment {

	/**
	 * Needed by the system to recreate the fragment; it then shows an empty list.
	 */
	public TimeNewsFragment() {
	}

	public TimeNewsFragment(MapNewsMessage message) {
		super(infoListOf(message));
	}

	private static List<MapNewsInfo> infoListOf(MapNewsMessage message) {
		List<MapNewsInfo> list = message != null ? message.getInfoList() : null;
		return list != null ? list : new ArrayList<MapNewsInfo>();
	}
}
