/*
 * Binds folder entries to list rows that show the folder name, its image count and its first image
 * as the cover. The adapter reads the activity's folder list directly. Each ImageFolderInfo's path
 * list may still be growing on the scan thread while rows are bound. Covers load through the
 * shared Picasso at 120x120 in ARGB_4444. A folder whose first file is missing, or which has no
 * files yet, shows the default image.
 */
package com.lorsanex.cloudread.module.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.ImageFolderInfo;

import java.io.File;
import java.util.List;

public class IconChooseListAdapter extends BaseAdapter
{

    /**
     * The activity's own list; rows appear as the activity adds folders and notifies this adapter.
     */
    private List<ImageFolderInfo> mFolderItems;

    private Context mContext;

    private Picasso mLoader;

    public IconChooseListAdapter(Context context, List<ImageFolderInfo> items, Picasso loader)
    {
        mContext = context;
        mFolderItems = items;
        mLoader = loader;
    }

    @Override
    public int getCount()
    {
        return mFolderItems.size();
    }

    /**
     * The covariant return type lets callers get an ImageFolderInfo without a cast.
     */
    @Override
    public ImageFolderInfo getItem(int location)
    {
        return mFolderItems.get(location);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ImageFolderInfo item = mFolderItems.get(position);
        ItemHolder holder = null;
        if (convertView == null)
        {
            // Inflated with a null parent, so layout params declared on the item's root are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.icon_album_listview_item, null);
            holder = new ItemHolder();
            holder.folderCover = (ImageView) convertView.findViewById(R.id.album_cover);
            holder.folderName = (TextView) convertView.findViewById(R.id.album_name);
            holder.imageNum = (TextView) convertView.findViewById(R.id.album_size);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ItemHolder) convertView.getTag();
        }
        // The scan posts a new folder before it appends that folder's first file, so a row can be
        // bound while the folder is still empty; it then shows the default cover.
        File file = new File(item.filePathes.isEmpty() ? "" : item.filePathes.get(0));
        // The name and count are set whether or not the cover file exists.
        holder.folderName.setText(item.folderName);
        // The count is read when the row is bound. It shows only the files added so far and
        // changes on the next notify.
        holder.imageNum.setText(item.filePathes.size() + "");
        if (file.exists())
        {
            mLoader.load(file).placeholder(R.drawable.news_default_img).config(Bitmap.Config.ARGB_4444)
                    .resize(120, 120).error(R.drawable.news_default_img).into(holder.folderCover);
        }
        else
        {
            // Cancelling first stops a pending load for this recycled row from overwriting the
            // default cover.
            mLoader.cancelRequest(holder.folderCover);
            holder.folderCover.setImageResource(R.drawable.news_default_img);
        }
        return convertView;
    }

    private class ItemHolder
    {
        public ImageView folderCover;

        public TextView folderName;

        public TextView imageNum;
    }
}
