/*
 * Lists the footprints for the user name stored in preferences, 20 at a time, and fetches the next
 * page whenever the list is scrolled to its last row and no fetch is under way. Each page comes
 * from AbsFootprintListTask, whose callback appends records to mRecords, the list given to the
 * adapter, and moves the page number on. Rows call onItemDelete to remove a footprint through
 * AbsFootprintDelTask after a confirm dialog, and onLocationClicked to show a record on
 * FootprintMapActivity. Both row handlers read the row's position from the clicked view's tag.
 */
package com.lorsanex.cloudread.module.footprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的足迹列表页
 */
public class FootprintActivity extends Activity implements AbsListView.OnScrollListener {

    private PullToRefreshListView mFootprintListView;
    private FootprintAdapter mFootprintAdapter;
    /**
     * The list handed to the adapter; this class adds to it and removes from it, then calls
     * notifyDataSetChanged.
     */
    private List<FootprintRecord> mRecords = new ArrayList<FootprintRecord>();
    private int mCurPageNO = 1;//查询足迹页码
    private boolean mTaskIsRunning = false;//标记异步任务是否正在加载数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint);
        mFootprintListView = (PullToRefreshListView) findViewById(R.id.footprint_listview);
        mFootprintListView.setOnScrollListener(FootprintActivity.this);
        mFootprintAdapter = new FootprintAdapter(FootprintActivity.this, mRecords);
        mFootprintListView.setAdapter(mFootprintAdapter);
        getFootprintData();
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no rows the scroll check is skipped, so the first page comes from onCreate rather
        // than from scrolling.
        if (totalItemCount == 0) {//当前无数据
            return;
        }
        // Fires when the last row is in view, for example first visible 10 plus 10 visible equals
        // 20 rows; the running flag keeps repeated scroll events from starting a second fetch for
        // the same page.
        if (!mTaskIsRunning && firstVisibleItem + visibleItemCount == totalItemCount) {
            getFootprintData();
        }
    }


    private void getFootprintData() {
        // Set before the task starts and cleared in both callbacks, so a failure also lets
        // scrolling fetch again.
        mTaskIsRunning = true;
        String userName = SharedPreferencesUtil.readString("userName", "");
        new AbsFootprintListTask(userName, mCurPageNO, 20, new RequestCallback<List<FootprintRecord>>() {

            @Override
            public void onTaskSucceed(int what, List<FootprintRecord> records) {
                mTaskIsRunning = false;
                mFootprintAdapter.setLoadFinish(true);
                if (records == null || records.isEmpty()) {
                    ToastUtil.showToast("没有更多数据", Toast.LENGTH_LONG);
                    // Only a lone placeholder is drawn again, now with its no-data image.
                    if (mRecords.isEmpty()) {
                        mFootprintAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                // The page number moves on only after a non-empty page, so an empty or failed
                // reply leaves the same page to be asked for next time.
                mCurPageNO++;
                mRecords.addAll(records);
                mFootprintAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskErr(Exception ex) {
                mTaskIsRunning = false;
                mFootprintAdapter.setLoadFinish(true);
                if (mRecords.isEmpty()) {
                    mFootprintAdapter.notifyDataSetChanged();
                }
                String msg = ex.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    msg = "网络异常";
                }
                ToastUtil.showToast(msg, Toast.LENGTH_LONG);
            }
        }).execute();
    }

    public void onItemDelete(View v) {
        final int position = (Integer) v.getTag();
        // The record is taken now, before the dialog opens, and later removed by object rather
        // than by index.
        final FootprintRecord record = mRecords.get(position);
        new AlertDialog.Builder(FootprintActivity.this)
                .setMessage("确认删除此条足迹？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AbsFootprintDelTask(record.getmID(), new RequestCallback<SignResponse>() {
                            @Override
                            public void onTaskSucceed(int what, SignResponse response) {
                                // Only code 200 removes the row locally; any other code shows the
                                // server's message and keeps the record.
                                if (response.getmCode() == 200) {
                                    ToastUtil.showToast("删除成功", Toast.LENGTH_LONG);
                                    mRecords.remove(record);
                                    mFootprintAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToast(response.getmMessage(), Toast.LENGTH_LONG);
                                }
                            }

                            @Override
                            public void onTaskErr(Exception ex) {
                                String msg = ex.getMessage();
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "网络异常";
                                }
                                ToastUtil.showToast(msg, Toast.LENGTH_LONG);
                            }
                        }).execute();
                    }
                })
                .show();

    }

    public void onLocationClicked(View view) {
        int position = (Integer) view.getTag();
        FootprintRecord record = mRecords.get(position);
        Intent intent = new Intent(this, FootprintMapActivity.class);
        // The coordinates and place name go to the map screen as extras under these keys.
        intent.putExtra("key_footprint_longitude", record.getmLongitude());
        intent.putExtra("key_footprint_latitude", record.getmLatitude());
        intent.putExtra("key_footprint_title", record.getmPOIName());
        startActivity(intent);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
