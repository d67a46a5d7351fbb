/*
 * GPUImageFilter built from the "default.vert" and "color_invert.frag" shaders.
 */
package com.lorsanex.cloudread.model.imagefilter;

public class ColorInvertFilter extends GPUImageFilter {
	
	public ColorInvertFilter() {
	       super("default.vert","color_invert.frag");
	    }
}
