/*
 * Shows map search results, one row per PoiItemDetail with its title and snippet, reusing rows
 * through a view holder stored as each row's tag.
 */
package com.lorsanex.cloudread.module.footprint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.poisearch.PoiItemDetail;
import com.lorsanex.cloudread.R;

import java.util.List;

public class NearPOIAdapter extends BaseAdapter{

	private List<PoiItemDetail> mPoiItemDetails;
	private Context mContext;

	public NearPOIAdapter(Context context, List<PoiItemDetail> poiItems) {
		mPoiItemDetails = poiItems;
		mContext = context;
	}

	@Override
	public int getCount() {
		// The list is held by reference and must not be null.
		return mPoiItemDetails.size();
	}

	@Override
	public PoiItemDetail getItem(int position) {
		return mPoiItemDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		PoiItemDetail poiItem = mPoiItemDetails.get(position);
		POIViewHolder viewHolder = null;
		// A new row is inflated only when there is no view to reuse; otherwise the cached holder
		// supplies the text views, whose text is overwritten for the new position.
		if(convertView == null){
			result = LayoutInflater.from(mContext).inflate(R.layout.locmap_poilist_item, parent, false);
			
			viewHolder = new POIViewHolder();
			viewHolder.mPOIName = (TextView)result.findViewById(R.id.poi_name);
			viewHolder.mPOIAddress = (TextView)result.findViewById(R.id.poi_address);
			
			result.setTag(viewHolder);
		} else {
			result = convertView;
			viewHolder = (POIViewHolder)result.getTag();
		}
		
		viewHolder.mPOIName.setText(poiItem.getTitle());
		viewHolder.mPOIAddress.setText(poiItem.getSnippet());
		
		return result;
	}
	
	class POIViewHolder {
		TextView mPOIName;
		TextView mPOIAddress;
	}
}
