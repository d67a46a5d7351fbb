/*
 * Filter group that first converts the image to grayscale, then runs sobel_edge.frag through a
 * texture-sampling filter with line size 0.5.
 */
package com.lorsanex.cloudread.model.imagefilter;

import java.util.ArrayList;
import java.util.List;

public class SobelEdgeDetection extends GPUImageFilterGroup {


  public SobelEdgeDetection() {
    super(createFilters());
  }

  /**
   * Static, so the list can be built before the super constructor call.
   */
  private static List<GPUImageFilter> createFilters() {
    List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>(2);
    filters.add(new GrayscaleFilter());
    TextureSamplingFilter sobelEdge = new TextureSamplingFilter("sobel_edge.frag");
    sobelEdge.setLineSize(0.5f);
    filters.add(sobelEdge);
    return filters;
  }
}
