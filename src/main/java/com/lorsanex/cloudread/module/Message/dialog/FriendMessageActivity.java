/*
 * Hosts two swipeable message pages, an @-me page at index 0 and a friend-message page at index 1,
 * with tab labels and a sliding indicator line below them. Tapping a tab moves the ViewPager, and
 * onPageSelected recolours the tabs, animates the line and records currentIndex. currentIndex
 * decides which page onReload asks to refresh through ICall and where resize places the line.
 * resize runs when the window gains focus and sets the line width and the position_one and offset
 * values the animation reuses.
 */
package com.lorsanex.cloudread.module.Message.dialog;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.interfaces.ICall;
import com.lorsanex.cloudread.module.weibo.dialog.FriendAtMeFragment;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;

public final class FriendMessageActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, RequestListener, ViewPager.OnPageChangeListener {
	public static final int REQUEST_FRIEND_MESSAGE = 0;
	public static final int REQUEST_OPER_MESSAGE = 1;
	public static final int REQUEST_AT_ME = 2;

	public static final int WAIT = 0;
	public final static int REFRESH = 1;	
	public final static int LOAD_MORE = 2;
	
	public static final String PAGE_SIZE = "10";	
	public static final String DOUBLE_PAGE_SIZE = "20";
	
	public static final String MESSAGE_TYPE_FRIEND = "80";
	
	public static final String OPERMOD_CONFIRM = "1";
	public static final String OPERMOD_REFUSE = "2";
	
    private Boolean isLoading = false;

    private int m_pageNum = 1;
    private int m_mode = 0;
    /**
     * Index of the page shown; onPageSelected reads it before overwriting it, to pick the
     * animation direction.
     */
    private int currentIndex = 0;
    /**
     * Half the screen width in pixels and the fixed indicator margin, both set in resize; they
     * stay 0 until the window first gains focus.
     */
    private int position_one;
	private int offset;
    
    private RelativeLayout m_btnBack;
    private ImageButton m_btnRefresh;
    
    
    private ViewPager m_viewPager;
    private TextView m_txtMessageTab;
    private TextView m_txtTopicTab;
    private ImageView m_line;
    

    
    private ArrayList<Fragment> m_pageList;
    private MessagePageAdapter m_pageAdapter;
    
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudread_activity_friend_message);
		
		// initView must run before initListener, which attaches listeners to the views initView
		// looks up.
		initView();
		initListener();
		initData();
	}
	
    /**
     * Calls resize on every focus gain, so the indicator is sized again from the current screen
     * width and currentIndex.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if (hasFocus){
    		resize();
    	}
    }

	protected void initView() {
	    m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
        m_btnRefresh = (ImageButton)findViewById(R.id.right_top_button);
        
        m_viewPager = (ViewPager)findViewById(R.id.viewpager_message);
        m_txtMessageTab = (TextView) findViewById(R.id.txt_message);
    	m_txtTopicTab= (TextView) findViewById(R.id.txt_atme);
    	m_txtTopicTab.setText("@我");
    	m_line = (ImageView)findViewById(R.id.pic_index);
        m_pageList = new ArrayList<Fragment>();
        // This order fixes the indices used elsewhere: 0 is the @-me page and 1 the friend-message
        // page; both must implement ICall for onReload.
        m_pageList.add(FriendAtMeFragment.getInstance());
        m_pageList.add(FriendMessageFragment.getInstance());
        m_pageAdapter = new MessagePageAdapter(getSupportFragmentManager(), m_pageList);
        m_viewPager.setAdapter(m_pageAdapter);
        m_viewPager.setCurrentItem(0);
        
        TextView title = (TextView)findViewById(R.id.top_title);
        title.setText("我的消息");
        // Highlights the @-me tab to match the page set just above.
        changeSelection(0);

	}
	
	
    protected void initData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null)
        {
            String uid = uri.getQueryParameter("uid");
            if (uid != null)
            {
                uid.isEmpty();
            }
        }
    }
    
	// sizes the tab indicator to half the screen minus a margin on each side
	private void resize() {
		int screenW = DisplayUtil.getScreenWidth(this); 
		offset = 48 ;
		position_one = screenW/2;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)m_line.getLayoutParams();
		// For a 1080-pixel screen: position_one = 540, width = 540 - 96 = 444, and the left margin
		// is 48 on page 0 or 588 on page 1.
		params.width = position_one - 2 * offset;
		params.setMargins(currentIndex == 0 ? offset : position_one + offset, 0, 0, 0);
		m_line.setLayoutParams(params);
		// Clears any offset left by an earlier animation, so the margin alone sets the position.
		m_line.setTranslationX(0);
    }
    
    protected void initListener() {
    	m_btnBack.setOnClickListener(this);
    	m_btnRefresh.setOnClickListener(this);
        m_txtMessageTab.setOnClickListener(this);
        m_txtTopicTab.setOnClickListener(this);
        m_viewPager.setOnPageChangeListener(this);

    }

	@Override
	public void onClick(View v) {
		// Back returns RESULT_OK and slides out; the refresh button and the empty-content view
		// both reload the current page; each tab moves the pager to its page.
		switch (v.getId()) {
		case R.id.left_top_button:
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, R.anim.slide_right_out);
			break;
		case R.id.right_top_button:
		case R.id.no_content_view:
			onReload();
			break;
		case R.id.txt_atme:
        	m_viewPager.setCurrentItem(0);
        	break;
        case R.id.txt_message:
        	m_viewPager.setCurrentItem(1);
        	break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling from the top reloads the current page; pulling from the bottom goes to
		// onLoadMore.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			onReload();
		} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			onLoadMore();
		}
	}

	/**
	 * Casts the page shown to ICall and calls apply with code 0 and no argument; a page that does
	 * not implement ICall throws ClassCastException.
	 */
	protected void onReload() {
        ((ICall)m_pageList.get(currentIndex)).apply(0, null);
	}

	protected void onLoadMore() {
	}

	@Override
	public void onStartRequest(RequestJob job) {
	}

	@Override
	public void onSuccess(RequestJob job) {
		
	}

	@Override
	public void onFail(RequestJob job) {
	}
	
	@Override
	public void showToast(String hint){
		ToastUtil.showToast(hint, Toast.LENGTH_LONG);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		 ObjectAnimator animation = null;
	        // Slides the line between left edges of 48 and position_one + 48 over 300 ms; on a
	        // 1080-pixel screen it moves from 48 to 588 when going to page 1.
	        switch (index) {
	        
	        case 0: {
	            if (currentIndex == 1) {
	            	  animation = ObjectAnimator.ofFloat(m_line, "x", new float[] {position_one + 48, 48.0F});
	            }
	            break;
	        }
	        case 1: {
	            if (currentIndex == 0) {
	            	 animation = ObjectAnimator.ofFloat(m_line, "x", new float[] {48.0F, position_one + 48});
	            }
	            break;
	        }

	        default:
	            break; 
	        }
	        // currentIndex is updated only after the switch has compared it with the old index.
	        changeSelection(index);
	        currentIndex = index;
	        animation.setDuration(300);
	        animation.start();
	}

	
    /**
     * Gives the selected tab the highlight colour and the other tab the normal colour; indices
     * other than 0 and 1 change nothing.
     */
    protected void changeSelection(int aimIndex) {
        switch (aimIndex) {
            case 0: {
            	m_txtTopicTab.setTextColor(Color.parseColor("#4781d7"));
            	m_txtMessageTab.setTextColor(getResources().getColor(R.color.debater_normal));
                break;
            }
            case 1: {
            	m_txtTopicTab.setTextColor(getResources().getColor(R.color.debater_normal));
            	m_txtMessageTab.setTextColor(Color.parseColor("#4781d7"));
                break;
            }
          
            default:
                break;
        }

    } 
    
    /**
     * Serves fragments straight from the activity's page list, whose size gives the page count.
     */
    class MessagePageAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> m_pageList;

        public MessagePageAdapter(FragmentManager fm, ArrayList<Fragment> pageList) {
            super(fm);
            m_pageList = pageList;
        }

        @Override
        public Fragment getItem(int index) {
            return m_pageList.get(index);
        }

        @Override
        public int getCount() {
            return (m_pageList != null) ? m_pageList.size() : 0;
        }
    }
}
