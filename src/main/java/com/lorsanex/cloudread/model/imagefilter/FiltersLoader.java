/*
 * Builds one shared, ordered list of the built-in image filters when the class is first loaded;
 * each entry pairs a preview drawable, a display label, an integer and the name of a filter class.
 * ImageFilterGridView appends this list after any caller-supplied entries, so grid positions
 * follow the order of the add calls below.
 */
package com.lorsanex.cloudread.model.imagefilter;

import com.lorsanex.cloudread.R;

import java.util.ArrayList;
import java.util.List;

public class FiltersLoader {

	/**
	 * Static and shared by every grid; each init call copies whatever the list holds at that
	 * moment.
	 */
	public static List<FilterEntity> sFiters = new ArrayList<FilterEntity>();

	static {
		sFiters.add(new FilterEntity(R.drawable.filter_reminiscence, "怀旧", 90, "ReminiscenceFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_yellowmono, "暖阳", 90, "YellowMonoFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_hue, "变色", 50, "HueFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_invert, "底片", 0, "ColorInvertFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_darkblend, "暗角", 90, "DarkenBlendFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_halftone, "破旧", 90, "HalfToneFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_pixe, "马赛克", 10, "PixelationFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_sepia, "冷色调", 10, "SepiaFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_lookup, "Lookup", 90, "LookupFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_grayscale, "黑白", 10, "GrayscaleFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_sketch, "素描", 90, "SketchFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_relief, "浮雕", 90, "ReliefFilter"));
		sFiters.add(new FilterEntity(R.drawable.filter_sobeledge, "油印版画", 10, "SobelEdgeDetection"));
	}
}
