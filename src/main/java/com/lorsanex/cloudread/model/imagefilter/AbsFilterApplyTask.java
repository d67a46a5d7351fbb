/*
 * Calls getBitmapWithFilterApplied on the GPUImage off the UI thread, then passes the bitmap to
 * the subclass's onTaskExcuate on the UI thread.
 */
package com.lorsanex.cloudread.model.imagefilter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public abstract class AbsFilterApplyTask extends AsyncTask<Void, Void, Bitmap> {
	private GPUImage mGPUImage;
	public AbsFilterApplyTask(GPUImage gpuImage) {
        mGPUImage = gpuImage;
    }

	@Override
	protected Bitmap doInBackground(Void... params) {
		return mGPUImage.getBitmapWithFilterApplied();
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		// The subclass hook runs before the superclass method.
		onTaskExcuate(result);
		super.onPostExecute(result);
	}
	
	public abstract void onTaskExcuate(Bitmap result);

}
