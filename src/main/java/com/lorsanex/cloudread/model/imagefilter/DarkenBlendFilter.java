/*
 * Two-input filter using "darken_blend.frag", given a bitmap loaded from a drawable resource
 * through setBitmap.
 */
package com.lorsanex.cloudread.model.imagefilter;

import com.lorsanex.cloudread.R;

public class DarkenBlendFilter extends GPUImageTwoInputFilter {
    
	public DarkenBlendFilter() {
		super("darken_blend.frag");
		setBitmap(GLES20ShaderUtil.loadBimapFromRes(R.drawable.filter_map_blackboard1024));
	}
}
