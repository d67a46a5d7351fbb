/*
 * A RelativeLayout that stacks a shared title bar over a caller-supplied body layout and exposes
 * the title bar's controls as public fields. The constructor inflates both, places them, and only
 * then runs initViews, because findViewById searches only views already added. The three chang
 * methods switch the bar between a selection look, a normal disk look and a transfer look by
 * changing its background, back icon and which controls are visible.
 */
package com.lorsanex.cloudread.vdisk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

public class BaseLayout extends RelativeLayout {

    private Context context;
    public Context mContext;
	public View titleView;
	public ImageView ibBack;
	public TextView tvTitle;
    public CheckBox selectAll;
    public TextView btDelete;
    public ImageButton mCreateFolder;
    public ImageButton mtransList;
    public RelativeLayout viewTitle;
    public RelativeLayout mTitleBarBackground;
    public RadioGroup rbGroup;
    public RadioButton rbLeft,rbRight;
    public int headPixel;
    /**
     * @param context
     * @param layoutID 布局id
     */
    public BaseLayout(Context context, int layoutID) {
        super(context);
        mContext = context;
        // The bar is 55 dp converted to pixels; with density 1.5 this is 82.5, truncated to 82.
        headPixel = (int)(55.0F * context.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleView = inflater.inflate(R.layout.titlebar, null);
        View bodyView = inflater.inflate(layoutID, null);
        
        //为titleBar设置layoutparam        
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, headPixel);
        titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
        //为子布局设置layoutparam
        RelativeLayout.LayoutParams bodyViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The body is placed below the view with id top, the same view initViews stores as
        // viewTitle, so this rule relies on the title layout holding a view with that id.
        bodyViewParams.addRule(RelativeLayout.BELOW, R.id.top);
        
        addView(titleView, titleViewParams);
        addView(bodyView, bodyViewParams);
        
        initViews();
    }

    /**
     * Searches the whole hierarchy, title bar and body alike, so an id present in the body layout
     * is found here as well.
     */
    public void initViews() {
    	viewTitle = (RelativeLayout) findViewById(R.id.top);
    	tvTitle = (TextView) findViewById(R.id.tvTop);
    	ibBack = (ImageView) findViewById(R.id.btleft);
    	selectAll = (CheckBox) this.findViewById(R.id.bar_all_select);
        btDelete = (TextView) this.findViewById(R.id.bar_btn_delete);
        mCreateFolder = (ImageButton) this.findViewById(R.id.create_folder);
        mtransList = (ImageButton) this.findViewById(R.id.ib_transfer_list);
        mTitleBarBackground = (RelativeLayout)findViewById(R.id.show_title_background);
        rbGroup = (RadioGroup)findViewById(R.id.upload_radio);
        rbLeft = (RadioButton)findViewById(R.id.btdownload);
        rbRight = (RadioButton)findViewById(R.id.btupload);
    }
    
    /**
     * Selection mode: green bar, the back icon swapped for the edit variant, title and
     * folder/transfer buttons hidden, delete and select-all shown.
     */
    public void changBGSelect() {
    	viewTitle.setBackgroundColor(getResources().getColor(R.color.green) );
        tvTitle.setVisibility(View.GONE);
        mCreateFolder.setVisibility(View.GONE);
        mtransList.setVisibility(View.GONE);
        btDelete.setVisibility(View.VISIBLE);
        selectAll.setVisibility(View.VISIBLE);
        ibBack.setImageDrawable(mContext.getResources()
        		.getDrawable(R.drawable.disk_edit_back));
    }
    
    /**
     * Reverses changBGSelect and also resets the title text to the my_disk string.
     */
    public void changBGNormal() {
    	viewTitle.setBackgroundColor(getResources().getColor(android.R.color.white));
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.my_disk));
        mCreateFolder.setVisibility(View.VISIBLE);
        mtransList.setVisibility(View.VISIBLE);
        btDelete.setVisibility(View.GONE);
        selectAll.setVisibility(View.GONE);
        ibBack.setImageDrawable(mContext.getResources()
        		.getDrawable(R.drawable.disk_back));
    }
    
    /**
     * Like changBGNormal, but leaves the title text and its visibility as they are and keeps the
     * create-folder and transfer-list buttons hidden.
     */
    public void changTransferBGNormal() {
    	viewTitle.setBackgroundColor(getResources().getColor(android.R.color.white));
        mCreateFolder.setVisibility(View.GONE);
        mtransList.setVisibility(View.GONE);
        btDelete.setVisibility(View.GONE);
        selectAll.setVisibility(View.GONE);
        ibBack.setImageDrawable(mContext.getResources()
        		.getDrawable(R.drawable.disk_back));
    }
    
}
