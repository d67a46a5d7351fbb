/*
 * Single-pass filter pairing the default vertex shader with gray.frag.
 */
package com.lorsanex.cloudread.model.imagefilter;

public class GrayscaleFilter extends GPUImageFilter {

  public GrayscaleFilter() {
    super("default.vert", "gray.frag");
  }

}
