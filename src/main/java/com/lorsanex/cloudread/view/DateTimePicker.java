/*
 * Dialog builder that lets the user pick a date and a 24-hour time and writes the choice back into
 * a TextView. The constructor inflates the picker layout and sets the date picker to today.
 * showDateTimePicker then loads the TextView's current value if it has one, installs the buttons
 * and shows the dialog. The confirm button builds year-month-day hour:minute from the pickers and
 * sets it as the TextView's text.
 */
package com.lorsanex.cloudread.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.TimeUtils;

public class DateTimePicker extends AlertDialog.Builder {
	private Context mContext;
	private View mView;
	private DatePicker mDpDate;
	private TimePicker mTpTime;
	private TextView mTvTime;

	public DateTimePicker(Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.date_time_view, null);
		setMessage(R.string.text_vote_time);
		setView(mView);
		initView();

	}

	private void initView() {
		mDpDate = (DatePicker) mView.findViewById(R.id.dp_date);
		// 用于禁掉datepicker的键盘
		mDpDate.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mTpTime = (TimePicker) mView.findViewById(R.id.tp_time);
		// Blocks descendant focus on the time picker too, so its fields are not edited by typing.
		mTpTime.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mTpTime.setIs24HourView(true);

		int[] dateArray = TimeUtils.getDateArray(TimeUtils.getCurrentDate("yyyy-MM-dd"));
		// DatePicker months are 0-based, so a parsed month 3 is passed as 2. The null listener
		// means date changes trigger no callback.
		mDpDate.init(dateArray[0], dateArray[1] - 1, dateArray[2], null);
	}

	public void showDateTimePicker(TextView tv) {
		mTvTime = tv;
		if(!TextUtils.isEmpty(mTvTime.getText())){
			// Expects the text in the "yyyy-MM-dd HH:mm" form that the confirm button writes; it
			// is parsed once for the date and once for the time.
			int[] dateArray = TimeUtils.getDateArray(TimeUtils.getDate(mTvTime.getText().toString()));
			mDpDate.init(dateArray[0], dateArray[1] - 1, dateArray[2], null);
			
			int[] timeArray = TimeUtils.getTimeArray(TimeUtils.getTime(mTvTime.getText().toString(), "yyyy-MM-dd HH:mm", "HH:mm"));
			mTpTime.setCurrentHour(timeArray[0]);
			mTpTime.setCurrentMinute(timeArray[1]);
		}
		// Each call sets the buttons again and replaces the previous listeners, and show() builds
		// a new dialog from this builder.
		this.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whitch) {

				StringBuilder sBuilder = new StringBuilder();

				String year = StringUtil.number2String(mDpDate.getYear());
				// Adding 1 undoes the 0-based month.
				String month = StringUtil.number2String(mDpDate.getMonth() + 1);
				String day = StringUtil.number2String(mDpDate.getDayOfMonth());
				String hour = StringUtil.number2String(mTpTime.getCurrentHour());
				String minute = StringUtil.number2String(mTpTime.getCurrentMinute());
				sBuilder.append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(minute);

				if (!TextUtils.isEmpty(sBuilder)) {
					mTvTime.setText(sBuilder);
				}

				dialog.dismiss();
			}
		});
		this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whitch) {
				dialog.dismiss();
			}
		});
		show();
	}

}
