/*
 * Lets the user manage a list of custom news sections shown as movable buttons on a
 * ShuffleDeskSimple desk. getButtons loads the saved sections from NewsCustomSectionHelper into
 * buttons before the desk is laid out, and after its first layout the desk builds its data and
 * views. The add field creates a button for a new, unique name. An edit mode, toggled by the
 * top-right button, lets the desk handle deleting and turns adding off. Leaving through the done
 * button or back writes every button's section to the database and returns RESULT_OK.
 */
package com.lorsanex.cloudread.module.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.db.NewsCustomSectionHelper;
import com.lorsanex.cloudread.model.Section;
import com.lorsanex.cloudread.module.news.view.MovableButton;
import com.lorsanex.cloudread.module.news.view.ShuffleDeskSimple;

import java.util.ArrayList;

public class ShuffleCustomActivity extends BaseActivity {
	public RelativeLayout doneButton;
	private EditText keyword;
	public ShuffleDeskSimple deskSimple;
	private Button editButton;
	private Button addButton;
	/**
	 * True while the desk is in edit mode. Only toggleEdit flips it, and onBackPressed reads it.
	 */
	boolean editing = false;
	private TextView mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuffle_custom);
		keyword = (EditText) this.findViewById(R.id.text_keyword);
		doneButton=(RelativeLayout)this.findViewById(R.id.left_top_button);
		addButton=(Button)this.findViewById(R.id.addButton);
		editButton=(Button)this.findViewById(R.id.right_button);	
		editButton.setVisibility(View.VISIBLE);
		editButton.setText("编辑");
		mTitle = (TextView) this.findViewById(R.id.top_title);
		mTitle.setText(R.string.custom_column);
		RelativeLayout scrollView=(RelativeLayout)this.findViewById(R.id.scroller);
		deskSimple=new ShuffleDeskSimple(this);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollView.addView(deskSimple, layoutParams);
		// The buttons reach the desk here, before the layout listener below runs InitDatas and
		// initView on them.
		getButtons();
		deskSimple.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes the setup run once, on the first layout pass,
				// and not on every later layout.
				deskSimple.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    deskSimple.InitDatas();
			    deskSimple.initView();
			}
		});
		deskSimple.setOnDeleteButtonClickListener(new ShuffleDeskSimple.OnDeleteButtonClickListener() {
			@Override
			public void onClick(MovableButton btn) {
				deleteOneButton(btn);
			}
		});
		
		doneButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				commitAndFinish();
			}		
		});
		addButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				addOneButton();
				// The field is cleared even when addOneButton ignored the text as empty or as a
				// duplicate.
				keyword.setText("");
			}
		});
		editButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toggleEdit();
			}
		});	
	}

	
	@Override
	public void onBackPressed() {
		// Back while editing only leaves edit mode; a second back then saves and closes.
		if(editing){
			toggleEdit();
		}else{
			commitAndFinish();
			super.onBackPressed();
		}
	}


	/**
	 * Disabling the keyword field and the add button keeps new sections from being added while the
	 * desk is in edit mode.
	 */
	private void toggleEdit() {
		if(editing){
			deskSimple.endEdit();
			editButton.setText("编辑");
			keyword.setEnabled(true);
			addButton.setEnabled(true);
			editing=false;
		}else{
			deskSimple.startEdit();
			editButton.setText("完成");
			keyword.setEnabled(false);
			addButton.setEnabled(false);
			editing=true;
		}
	}


	private void deleteOneButton(MovableButton movableButton) {
		deskSimple.delButton(movableButton);
	}

	private void addOneButton(){
		String text=keyword.getText().toString().trim();
		if(!TextUtils.isEmpty(text)){
			ArrayList<MovableButton> list=deskSimple.getButtons();
			for(int i=0;i<list.size();i++){
				MovableButton view=list.get(i);
				Section section=view.getSection();
				// The comparison is exact and case-sensitive against the trimmed input. Typing "
				// Sports " when a "Sports" button exists adds nothing, while "sports" would be
				// added.
				if(section.getName().equals(text)){
					return;
				}
			}
			// A new section gets only a name; its other fields keep whatever defaults Section
			// sets.
			Section section=new Section();
			section.setName(text);
			MovableButton button=new MovableButton(ShuffleCustomActivity.this);
			button.setSection(section);
			deskSimple.addButton(button);
		}
	}
	private void commitAndFinish(){
		// Saves the desk's current button list, so additions, deletions and reordering done on the
		// desk are what gets stored.
		commitChange(deskSimple.getButtons());
		setResult(RESULT_OK);
		ShuffleCustomActivity.this.finish();
	}
	public void getButtons(){
		NewsCustomSectionHelper customSectionHelper = new NewsCustomSectionHelper(this);
		customSectionHelper.open();
		ArrayList<Section> selectedSections = customSectionHelper.getSectionsListInfo();
		customSectionHelper.close();
		// One button per stored section, kept in the order the helper returns them.
		ArrayList<MovableButton> selectedButtons = new ArrayList<MovableButton>();
		for (int i = 0; i < selectedSections.size(); i++) {
			Section section = selectedSections.get(i);
			MovableButton button=new MovableButton(this);
			button.setSection(section);
			selectedButtons.add(button);
		}
		deskSimple.setButtons(selectedButtons);
	}
	/**
	 * 提交更改并保存到数据库
	 */
	public void commitChange(ArrayList<MovableButton> buttonList){
		ArrayList<Section> sections=new ArrayList<Section>();
		for(MovableButton movableButton:buttonList){
			// Subscribed sections lose their new flag when saved; unsubscribed ones are stored
			// with the flag unchanged.
			if(movableButton.getSection().isSubscribed()){
				movableButton.getSection().setNewSection(false);
			}
			sections.add(movableButton.getSection());
		}
		NewsCustomSectionHelper customSectionHelper=new NewsCustomSectionHelper(this);
		customSectionHelper.open();
		// The whole current list goes to the helper in one call, with the flag argument true.
		customSectionHelper.insertAllSections(sections,true);
		customSectionHelper.close();
	}
}
