/*
 * Shows a bottom-anchored dialog with two wheels, one for a parent code and one for a child code
 * of that parent. setSelectedView stores the code lists and name maps, turns the parent wheel to
 * the given code, then fills the child wheel from that parent's children. Turning the parent wheel
 * refills the child wheel from its first entry. mParentIndex and mChildIndex follow the wheels and
 * are what OK reports. Until setSelectedView runs, getChildList yields an empty list, so OK
 * reports nothing.
 */
package com.lorsanex.cloudread.view.selectWheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.view.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Two-wheel picker: a parent (province) wheel and a child (city) wheel that shows the children of
 * the parent in the middle. OK reports the two positions to the listener.
 */
public class WheelSelectDialog extends Dialog {

	public interface OnWheelSelectedListerner {
		void onWheelSelected(int parentIndex, int childIndex);
	}

	private TextView mTvTitle;
	private WheelView mWvParent;
	private WheelView mWvChild;
	private OnWheelSelectedListerner mListener;

	private List<String> mParentCodes;
	private Map<String, String> mParentMap;
	private Map<String, List<String>> mChildCodes;
	private Map<String, String> mChildMap;
	private int mParentIndex = 0;
	private int mChildIndex = 0;

	public WheelSelectDialog(Context context) {
		super(context, R.style.dialog_no_title);
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_wheel_select);
		// Pins the window to the screen's bottom edge at full width, sized to its content.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);

		mTvTitle = (TextView) findViewById(R.id.tv_wheel_select_title);
		mWvParent = (WheelView) findViewById(R.id.wheel_select_parent);
		mWvChild = (WheelView) findViewById(R.id.wheel_select_child);
		mWvParent.setVisibleItems(5);
		mWvChild.setVisibleItems(5);
		mWvParent.addChangingListener(new WheelView.OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Set before fillChildren because getChildList reads mParentIndex to pick the
				// child list.
				mParentIndex = newValue;
				// another parent: its children, from the first one
				fillChildren(0);
			}
		});
		mWvChild.addChangingListener(new WheelView.OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// fillChildren resets this to its own index whenever the child list is replaced.
				mChildIndex = newValue;
			}
		});

		Button btOk = (Button) findViewById(R.id.bt_wheel_select_ok);
		Button btCancel = (Button) findViewById(R.id.bt_wheel_select_cancel);
		btOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// nothing is reported while the parent has no children to pick
				if (mListener != null && getChildList().size() > 0) {
					mListener.onWheelSelected(mParentIndex, mChildIndex);
				}
			}
		});
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void showView(String title) {
		mTvTitle.setText(title);
		show();
	}

	public void setWheelSelectedListerner(OnWheelSelectedListerner listener) {
		mListener = listener;
	}

	/**
	 * Fills the wheels and turns them to parentCode and childCode (the first entries when a code
	 * is not in the lists).
	 */
	public void setSelectedView(List<String> parentCodes, Map<String, String> parentMap,
			Map<String, List<String>> childCodes, Map<String, String> childMap,
			String parentCode, String childCode) {
		// Only the parent list gets an empty default, so indexOf and size work; the maps may stay
		// null because getChildList and CodeWheelAdapter check them.
		mParentCodes = parentCodes != null ? parentCodes : new ArrayList<String>();
		mParentMap = parentMap;
		mChildCodes = childCodes;
		mChildMap = childMap;

		// With codes ["11", "12"], parentCode "12" gives 1; "99" gives -1, which becomes 0.
		int parentIndex = mParentCodes.indexOf(parentCode);
		mParentIndex = parentIndex < 0 ? 0 : parentIndex;
		mWvParent.setAdapter(new CodeWheelAdapter(mParentCodes, mParentMap));
		mWvParent.setCurrentItem(mParentIndex);

		// Must follow the update of mParentIndex, since the child list depends on it; a childCode
		// missing from that parent's children falls back to 0.
		int childIndex = getChildList().indexOf(childCode);
		fillChildren(childIndex < 0 ? 0 : childIndex);
	}

	/**
	 * Never returns null. It returns an empty list when the maps are unset, the index is past the
	 * end of the parent list, or the parent code has no entry; the OK check and the child adapter
	 * rely on this.
	 */
	private List<String> getChildList() {
		List<String> children = null;
		if (mChildCodes != null && mParentCodes != null && mParentIndex < mParentCodes.size()) {
			children = mChildCodes.get(mParentCodes.get(mParentIndex));
		}
		return children != null ? children : new ArrayList<String>();
	}

	private void fillChildren(int childIndex) {
		// Set directly, so OK reports childIndex even if the child wheel is never turned.
		mChildIndex = childIndex;
		mWvChild.setAdapter(new CodeWheelAdapter(getChildList(), mChildMap));
		mWvChild.setCurrentItem(childIndex);
	}

	/** Shows the names of a list of codes (the code itself when it has no name). */
	private static class CodeWheelAdapter implements WheelView.WheelAdapter {

		/**
		 * The list is shown as given; getItem shows the code itself where the map has no name.
		 */
		private final List<String> mCodes;
		private final Map<String, String> mNames;

		CodeWheelAdapter(List<String> codes, Map<String, String> names) {
			mCodes = codes;
			mNames = names;
		}

		@Override
		public int getItemsCount() {
			return mCodes.size();
		}

		@Override
		public String getItem(int index) {
			String code = mCodes.get(index);
			String name = mNames != null ? mNames.get(code) : null;
			return name != null ? name : code;
		}

		@Override
		public int getMaximumLength() {
			// Length in characters of the longest label getItem would show, name or code; 0 for an
			// empty list.
			int max = 0;
			for (int i = 0; i < mCodes.size(); i++) {
				max = Math.max(max, getItem(i).length());
			}
			return max;
		}
	}
}
