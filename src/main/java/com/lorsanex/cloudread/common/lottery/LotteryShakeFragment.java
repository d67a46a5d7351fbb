/*
 * Lists the shake-game lottery entries stored in the local database and opens a dialog for the
 * entry the user picks. LotteryShakeTask reads every entry through LotterynfoHelper on a
 * background thread and passes them to fillData. fillData refills mListShake, the adapter's own
 * list, and switches between the list and the no-content text. The entries are loaded when the
 * view is created, and again whenever the dialog closes and asks for a refresh.
 */
package com.lorsanex.cloudread.common.lottery;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.db.LotterynfoHelper;
import com.lorsanex.cloudread.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 抽奖本地摇一摇页面
 */
public class LotteryShakeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private FragmentActivity mContext;

	private TextView mTvNoContent;
	private ArrayList<Lottery> mListShake;
	private LotteryAdapter mShakeAdapter;
	private ListView mLvShake;
	private LotteryShakeTask mLotteryShakeTask;


	public static LotteryShakeFragment newInstance() {
		LotteryShakeFragment fragment = new LotteryShakeFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

    private View mView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_shake_view, null);
		mLvShake = (ListView)mView.findViewById(R.id.list_lottery_shake);
		mTvNoContent = (TextView)mView.findViewById(R.id.tv_no_content);

		// The adapter shares this list, so the changes fillData makes appear once
		// notifyDataSetChanged is called.
		mListShake = new ArrayList<Lottery>();
		mShakeAdapter = new LotteryAdapter(mContext, mListShake, LotteryAdapter.LOCAL_SHAKE);
		mLvShake.setAdapter(mShakeAdapter);
		mLvShake.setOnItemClickListener(this);
		
		// Loading happens in onCreateView, not onResume, so returning to the fragment does not
		// reload it; later reloads come only from the dialog's close callback.
		setData();
		
		return mView;
	}

    private void refresh(){
        setData();
    }

	private void setData() {
		// A cancelled read never reaches onPostExecute, so an older database snapshot cannot
		// overwrite a newer one.
		if(mLotteryShakeTask != null && mLotteryShakeTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLotteryShakeTask.cancel(true);
		}
		mLotteryShakeTask = new LotteryShakeTask();
		mLotteryShakeTask.execute();
	}

	public void fillData(Lotteries items) {
		if(mListShake != null) {
			mListShake.clear();
		}
		if(items != null && items.getLotteries() != null) {
			mListShake.addAll(items.getLotteries());
		}
		if(mListShake != null && mListShake.size() > 0){
			mTvNoContent.setVisibility(View.GONE);
			mLvShake.setVisibility(View.VISIBLE);
			mShakeAdapter.setList(mListShake);
			mShakeAdapter.notifyDataSetChanged();
		}else {
			mLvShake.setVisibility(View.GONE);
			mTvNoContent.setVisibility(View.VISIBLE);
		}
	}

    private LotteryDialog mLotteryDialog;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog and its close listener are built once and reused for every click; only the
        // lottery passed to showLotteryDialog changes.
        if(mLotteryDialog == null) {
            mLotteryDialog = new LotteryDialog(mContext);
            mLotteryDialog.setOnLotteryCloseListener(new LotteryDialog.OnLotteryCloseListener() {
                @Override
                public void onClose(boolean needRefresh) {
                    if(needRefresh) {//刷新列表
                        refresh();
                    }
                }
            });
        }
        Lottery lottery = mListShake.get(position);
        mLotteryDialog.showLotteryDialog(lottery, true);
    }


	class LotteryShakeTask extends AsyncTask<String, Integer, Lotteries> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Lotteries doInBackground(String... params) {
			LotterynfoHelper helper = new LotterynfoHelper(mContext);
			// The helper is opened before the query and closed after it, and each run wraps the
			// rows in a new Lotteries, so fillData always gets a non-null object from this task.
			helper.open();
			Lotteries lotteries = new Lotteries();
			lotteries.setLotteries(helper.getLotteryInfos());
			helper.close();
			return lotteries;	
		}

		@Override
		protected void onPostExecute(Lotteries result) {
			fillData(result);
		}
	}

}
