/*
 * Runs a background refresh through the application's transfer service, first loading the stored
 * list from the database and then fetching the initial file info, in that order. Calling
 * refreshData again cancels a task that is still running and starts a new one.
 */
package com.lorsanex.cloudread.vdisk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.module.offline.service.ITransferService;

public class UserDataTask {
	private FirstGetDataTask mTask;
	private Context mContext;

	public UserDataTask(Context context) {
		this.mContext = context;
	}

	public void refreshData() {
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		mTask = new FirstGetDataTask();
		// The empty Context array is ignored; the task reads mContext from the enclosing object.
		mTask.execute(new Context[0]);
	}

	private class FirstGetDataTask extends AsyncTask<Context, Integer, Void> {

		@Override
		protected Void doInBackground(Context... parm) {
			
			AppApplication app = ((AppApplication) mContext.getApplicationContext());
			ITransferService transferService = app.getTransferService();
			try {
				transferService.getUDListFromDb();
				transferService.firstGetFileInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void parm) {
			
		}
	}
}
