/*
 * Shows a full-screen popup listing the user's albums, lets the user pick one or create a new one,
 * and hands the result back through OperateCallback. A tap on a row stores its index in
 * mSelectItemPosition and moves the adapter's highlight. The return button then passes the album
 * at that index to onUpload and closes the popup. Creating an album first sends a create request.
 * On a "200" response it reloads the album list to find the new entry, inserts it at the top,
 * shifts the stored selection by one and reports it through onAlbumCreated.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.AbsAlbumTask;
import com.lorsanex.cloudread.module.album.AlbumItem;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 相簿选择页面
 */
public class AlbumGroupPopupWindow extends PopupWindow implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private View mPopupView;
    /**
     * Holds only albums with a non-empty ID. ListView positions index straight into this list, so
     * the list and the adapter built over it must stay in step.
     */
    private List<AlbumItem> mAlbumItems = new ArrayList<AlbumItem>();
    private EditText mNameEdt;
    /**
     * Index into mAlbumItems of the chosen row, or -1 while nothing is chosen. It must be moved
     * whenever an item is inserted ahead of it.
     */
    private int mSelectItemPosition = -1;
    private String mUserID;
    private AlbumGroupAdapter mAdapter;
    private OperateCallback mCallback;

    public AlbumGroupPopupWindow(Context context, String userID,
            List<AlbumItem> albumItems, OperateCallback callback) {
        super(context);
        mContext = context;
        mUserID = userID;
        mCallback = callback;
        // Entries with an empty album ID are skipped, so a list of three where one has no ID shows
        // two rows.
        for (AlbumItem item : albumItems) {
            if(TextUtils.isEmpty(item.getmAlbumID()))
            {
                continue;
            }
            mAlbumItems.add(item);
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopupView = inflater.inflate(R.layout.album_group, null);
        ListView groupListView = (ListView) mPopupView
                .findViewById(R.id.albumgroup_listview);
        mAdapter = new AlbumGroupAdapter(context, mAlbumItems);
        groupListView.setAdapter(mAdapter);
        groupListView.setOnItemClickListener(this);

        Button returnBtn = (Button) mPopupView
                .findViewById(R.id.albumgroup_return);
        Button createBtn = (Button) mPopupView
                .findViewById(R.id.albumgroup_add_btn);
        mNameEdt = (EditText) mPopupView
                .findViewById(R.id.albumgroup_add_albumname);
        // Caps typed album names at 10 characters.
        mNameEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                10) });
        returnBtn.setOnClickListener(this);
        createBtn.setOnClickListener(this);

        this.setContentView(mPopupView);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.FILL_PARENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setTouchable(true);
        // A background drawable is set so that, together with setOutsideTouchable, touches outside
        // the content can dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0xd0383838);
        this.setBackgroundDrawable(dw);
         // Makes only this view's background fully transparent (alpha 0 of 255). Its children stay
         // visible.
         View hideView = mPopupView.findViewById(R.id.album_choose_alpha);
         hideView.getBackground().setAlpha(0);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
        case R.id.albumgroup_return:
            // The return button also acts as confirm. With no album chosen it only shows a toast,
            // and the popup stays open.
            if (-1 != mSelectItemPosition) {
                mCallback.onUpload(mAlbumItems.get(mSelectItemPosition));
                dismiss();
            } else {
                ToastUtil.showToast("请选择相册", Toast.LENGTH_LONG);
            }
            break;
        case R.id.albumgroup_add_btn:
            String name = mNameEdt.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast("输入相册名字", Toast.LENGTH_LONG);
            } else {
                // The field is cleared before the request starts, so the typed name is gone even
                // if the create fails.
                mNameEdt.setText("");
                createAlbum(name);
            }
            break;
        default:
            break;
        }
    }

    // 创建相簿
    private void createAlbum(final String albumName) {
        // Runs two chained requests: the create call, then, on success, a reload of the user's
        // albums to get the full record of the new one.
        AbsCreateAlbumTask task = new AbsCreateAlbumTask(albumName,
                new RequestCallback<CreateAlbumResponse>() {

                    @Override
                    public void onTaskSucceed(int resultCode,
                            final CreateAlbumResponse result) {
                        // The response code is compared as a string. Any other code ends with a
                        // failure toast and leaves the list unchanged.
                        if (TextUtils.equals("200", result.getmRespCode())) {
                            result.setmAlbumName(albumName);
                            new AbsAlbumTask(mUserID, 1, 1,
                                    new RequestCallback<List<AlbumItem>>() {

                                        @Override
                                        public void onTaskSucceed(int resultCode,
                                                List<AlbumItem> items) {
                                            // Searches for the entry whose ID matches the created
                                            // album. If none matches, nothing is inserted or
                                            // reported, though the success toast still shows.
                                            for(AlbumItem item : items)
                                            {
                                                if(item.getmAlbumID().equals(result.getmAlbumID()))
                                                {
                                                    // New albums go to the top, so every existing index
                                                    // moves up by one.
                                                    mAlbumItems.add(0, item);
                                                    if (-1 != mSelectItemPosition) {
                                                        // changeChoice needs a view bound at the new position; the rows are rebound below.
                                                        mAdapter.views.put(mSelectItemPosition + 1, mAdapter.views.get(mSelectItemPosition));
                                                        // Example: with row 2 chosen, the old item is now at
                                                        // 3. The highlight moves from 2 to 3, and the stored
                                                        // index becomes 3.
                                                        mAdapter.changeChoice(mSelectItemPosition + 1, mSelectItemPosition);
                                                        mSelectItemPosition++;
                                                    }
                                                    mAdapter.notifyDataSetChanged();
                                                    mCallback.onAlbumCreated(item);
                                                    break;
                                                }
                                            }
                                            ToastUtil.showToast("创建成功",
                                                    Toast.LENGTH_LONG);
                                        }

                                        @Override
                                        public void onTaskErr(Exception e) {
                                            // If the reload fails, a minimal item is built from
                                            // the create response's ID, the typed name and the
                                            // current time in milliseconds. It is then inserted
                                            // and reported the same way as on success.
                                            AlbumItem item = new AlbumItem();
                                            item.setmAlbumID(result.getmAlbumID());
                                            item.setmAlbumName(albumName);
                                            item.setmCreateTime(String.valueOf(System
                                                    .currentTimeMillis()));
                                            mAlbumItems.add(0, item);
                                            if (-1 != mSelectItemPosition) {
                                                // changeChoice needs a view bound at the new position; the rows are rebound below.
                                                mAdapter.views.put(mSelectItemPosition + 1, mAdapter.views.get(mSelectItemPosition));
                                                mAdapter.changeChoice(mSelectItemPosition + 1, mSelectItemPosition);
                                                mSelectItemPosition++;
                                            }
                                            mAdapter.notifyDataSetChanged();
                                            mCallback.onAlbumCreated(item);
                                            ToastUtil.showToast(e.getMessage(),
                                                    Toast.LENGTH_LONG);
                                        }
                                    }).execute();
                        } else {
                            ToastUtil.showToast("创建失败", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onTaskErr(Exception e) {
                        // A failed create request only shows the error message. The list and the
                        // selection are untouched.
                        ToastUtil.showToast(e.getMessage(), Toast.LENGTH_LONG);
                    }
                });
        task.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter receives both the new index and the previous one (-1 on the first pick) so
        // it can move the highlight.
        mAdapter.changeChoice(position, mSelectItemPosition);
        mSelectItemPosition = position;
    }
}
