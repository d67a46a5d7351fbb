/*
 * Binds the picture paths of the chosen folder to grid cells. Each file is loaded with Picasso at
 * 120x120 in ARGB_4444, with the default image as placeholder and error image. The adapter holds
 * the activity's own list, so in-place changes followed by notifyDataSetChanged refresh the grid.
 * Each cell keeps a PicturesHolder in its tag, so a recycled cell needs no new findViewById calls.
 */
package com.lorsanex.cloudread.module.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;

import java.io.File;
import java.util.ArrayList;

public class IconChooseGridAdapter extends BaseAdapter{
    
    private Context mContext;
    
    /**
     * Shared with IconChooseActivty; getCount and getView read it directly each time.
     */
    private ArrayList<String> mPictures = null;
    
    private Picasso mLoader;
    
    public IconChooseGridAdapter(Context context, ArrayList<String> pictures, Picasso loader) 
    {
        this.mContext = context;
        this.mPictures = pictures;
        this.mLoader = loader;
    }
    
    @Override
    public int getCount()
    {
        return mPictures.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mPictures.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id, since paths carry no numeric id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PicturesHolder picturesHolder = null;
        if(convertView == null)
        {
            // Passing the parent with false sizes the cell by the grid's layout params without
            // attaching it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.icon_album_gridview_item, parent, false);
            picturesHolder = new PicturesHolder();
            picturesHolder.iconPictureHolder = (ImageView) convertView.findViewById(R.id.pictures_list_item_icon);
            convertView.setTag(picturesHolder);            
        }
        else
        {
            picturesHolder = (PicturesHolder) convertView.getTag();
        }
        String path = mPictures.get(position);
        File file = new File(path);
        if(file.exists()) 
        {
           // Decoding at 120x120 in ARGB_4444 keeps each thumbnail to 120*120*2 = 28800 bytes.
           mLoader.load(file).placeholder(R.drawable.news_default_img).error(R.drawable.news_default_img).config(Bitmap.Config.ARGB_4444).resize(120, 120).into(picturesHolder.iconPictureHolder);
           convertView.setTag(picturesHolder);
       }
        else
        {
            // A missing picture shows the default image; the activity's list is left as it is,
            // so later positions stay in place.
            mLoader.cancelRequest(picturesHolder.iconPictureHolder);
            picturesHolder.iconPictureHolder.setImageResource(R.drawable.news_default_img);
        }
        return convertView;
    }

    private class PicturesHolder
    {
        public ImageView iconPictureHolder;
    }
}
