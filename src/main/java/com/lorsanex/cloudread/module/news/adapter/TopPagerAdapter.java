/*
 * Builds the pages of a ViewPager banner from a list of NewsInfo items. Each page shows a picture
 * sized to the screen width at a 3:2 ratio, the title and a live marker. Items with an hdType also
 * get a colored type badge and a five-digit participation counter drawn from digit images. A tap
 * on a page reads the item's type id and then opens a matching activity with extras, plays a
 * video, or does nothing. The list is held by reference and can be swapped through setBannerInfos,
 * and getItemPosition makes the pager rebuild every page after a data change.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.common.picture.PictureActivity;
import com.lorsanex.cloudread.db.ReadNewsInfoHelper;
import com.lorsanex.cloudread.module.interactive.DebateDetailActivity;
import com.lorsanex.cloudread.module.interactive.VoteDetailActivity;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.TopicListActivity;
import com.lorsanex.cloudread.module.news.fragment.FirstNewsFragment;
import com.lorsanex.cloudread.module.news.parser.NewsInfo;
import com.lorsanex.cloudread.module.news.parser.VideoNewsInfo;
import com.lorsanex.cloudread.util.PlayMedia;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.List;

public class TopPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<NewsInfo> mBannerInfolist;
	private LayoutInflater mInflater;

	/**
	 * Screen width in pixels, read once in init; banner images are resized to this width and two
	 * thirds of it as height.
	 */
	private int mBgWidth;

	/**
	 * Reassigned on every instantiateItem call, so it points at the overlay of the most recently
	 * built page, not the page being shown.
	 */
	private RelativeLayout topInteraction;

	private static final String LIVING_STATUS_TO_BEGIN = "-1";
	private static final String LIVING_STATUS_PROCESSING = "0";
	private static final String LIVING_STATUS_END = "1";

	/**
	 * Like topInteraction, these are overwritten by each page build and only serve the page
	 * currently being filled in.
	 */
	private ImageView mNumberIcon0, mNumberIcon1, mNumberIcon2, mNumberIcon3,
			mNumberIcon4;

	
		/**
		 * Indexed by the typeID derived from hdType (310→0, 270→1, 340→2, 300→3, 350→4); kept
		 * parallel to backColorIcons so badge icon and background color match for each code.
		 */
		private int[] interactingIcons = new int[] { R.drawable.survey,
				R.drawable.debate, R.drawable.topic, R.drawable.vot,R.drawable.answer };

		private int[] backColorIcons = new int[] { R.drawable.back_color_violet,
				R.drawable.back_color_red, R.drawable.back_color_orange, R.drawable.back_color_blue,R.drawable.back_color_grean };


		/**
		 * Index equals the digit value, so numIcons[7] is the image for 7.
		 */
		private int[] numIcons = new int[] { R.drawable.number_0,
				R.drawable.number_1, R.drawable.number_2, R.drawable.number_3,
				R.drawable.number_4, R.drawable.number_5, R.drawable.number_6,
				R.drawable.number_7, R.drawable.number_8, R.drawable.number_9 };

	public TopPagerAdapter(Context context, List<NewsInfo> list) {
		mContext = context;
		this.mBannerInfolist = list;

		init();
	}

	/**
	 * Runs once from the constructor, so mBgWidth keeps the width the display had when the adapter
	 * was created.
	 */
	private void init() {
		mInflater = LayoutInflater.from(mContext);

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mBgWidth = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * The object is the page view returned by instantiateItem, so removing it from the pager
	 * undoes the addView there.
	 */
	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of failing.
		return getBannerInfos() != null ? getBannerInfos().size() : 0;
	}

	@Override
	public Object instantiateItem(View view, int position) {
		final int currentIndex = position;
		// Inflated without a parent and added to the pager at the end of this method.
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.news_list_first_viewpager, null);



		ImageView top_news_img = (ImageView) convertView
				.findViewById(R.id.top_show_pic);
		TextView top_news_content = (TextView) convertView
				.findViewById(R.id.top_pic_text);

		ImageView bottom_fading_back = (ImageView) convertView
				.findViewById(R.id.bottom_fading_back);

		ImageView top_transparent_level = (ImageView) convertView
				.findViewById(R.id.top_transparent_level);

		topInteraction = (RelativeLayout) convertView
				.findViewById(R.id.top_interaction);

		ImageView top_live_icon = (ImageView) convertView
				.findViewById(R.id.top_live_icon);

		ImageView top_background = (ImageView) convertView
				.findViewById(R.id.top_background);

		ImageView top_interacting = (ImageView) convertView
				.findViewById(R.id.top_interacting);

		mNumberIcon0 = (ImageView) convertView.findViewById(R.id.number0);

		mNumberIcon1 = (ImageView) convertView.findViewById(R.id.number1);

		mNumberIcon2 = (ImageView) convertView.findViewById(R.id.number2);

		mNumberIcon3 = (ImageView) convertView.findViewById(R.id.number3);

		mNumberIcon4 = (ImageView) convertView.findViewById(R.id.number4);

		// Default "Pic" means pictures are loaded; any other stored value makes every page show
		// the default drawable.
		String noPicPic = SharedPreferencesUtil.readString("noPicPic", "Pic");
		if (mBannerInfolist != null && mBannerInfolist.size() > 0) {
			NewsInfo bannerInfo = mBannerInfolist.get(position);

			String bannerPic = bannerInfo.getBanner();

			if (!TextUtils.isEmpty(bannerPic) && "Pic".equals(noPicPic)) {
				// With a 1080 px wide screen the picture is resized to 1080 x 720.
				Picasso.with(mContext).load(bannerPic)
						.resize(mBgWidth, mBgWidth * 2 / 3)
						.placeholder(R.drawable.big_news_default_img)
						.error(R.drawable.big_news_default_img)
						.into(top_news_img);
			} else {
				Picasso.with(mContext).load(R.drawable.big_news_default_img)
						.resize(mBgWidth, mBgWidth * 2 / 3)
						.placeholder(R.drawable.big_news_default_img)
						.error(R.drawable.big_news_default_img)
						.into(top_news_img);
			}

			top_news_content.setText(bannerInfo.getTitle());
			
			if(FirstNewsFragment.TYPE_LIVING.equals(bannerInfo.getTypeId())){
				top_live_icon.setVisibility(View.VISIBLE);
			}else{
				top_live_icon.setVisibility(View.GONE);
			}

            String joinCount = bannerInfo.getJoinCount();
            String hdType = bannerInfo.getHdType();

            // Only items with an hdType show the interaction overlay; the others show the bottom
            // fade and hide the overlay.
            if (!TextUtils.isEmpty(hdType)) {
            	
            	int typeID = 0;
            	int num0 = 0 ,num1 = 0 ,num2 = 0 ,num3 = 0 ,num4 = 0;
            	
                // A non-numeric hdType makes parseInt throw NumberFormatException here.
                int interType = Integer.parseInt(hdType);
                
                // Codes not listed keep typeID 0 and so get the same badge and color as 310.
                if (interType == 270) {
                	typeID = 1;
                } else if (interType == 300) {
                	typeID = 3;
                } else if (interType == 310) {
                	typeID = 0;
                } else if (interType == 340) {
                	typeID = 2;
                } else if (interType == 350) {
                	typeID = 4;
                }

                // With an empty joinCount the visibility calls are skipped, so the overlay keeps
                // its layout default and all five digits stay 0.
                if (!TextUtils.isEmpty(joinCount)) {
                	bottom_fading_back.setVisibility(View.INVISIBLE);
    				top_transparent_level.setVisibility(View.VISIBLE);
    				topInteraction.setVisibility(View.VISIBLE);

                    int number = Integer.parseInt(joinCount);
                    // Caps the count so it fits five digits: 123456 becomes 99999.
                    if (number >= 100000) {
                        number = 99999;
                    }

                    // Digits are peeled from the least significant end: 4072 gives num4=2, num3=7,
                    // num2=0, num1=4, and the remaining quotient 0 becomes num0.
                    num4 = number % 10;

                    number = number / 10;
                    num3 = number % 10;
                    

                    number = number / 10;
                    num2 = number % 10;
                    

                    number = number / 10;
                    num1 = number % 10;
                    
                    number = number / 10;
                    num0 = number;
                }
                top_background.setBackgroundResource(backColorIcons[typeID]);
                top_interacting.setBackgroundResource(interactingIcons[typeID]);
                mNumberIcon0.setBackgroundResource(numIcons[num0]);
                mNumberIcon1.setBackgroundResource(numIcons[num1]);
                mNumberIcon2.setBackgroundResource(numIcons[num2]);
                mNumberIcon3.setBackgroundResource(numIcons[num3]);
                mNumberIcon4.setBackgroundResource(numIcons[num4]);
                // Only pages with an hdType get their position as a tag.
                convertView.setTag(position);
            }else{
            	bottom_fading_back.setVisibility(View.VISIBLE);
				top_transparent_level.setVisibility(View.INVISIBLE);
				topInteraction.setVisibility(View.INVISIBLE);
			}

		}
		
		// The listener captures the position, not the item, and reads the list when the tap
		// happens, so it sees whatever list setBannerInfos has installed by then.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewsInfo bannerInfo = mBannerInfolist.get(currentIndex);
				
				// Each branch compares the type id against FirstNewsFragment constants; a type id
				// matching none of them makes the tap do nothing.
				String typeId = bannerInfo.getTypeId();
                if (FirstNewsFragment.NEWS_TYPE_NEWS.equals(typeId)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, NewsContentActivity.class);
                    intent.putExtra("newsInfo", bannerInfo);
                    // The cast on the next line needs mContext to be an Activity in every branch
                    // that overrides the transition.
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_left_out);
                } else if (FirstNewsFragment.NEWS_TPYE_PIC.equals(typeId)) {
                	
                	// The picture viewer gets a fixed messageType of "230", and a URL that
                	// contains "http:" or "https:" anywhere is passed through unchanged.
                	Intent intent = new Intent();
					intent.setClass(mContext,
							PictureActivity.class);
					intent.putExtra("from", true);
					intent.putExtra("title", bannerInfo.getTitle());
					intent.putExtra("commentFlag",bannerInfo.getCommentFlag());
					intent.putExtra("comment", bannerInfo.getCommAmount());
					intent.putExtra("fileUuid",
							bannerInfo.getFileUuid());
					intent.putExtra("newsId", String.valueOf(bannerInfo.getNewsId()));
					intent.putExtra("messageType", String.valueOf(230));
					intent.putExtra("weixinUrl", bannerInfo.getWeixinUrl());
					intent.putExtra("fromtag", true);
					// relative picture paths are resolved against the picture server
					intent.putExtra("picturesurl", (bannerInfo.getUrl().indexOf("http:") != -1 || bannerInfo.getUrl().indexOf("https:") != -1) ? bannerInfo.getUrl() : "http://media.example/cloudnews" +bannerInfo.getUrl());
					mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_left_out);
                
                } else if (FirstNewsFragment.NEWS_TYPE_VIDEO.equals(typeId)) {
                	
                    // Before playback the item is marked as read in three places, in this order:
                    // the database (open, insert, close), the in-memory set in AppApplication, and
                    // the last read id in preferences.
                    ReadNewsInfoHelper helper = new ReadNewsInfoHelper(mContext);
			     	helper.open();
			     	helper.insertNewsInfo(bannerInfo);
			     	helper.close();
			     	AppApplication.getReadNewsHashSet().add(String.valueOf(bannerInfo.getNewsId()));
			     	 SharedPreferencesUtil.saveString("read_news_id", String.valueOf(bannerInfo.getNewsId()));
                    // The item is converted to a VideoNewsInfo to obtain the mp4 path and title
                    // that the player needs.
                    VideoNewsInfo vinfo = VideoNewsInfo.getVideoNewsInfo(bannerInfo);
    				PlayMedia.getInstance().playMediaVideo(mContext, false, vinfo.getMp4Path(),vinfo.getTitle());
                
                } else if (FirstNewsFragment.NEWS_TYPE_SUBJECT.equals(typeId)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, TopicListActivity.class);
                    intent.putExtra("topicid", bannerInfo.getTopicId());
                    intent.putExtra("from", true);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_left_out);
                } else if (FirstNewsFragment.NEWS_TYPE_WEBURL.equals(typeId)
                        || FirstNewsFragment.NEWS_TYPE_TOPIC_WEBURL
                                .equals(typeId)) {
                	
                    // Without an hdType this branch opens a plain link page with the share URL;
                    // with one, the numeric code picks the target screen.
                    String hdType = bannerInfo.getHdType();
                    if (TextUtils.isEmpty(hdType)) {
                        Intent intent = new Intent(mContext, LinkTextActivity.class);
                        intent.putExtra("isFrom", typeId);
                        intent.putExtra("title", bannerInfo.getTitle());
                        intent.putExtra("url", bannerInfo.getShareUrl());
                        intent.putExtra("newsId", String
                                .valueOf(bannerInfo.getNewsId()));
                        mContext.startActivity(intent);
                    } else {
                        String interactId = bannerInfo
                                .getInteractId();

                        // As at the badge mapping, a non-numeric hdType throws here; 270 opens a
                        // debate, 300 a vote, and 310, 340 and 350 open the link page.
                        int interType = Integer.parseInt(hdType);

                        Intent intent = null;

                        if (interType == 270) {
                            intent = new Intent(mContext, DebateDetailActivity.class);
                            intent.putExtra("debateId", interactId);
                        } else if (interType == 300) {
                            intent = new Intent(mContext, VoteDetailActivity.class);
                            intent.putExtra("voteId", interactId);
                        }else if (interType == 310) {
                        	// Here isFrom carries the int code and newsId is passed without
                        	// String.valueOf, unlike the plain-link branch, which passes the
                        	// typeId string and a String id.
                        	intent = new Intent(mContext, LinkTextActivity.class);
				            intent.putExtra("title", bannerInfo.getTitle());
				            intent.putExtra("isFrom", 310);
				            intent.putExtra("url", bannerInfo.getShareUrl());
				            intent.putExtra("newsId", bannerInfo.getNewsId());
                        }else if (interType == 340) {
				            intent = new Intent(mContext, LinkTextActivity.class);
				            intent.putExtra("title", bannerInfo.getTitle());
				            intent.putExtra("isFrom", 340);
				            intent.putExtra("url", bannerInfo.getShareUrl());
				            intent.putExtra("newsId", bannerInfo.getNewsId());
				        }else if (interType == 350) {
				            intent = new Intent(mContext, LinkTextActivity.class);
				            intent.putExtra("title", bannerInfo.getTitle());
				            intent.putExtra("isFrom", 350);
				            intent.putExtra("url", bannerInfo.getShareUrl());
				            intent.putExtra("newsId", bannerInfo.getNewsId());
				        }
                        // An unlisted code leaves intent null, so nothing opens, yet the
                        // transition override after this block still runs.
                        if (intent != null) {
                            mContext.startActivity(intent);
                        }
                    }
                    ((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }else if (FirstNewsFragment.TYPE_SPACE_TIME.equals(typeId)) {
				     // Space-time items open the weixinUrl with isFrom 231, and no transition
				     // override follows.
				     Intent intent = new Intent();
				     intent.setClass(mContext, LinkTextActivity.class);
				     intent.putExtra("url", bannerInfo.getWeixinUrl());
				     intent.putExtra("title", bannerInfo.getTitle());
				     intent.putExtra("newsId", String.valueOf(bannerInfo.getNewsId()));
				     intent.putExtra("isFrom", 231);
				     mContext.startActivity(intent);
				} else if (FirstNewsFragment.TYPE_LIVING.equals(typeId)) {
				     // Live items open the share URL with isFrom 1004.
				     Intent intent = new Intent();
				     intent.setClass(mContext, LinkTextActivity.class);
				     intent.putExtra("url",bannerInfo.getShareUrl());
				     intent.putExtra("title", bannerInfo.getTitle());
				     intent.putExtra("newsId", String.valueOf(bannerInfo.getNewsId()));
				     intent.putExtra("isFrom", 1004);
				     mContext.startActivity(intent);
				}
			}
		});

		((ViewPager) view).addView(convertView, 0);

		return convertView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own root view.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so restoreState has nothing to read back.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	public List<NewsInfo> getBannerInfos() {
		return mBannerInfolist;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and recreate every page on
		// notifyDataSetChanged, so a list set through setBannerInfos is fully redrawn.
		return POSITION_NONE;
	}
	
	/**
	 * Only swaps the reference; pages change only after notifyDataSetChanged is called.
	 */
	public void setBannerInfos(List<NewsInfo> mBannerInfolist) {
		this.mBannerInfolist = mBannerInfolist;
	}
}
