/*
 * Single-pass filter pairing the default vertex shader with relief.frag.
 */
package com.lorsanex.cloudread.model.imagefilter;

public class ReliefFilter extends GPUImageFilter {

  public ReliefFilter() {
    super("default.vert", "relief.frag");
  }

}
