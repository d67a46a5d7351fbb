/*
 * Two-input filter running halftone.frag; the constructor passes the halftone_map drawable to
 * setBitmap.
 */
package com.lorsanex.cloudread.model.imagefilter;

import com.lorsanex.cloudread.R;

public class HalfToneFilter extends GPUImageTwoInputFilter {

  public HalfToneFilter() {
    super("halftone.frag");
    setBitmap(GLES20ShaderUtil.loadBimapFromRes(R.drawable.halftone_map));
  }
}
