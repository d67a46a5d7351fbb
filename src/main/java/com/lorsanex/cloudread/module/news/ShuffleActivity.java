/*
 * Edits the news channel list, both the order of the channels and which ones are subscribed.
 * onCreate puts a ShuffleDesk inside the scroll view and hands it one MovableButton per channel,
 * with subscribed and unsubscribed channels read from the database into separate lists. Desk
 * initialization waits for its first layout pass. Both the done button and the back key write the
 * desk's button order back to the database, set RESULT_OK and finish. The custom button opens
 * ShuffleCustomActivity.
 */
package com.lorsanex.cloudread.module.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.db.NewsSectionHelper;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.view.MovableButton;
import com.lorsanex.cloudread.module.news.view.ShuffleDesk;

import java.util.ArrayList;

/**
 * 频道编辑
 */
public class ShuffleActivity extends BaseActivity {
	private ShuffleDesk desk;
	public ScrollView scroller;
	public Button customButtom;
	private TextView mTitle;
	public RelativeLayout doneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuffle);
		scroller = (ScrollView) findViewById(R.id.scroller);
		customButtom = (Button) findViewById(R.id.right_button);
		customButtom.setVisibility(View.VISIBLE);
		customButtom.setText("自定义");
		customButtom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 startActivity(new Intent(ShuffleActivity.this, ShuffleCustomActivity.class));
			}
		});
		doneButton = (RelativeLayout) findViewById(R.id.left_top_button);

		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.custom_column);

		desk = new ShuffleDesk(this, scroller);
		scroller.addView(desk);
		getButtons();
		// The listener removes itself on its first call, so InitDatas and initView run once, after
		// the desk has been laid out.
		desk.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				desk.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// 几个初始化的事先要做好。
				// 如：Adapter 和布局加载完成。。
				desk.InitDatas();
				desk.initView();
			}

		});
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitAndFinish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back commits and finishes, and every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			commitAndFinish();
		}
		return false;
	}

	/**
	 * 提交修改
	 */
	private void commitAndFinish() {
		// The database is written before the result is set and the activity finishes, so a caller
		// that reloads channels on RESULT_OK reads the updated rows.
		commitChange(desk.getButtons());
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 读取已选和未选频道，生成按钮交给 desk
	 */
	public void getButtons() {
		// The helper is opened for both reads and closed before any buttons are built.
		NewsSectionHelper newsSectionHelper = new NewsSectionHelper(this);
		newsSectionHelper.open();
		// 获取频道列表
		ArrayList<Section> subscribedSections = newsSectionHelper.getSectionsListInfo(1);
		ArrayList<Section> unsubscribedSections = newsSectionHelper.getSectionsListInfo(0);
		newsSectionHelper.close();
		ArrayList<MovableButton> selectedButtons = new ArrayList<MovableButton>();
		MovableButton btn;
		// Buttons are built in the order the helper returns the sections, one per section.
		for (int i = 0; i < subscribedSections.size(); i++) {
			Section section = subscribedSections.get(i);
			btn = new MovableButton(this);
			btn.setSection(section);
			selectedButtons.add(btn);
		}
		ArrayList<MovableButton> unselectedButtons = new ArrayList<MovableButton>();
		for (int i = 0; i < unsubscribedSections.size(); i++) {
			Section section = unsubscribedSections.get(i);
			btn = new MovableButton(this);
			btn.setSection(section);
			unselectedButtons.add(btn);
		}
		desk.setSelectedButtons(selectedButtons);
		desk.setUnselectedButtons(unselectedButtons);


	}

	/**
	 * 更新频道顺序和选择状态
	 * 
	 * @param lockButtons
	 *            用户操作后的频道顺序
	 */
	public void commitChange(ArrayList<MovableButton> lockButtons) {
		ArrayList<Section> sections = new ArrayList<Section>();
		// Only the setNewSection call depends on the subscription check; every section is added,
		// in the desk's order.
		for (MovableButton btn : lockButtons) {
			if (btn.getSection().isSubscribed())
				btn.getSection().setNewSection(false);
			sections.add(btn.getSection());
		}
		// With no buttons at all, the database is not touched.
		if (sections.size() > 0) {
			NewsSectionHelper newsSectionHelper = new NewsSectionHelper(ShuffleActivity.this);
			newsSectionHelper.open();
			newsSectionHelper.updateAllSections(sections, true);
			newsSectionHelper.close();
		}
	}

}
