/*
 * Texture-sampling filter whose fragment stage is sketch.frag.
 */
package com.lorsanex.cloudread.model.imagefilter;

public class SketchFilter extends TextureSamplingFilter {

	public SketchFilter() {
		super("sketch.frag");
	}
}
