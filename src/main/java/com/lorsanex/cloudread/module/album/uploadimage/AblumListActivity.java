/*
 * Lets the user choose one of their albums, or create a new one, as the destination for the
 * picture paths passed in the starting intent. It then uploads each picture and reports progress
 * in a status-bar notification. onCreate wires the list and buttons and loads the albums through
 * getAlbumData. Tapping a row sets uploadingAlbum and mSelectItemPosition, and the upload button
 * requires a selection before it calls uploadImage. createAlbum posts the new album, then fetches
 * it back and inserts it at the top. Each AbsUploadTask callback updates the shared counters
 * imageCount and failCout. notifyUploadingProgress forwards the progress as messages to
 * imgHandler, which redraws the notification.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.AbsAlbumTask;
import com.lorsanex.cloudread.module.album.AlbumItem;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AblumListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set to true when uploadImage starts and back to false when the last task of that batch
     * finishes.
     */
    private Boolean isUploading = false;
    /**
     * imageCount counts finished uploads, whether they succeeded or failed, and failCout counts
     * the failures. Both are reset by each uploadImage call, and failCout decides the final
     * notification text.
     */
    private int imageCount = 0;
    private int failCout = 0;

    /**
     * These are message codes for imgHandler. notifyUploadingProgress sends DOWNLOAD_ERROR under
     * the DOWNLOAD_PROGRESS code, so an error redraws the bar the same way progress does.
     */
    private static final int DOWNLOAD_PROGRESS = 0;
    private static final int DOWNLOAD_COMPLETE = 1;
    private static final int DOWNLOAD_ERROR = 2;
    /**
     * One fixed id makes every notify call replace the same notification instead of adding new
     * ones.
     */
    private static final int NOTIFICATION_ID = 100010;
    private RelativeLayout btBack;
    private Button mRightButton;
    private AlbumItem uploadingAlbum;
    private NotificationCompat.Builder mBuilder = null;
    private NotificationManager mNotificationManager;
    private List<AlbumItem> mAlbumItems = new ArrayList<AlbumItem>();
    private Map<String, List<AlbumItem>> mAlbumArr = new HashMap<String, List<AlbumItem>>();
    private AlbumGroupAdapter mAdapter;
    private EditText mNameEdt;
    private ArrayList<String> picPathList = new ArrayList<String>();
    private ArrayList<String> mKeys = new ArrayList<String>();
    private String mUserID;// 我的userID
    private boolean mIsSelf;
    /**
     * A value of -1 means no album row is chosen, and the upload button refuses to upload while it
     * is -1.
     */
    private int mSelectItemPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_ablum);
        // These are the paths that uploadImage later sends, one task per entry.
        picPathList = getIntent().getStringArrayListExtra("PictureList");
        // The indicator is dismissed in both callbacks of getAlbumData.
        showProgress();
        btBack = (RelativeLayout) findViewById(R.id.left_top_button);
        TextView topTextView = (TextView) findViewById(R.id.top_title);
        topTextView.setText(getString(R.string.ablum_upload_to));
        mRightButton = (Button) findViewById(R.id.right_button);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(R.string.ablum_upload);
        mRightButton.setOnClickListener(this);

        btBack.setOnClickListener(this);

        ListView list = (ListView) findViewById(R.id.albumgroup_listview);
        mAdapter = new AlbumGroupAdapter(this, mAlbumItems);

        RelativeLayout emptyView = (RelativeLayout) ((LayoutInflater) getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.portal_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setEmptyView(emptyView); // 暂无更多
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        Button addBtn = (Button) findViewById(R.id.albumgroup_add_btn);
        mNameEdt = (EditText) findViewById(R.id.albumgroup_add_albumname);
        // New album names are capped at 10 characters.
        mNameEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        addBtn.setOnClickListener(this);

        // The user id comes from preferences, with an empty default, and is passed to every album
        // fetch.
        mUserID = SharedPreferencesUtil.readString("userId", "");

        getAlbumData();
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        // The same builder is reused for every update. The title stays fixed, while imgHandler
        // changes the content text and the progress.
        mBuilder.setContentTitle("相册图片上传中").setContentText("正在上传...").setSmallIcon(R.drawable.album_preview_upload_down);
        mBuilder.setAutoCancel(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.albumgroup_add_btn:
                final String albumName = mNameEdt.getText().toString();
                // An empty name only shows a toast. The field is cleared only when a create
                // request is actually sent.
                if (TextUtils.isEmpty(albumName)) {
                    ToastUtil.showToast("输入相册名字", Toast.LENGTH_LONG);
                } else {
                    mNameEdt.setText("");
                    createAlbum(albumName);
                }

                break;
            case R.id.left_top_button:
                finish();
                break;
            case R.id.right_button:
                // finish() is called right after the upload tasks start, so their progress appears
                // only in the notification.
                if (-1 != mSelectItemPosition) {
                    uploadImage(picPathList);
                    finish();
                } else {
                    ToastUtil.showToast("请选择相册", Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On the first tap mSelectItemPosition is still -1, and that is passed to changeChoice as
        // the old position.
        uploadingAlbum = mAlbumItems.get(position);
        mAdapter.changeChoice(position, mSelectItemPosition);
        mSelectItemPosition = position;
    }

    private void createAlbum(final String albumName) {
        AbsCreateAlbumTask createAlbumTask = new AbsCreateAlbumTask(albumName,
                new RequestCallback<CreateAlbumResponse>() {

                    @Override
                    public void onTaskSucceed(int flag, final CreateAlbumResponse result) {
                        // The response code is compared as the string "200", and any other code is
                        // treated as a failed create.
                        if ("200".equals(result.getmRespCode())) {
                            result.setmAlbumName(albumName);
                            // Uses the same task as getAlbumData, but with 1 instead of
                            // Integer.MAX_VALUE as its second argument. The result is searched for
                            // the new album id.
                            AbsAlbumTask absAlbumTask = new AbsAlbumTask(mUserID, 1, 1,
                                    new RequestCallback<List<AlbumItem>>() {
                                        @Override
                                        public void onTaskErr(Exception e) {
                                            // If the fetch fails, the album is still added
                                            // locally, built from the create response's id, the
                                            // typed name and the current time in milliseconds.
                                            AlbumItem item = new AlbumItem();
                                            item.setmAlbumID(result.getmAlbumID());
                                            item.setmAlbumName(albumName);
                                            item.setmCreateTime(System.currentTimeMillis() + "");
                                            mAlbumItems.add(0, item);
                                            // Inserting at index 0 pushes every row down by one,
                                            // so the selection index moves with it. For example, a
                                            // selection at 2 becomes 3 and still points at the
                                            // same album. uploadingAlbum keeps referring to the
                                            // same object.
                                            if (-1 != mSelectItemPosition) {
                                                // changeChoice needs a view bound at the new position; the rows are rebound below.
                                                mAdapter.views.put(mSelectItemPosition + 1, mAdapter.views.get(mSelectItemPosition));
                                                mAdapter.changeChoice(mSelectItemPosition + 1, mSelectItemPosition);
                                                mSelectItemPosition++;
                                            }
                                            mAdapter.notifyDataSetChanged();
                                            ToastUtil.showToast(e.getMessage(), Toast.LENGTH_LONG);
                                        }

                                        @Override
                                        public void onTaskSucceed(int flag, List<AlbumItem> albums) {
                                            // If no returned album has the new id, the list stays
                                            // unchanged but the success toast is still shown.
                                            for (AlbumItem album : albums) {
                                                if (album.getmAlbumID().equals(result.getmAlbumID())) {
                                                    mAlbumItems.add(0, album);
                                                    if (-1 != mSelectItemPosition) {
                                                        // changeChoice needs a view bound at the new position; the rows are rebound below.
                                                        mAdapter.views.put(mSelectItemPosition + 1, mAdapter.views.get(mSelectItemPosition));
                                                        mAdapter.changeChoice(mSelectItemPosition + 1, mSelectItemPosition);
                                                        mSelectItemPosition++;
                                                    }
                                                    mAdapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                            ToastUtil.showToast("创建成功", Toast.LENGTH_LONG);
                                        }
                                    });
                            absAlbumTask.execute();

                        } else {
                            // A non-200 create response skips the re-fetch and leaves the list
                            // untouched.
                            ToastUtil.showToast("创建失败", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onTaskErr(Exception e) {
                        ToastUtil.showToast(e.getMessage(), Toast.LENGTH_LONG);
                    }

                });

        createAlbumTask.execute();
    }

    /**
     * 获取相册
     */
    private void getAlbumData() {
        // Fetches the whole album list for mUserID; the success callback replaces the contents of
        // mAlbumItems.
        AbsAlbumTask task = new AbsAlbumTask(mUserID, Integer.MAX_VALUE, 1, new RequestCallback<List<AlbumItem>>() {
            @Override
            public void onTaskSucceed(int flag, List<AlbumItem> result) {
                dismissProgress();
                // The list is replaced in place because the adapter holds this same list object.
                mAlbumItems.clear();
                mAlbumItems.addAll(result);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskErr(Exception e) {
                dismissProgress();
                // On error the list keeps its previous contents. An empty exception message falls
                // back to a generic network text.
                mAdapter.notifyDataSetChanged();
                String msg = e.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    msg = "网络异常";
                }
                ToastUtil.showToast(msg, Toast.LENGTH_LONG);
            }
        });
        task.execute();
    }

    private void uploadImage(final List<String> images) {
        isUploading = true;
        imageCount = 0;
        failCout = 0;
        // Posts an initial 0% notification before any task has run.
        notifyUploadingProgress(DOWNLOAD_PROGRESS, 0);

        // One task is started per path. Their callbacks run through AsyncTask.onPostExecute on the
        // main thread, so the counters are only changed there.
        for (String path : images) {
            AbsUploadTask task = new AbsUploadTask(uploadingAlbum.getmAlbumID(), path) {
                @Override
                public void onTaskExecuted(AlbumResponse resp) {
                    imageCount++;
                    // Uses integer percentage of finished tasks. With 3 images the steps are 33,
                    // 66 and 100.
                    int curProgress = (imageCount * 100 / images.size());
                    if (null == resp || 200 != resp.getmResponseCode()) {
                        failCout++;
                        notifyUploadingProgress(DOWNLOAD_ERROR, curProgress);
                    } else {
                        // Each successful upload raises the chosen album's in-memory image count
                        // by one.
                        int count = uploadingAlbum.getmImageCount();
                        count++;
                        uploadingAlbum.setmImageCount(count);
                        notifyUploadingProgress(DOWNLOAD_PROGRESS, curProgress);
                        // 单独上传完成时
                        if (images.size() == 1) {
                            ToastUtil.showToast("图片上传成功", Toast.LENGTH_LONG);
                        }
                    }
                    // 表示全部上传完成
                    if (imageCount == images.size()) {
                        isUploading = false;
                        notifyUploadingProgress(DOWNLOAD_COMPLETE, 100);
                    }
                }

                @Override
                public void onTaskException(Exception e) {
                    // No progress message is sent here, so the next success's percentage jumps to
                    // include this failure.
                    ToastUtil.showToast(e.getMessage(), Toast.LENGTH_LONG);
                    // Failed tasks count as finished too, so the last task to end clears
                    // isUploading and posts completion whichever path it takes.
                    imageCount++;
                    failCout++;
                    if (imageCount == images.size()) {
                        isUploading = false;
                        notifyUploadingProgress(DOWNLOAD_COMPLETE, 100);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * DOWNLOAD_PROGRESS and DOWNLOAD_ERROR both become a DOWNLOAD_PROGRESS message with the
     * percentage in arg1. DOWNLOAD_COMPLETE carries no percentage.
     */
    private void notifyUploadingProgress(int status, int progress) {
        switch (status) {
            case DOWNLOAD_PROGRESS:
            case DOWNLOAD_ERROR:
                Message msg = imgHandler.obtainMessage(DOWNLOAD_PROGRESS, " ");
                msg.arg1 = progress;
                imgHandler.sendMessage(msg);
                break;
            case DOWNLOAD_COMPLETE:
                Message completeMsg = imgHandler.obtainMessage(DOWNLOAD_COMPLETE, "完成上传");
                imgHandler.sendMessage(completeMsg);
                break;
        }
    }

    /**
     * Created while the activity is constructed, so the handler is bound to the main thread's
     * looper. It handles messages in the order they were sent.
     */
    private Handler imgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_PROGRESS:
                    // 取得当前进度
                case DOWNLOAD_ERROR:
                    // Shows a determinate bar out of 100 and the same number as a percent text.
                    mBuilder.setProgress(100, msg.arg1, false);
                    mBuilder.setContentText(msg.arg1 + "%");
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                    break;
                // 下载完毕后变换通知形式
                case DOWNLOAD_COMPLETE:
                    // Any failure in the batch switches the final text to the partial-failure
                    // message and also shows a toast. setProgress(0, 0, false) removes the bar in
                    // both branches.
                    if (failCout > 0) {
                        mBuilder.setContentText("部分图片上传失败").setProgress(0, 0, false);
                        ToastUtil.showToast("部分图片上传失败", Toast.LENGTH_LONG);
                    } else {
                        mBuilder.setContentText("上传完成").setProgress(0, 0, false);
                    }
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                    break;

            }
        };

    };
}
