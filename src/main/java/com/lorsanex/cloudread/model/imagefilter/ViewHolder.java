/*
 * Plain holder for one filter item's icon, title and edge views.
 */
package com.lorsanex.cloudread.model.imagefilter;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public ImageView mIcon;
	public TextView mTitle;
	public ImageView mEdge;
}
