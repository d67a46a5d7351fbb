/*
 * Supplies the pages of a swipeable news pager, one page per Section, choosing the fragment class
 * from the section's template id. Each page is built on demand in getItem through a static factory
 * on the chosen fragment class. Any template id without a case falls back to FirstNewsFragment,
 * including the declared values 1, 4 and 9. saveState returns null, so no page state is carried
 * through a save and restore.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.fragment.AudioVisualFragment;
import com.lorsanex.cloudread.module.news.fragment.BaseSectionFragment;
import com.lorsanex.cloudread.module.news.fragment.BlogNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.CustomNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.GuessNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.LocalFragment;
import com.lorsanex.cloudread.module.news.fragment.NewSpaceTimeFragment;
import com.lorsanex.cloudread.module.news.fragment.PictureFragment;
import com.lorsanex.cloudread.module.news.fragment.PolicyNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.TopicFragment;
import com.lorsanex.cloudread.module.news.fragment.VideoNewsFragment;
import com.lorsanex.cloudread.module.news.fragment.XinhuaNewsFragment;

import java.util.ArrayList;

public class HomePagerFragmentAdapter extends FragmentStatePagerAdapter {

	/**
	 * Template id for the custom news channel, the only negative one.
	 */
	private static final int CUSTOM_NEWS_TAB = -1;
	// 普通新闻
	private static final int ORDINARY_NEWS_TAB = 0;
	// 新华要闻
	private static final int HOT_NEWS_TAB = 1;
	// 政策要闻
	private static final int POLITICAL_NEWS_TAB = 2;
	// 掌上云读视频新闻标签id
	private static final int VIDEO_NEWS_TAB = 3;
	// 短信频道ID
	private static final int SMS_NEWS_TAB = 4;
	// 本地频道ID
	private static final int LOCAL_NEWS_TAB = 5;
	// 聚合页
	private static final int MULTI_TYPE_NEWS_TAB = 6;
	// 图集
	private static final int PIC_TYPE_NEWS_TAB = 7;
	// 专题页
	private static final int TOPIC_TYPE_NEWS_TAB = 8;
	// 互动
	private static final int INTERACTIVE_TAB = 9;
	// 时空频道
	private static final int NEW_SPACE_TIME = 10;
	// 猜你喜欢频道
	private static final int GUESS_TYPE_NEWS_TAB = 11;
	// 声画数据
	private static final int SOND_IMG_STORE = 12;
	// 博文
	private static final int BLOG_TYPE = 13;
	private static final boolean DEBUG = false;
	private static final String TAG = "HomePagerViewAdapter";
	private static final int FIRST_NEWS_INDEX = 0;
	private final FragmentManager mFragmentManager;
	private int mTabIndex;
	private ViewGroup mViewGroup;
	/**
	 * Starts empty, so the pager shows no pages until setSections supplies a list.
	 */
	private ArrayList<Section> sections = new ArrayList<Section>();

	public HomePagerFragmentAdapter(FragmentManager fm) {
		super(fm);
		mFragmentManager = fm;
	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	public void setSections(ArrayList<Section> sections) {
		// Only swaps the list; notifyDataSetChanged has to follow for the pager to pick up the new
		// pages.
		this.sections = sections;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public Fragment getItem(int position) {
		BaseSectionFragment fragment = new BaseSectionFragment();
		// The position must be below getCount, since it indexes the sections list directly.
		Section section = sections.get(position);
		switch (section.getTemplateId()) {
		case CUSTOM_NEWS_TAB:
			fragment = CustomNewsFragment.init(section);
			break;
		case GUESS_TYPE_NEWS_TAB:
			fragment = GuessNewsFragment.init(section);
			break;
		case ORDINARY_NEWS_TAB:
			fragment = XinhuaNewsFragment.init(section);
			break;
		case MULTI_TYPE_NEWS_TAB:
			fragment = FirstNewsFragment.init(section);
			break;
		case POLITICAL_NEWS_TAB:
			fragment=PolicyNewsFragment.init(section);
			break;
		case PIC_TYPE_NEWS_TAB:
			fragment=PictureFragment.init(section);
			break;
		case TOPIC_TYPE_NEWS_TAB:
			fragment=TopicFragment.init(section);
			break;
		case LOCAL_NEWS_TAB:
			fragment=LocalFragment.newInstance(section);
			break;
		case VIDEO_NEWS_TAB:
			fragment=VideoNewsFragment.init(section);
			break;
		case NEW_SPACE_TIME:
			fragment=NewSpaceTimeFragment.init(section);
			break;
		case SOND_IMG_STORE:
			fragment=AudioVisualFragment.init(section);
			break;
		case BLOG_TYPE:
			fragment = BlogNewsFragment.init(section);
			break;
		// Unmatched template ids get the multi-type page, the same fragment used for template 6.
		default:
			fragment=FirstNewsFragment.init(section);
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// One page per section, with no extra or fixed pages.
		return sections.size();
	}

}
