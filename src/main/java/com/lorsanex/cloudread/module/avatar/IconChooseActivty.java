/*
 * Lets the user pick one local image. A background thread scans the MediaStore for image files,
 * groups them by parent folder and posts each new folder to the UI thread, which shows the folders
 * in a list. Tapping a folder copies its paths into the grid; tapping a picture returns its path
 * under image_path_loc and finishes. The list and grid share one screen and swap visibility.
 * ImageFolderInfo objects are shared between threads, so their path lists are appended and copied
 * under a lock on the folder.
 */
package com.lorsanex.cloudread.module.avatar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.ImageFolderInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconChooseActivty extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{

    /**
     * Message code the scan thread sends for each newly seen folder; the folder object travels in
     * msg.obj.
     */
    private static final int TYP_ADD_FOLDER = 0;

    /**
     * Sent once after the cursor is closed, whether or not any image was found.
     */
    private static final int TYP_LOAD_FINISH = 1;

    private TextView mTitleTextView = null;

    private RelativeLayout mLeftBtn = null;

    private Button mRightBtn = null;

    private ProgressDialog mProgressDialog = null;

    private GridView mImageGridView = null;

    private ListView mImageListView = null;

    /**
     * Paths shown in the grid. IconChooseGridAdapter holds this same list object, so it is changed
     * in place and never replaced.
     */
    private ArrayList<String> mPictures = new ArrayList<String>();

    /**
     * Folders shown in the list. Only mHandler adds to it, on the UI thread, and
     * IconChooseListAdapter reads it directly.
     */
    private List<ImageFolderInfo> mAlbumItems = new ArrayList<ImageFolderInfo>();

    /**
     * Maps a parent directory path to its folder entry. Only the scan thread uses it, to group
     * files; it is cleared and dropped after a scan that found rows.
     */
    private Map<String, ImageFolderInfo> mTempFolderInfoKV = null;

    private Thread mThread = null;

    private Picasso mLoader;

    private IconChooseGridAdapter mGridAdapter;

    private IconChooseListAdapter mListAdapter;

    private ImageView mNoShowContent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_activity_album);
        mTempFolderInfoKV = new HashMap<String, ImageFolderInfo>();
        // The thread is created here but started last, after the adapters and dialog exist,
        // because its messages use them.
        mThread = new ScanThread();
        mTitleTextView = (TextView) this.findViewById(R.id.top_title);
        mTitleTextView.setText("本地相册");
        mLeftBtn = (RelativeLayout) findViewById(R.id.left_top_button);
        mRightBtn = (Button) findViewById(R.id.right_button);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.cancel);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mLoader = Picasso.with(getApplicationContext());
        mImageGridView = (GridView) this.findViewById(R.id.album_gridview);
        mGridAdapter = new IconChooseGridAdapter(this, mPictures, mLoader);
        mImageGridView.setAdapter(mGridAdapter);
        mImageGridView.setOnItemClickListener(this);
        mImageGridView.setCacheColorHint(0);
        mImageListView = (ListView) this.findViewById(R.id.album_listview);
        mImageListView.setCacheColorHint(0);
        mImageListView.setFadingEdgeLength(0);
        mListAdapter = new IconChooseListAdapter(this, mAlbumItems, mLoader);
        mImageListView.setAdapter(mListAdapter);
        mImageListView.setOnItemClickListener(this);
        mNoShowContent = (ImageView) findViewById(R.id.album_noconten_nonetwork);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍候...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        // The dialog stays up until TYP_LOAD_FINISH arrives.
        mProgressDialog.show();
        mThread.start();
    }

    private class ScanThread extends Thread
    {
        @Override
        public void run()
        {
            String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
            ContentResolver cr = IconChooseActivty.this.getContentResolver();
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
            try
            {
            // A null cursor or zero rows skips straight to the finish message, which then shows
            // the empty-content image.
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)); // image_id
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // image_path
                    File file = new File(path);
                    // A file is kept only if it exists, its path lacks "com.lorsanex.cloudread"
                    // and any "/." (a hidden entry such as /sdcard/.thumbs/a.jpg), and it has an
                    // accepted extension. Example: /sdcard/DCIM/Camera/a.JPG passes and is grouped
                    // under /sdcard/DCIM/Camera.
                    if (file.exists() && !path.contains("com.lorsanex.cloudread") && !path.contains("/.")
                            && imageFilter(path))
                    {
                        String dirFolder = file.getParent();
                        ImageFolderInfo ifi = mTempFolderInfoKV.get(dirFolder);
                        // A folder is posted the moment it is first seen, before its first path is
                        // added, so the list may bind it with zero files. Paths are then appended
                        // under the folder's lock, because the UI thread may copy the same list at
                        // once.
                        if (ifi == null)
                        {
                            ifi = new ImageFolderInfo();
                            ifi.folderName = file.getParentFile().getName();
                            mTempFolderInfoKV.put(dirFolder, ifi);
                            Message msg = new Message();
                            msg.what = TYP_ADD_FOLDER;
                            msg.obj = ifi;
                            mHandler.sendMessage(msg);
                        }
                        synchronized (ifi)
                        {
                            ifi.filePathes.add(path);
                        }
                    }
                }
                mTempFolderInfoKV.clear(); // 清空内存内容
                mTempFolderInfoKV = null;
            }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            mHandler.sendEmptyMessage(TYP_LOAD_FINISH);
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may change the
     * adapters' lists and views.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case TYP_ADD_FOLDER:
                    mAlbumItems.add((ImageFolderInfo) msg.obj);
                    // Notified after each add, so the list grows while the scan runs.
                    mListAdapter.notifyDataSetChanged();
                    break;
                case TYP_LOAD_FINISH:
                    mProgressDialog.dismiss();
                    // An empty list means no file passed the filter.
                    if (mAlbumItems.isEmpty())
                    {
                        mNoShowContent.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Case-insensitive extension check: only .jpg, .png, .jpeg and .bmp pass. For example,
     * photo.PNG passes and clip.gif does not.
     */
    private boolean imageFilter(String path)
    {
        String lowerCasePath = path.toLowerCase();
        return lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".png") || lowerCasePath.endsWith(".jpeg")
                || lowerCasePath.endsWith(".bmp");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Both views share this listener, so the parent's type tells a folder tap from a picture
        // tap.
        if (parent instanceof ListView)
        {
            ImageFolderInfo folder = mAlbumItems.get(position);
            mPictures.clear();
            // The copy is taken under the folder's lock because the scan thread may still be
            // appending to it.
            synchronized (folder)
            {
                mPictures.addAll(folder.filePathes);
            }
            mGridAdapter.notifyDataSetChanged();
            mTitleTextView.setText(folder.folderName);
            mImageGridView.setVisibility(View.VISIBLE);
            mImageListView.setVisibility(View.GONE);
        }
        else
        {
            // 将选中的图片路径返回给调用方
            Intent intent = new Intent(this, ImageCorpActivity.class);
            // The position indexes mPictures, the same list the grid adapter draws, so the tapped
            // cell and the returned path match.
            intent.putExtra("image_path_loc", mPictures.get(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        mThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // From the grid, the left button returns to the folder list; from the list, it closes
            // the screen.
            case R.id.left_top_button:
                if (mImageListView.getVisibility() == View.VISIBLE)
                {
                    finish();
                }
                else
                {
                    mTitleTextView.setText("本地相册");
                    mImageGridView.setVisibility(View.GONE);
                    mImageListView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.right_button:
                // Finishing without setResult leaves the caller's default result.
                this.finish();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back works like the left button: from the grid it restores the folder list and title
        // instead of leaving.
        if (mImageGridView.getVisibility() == View.VISIBLE)
        {
            mTitleTextView.setText("本地相册");
            mImageGridView.setVisibility(View.GONE);
            mImageListView.setVisibility(View.VISIBLE);
        }
        else
        {
            super.onBackPressed();
        }

    }
}
