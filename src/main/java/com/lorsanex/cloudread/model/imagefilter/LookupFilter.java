/*
 * Two-input filter running lookup.frag; the constructor passes the filter_map_lookup drawable to
 * setBitmap.
 */
package com.lorsanex.cloudread.model.imagefilter;

import com.lorsanex.cloudread.R;

public class LookupFilter extends GPUImageTwoInputFilter {

  public LookupFilter() {
    super("lookup.frag");
    setBitmap(GLES20ShaderUtil.loadBimapFromRes(R.drawable.filter_map_lookup));
  }
  
}
