/*
 * Moves an already-downloaded image file into a per-app folder under the public Pictures
 * directory, off the UI thread, and reports the outcome with a toast. The constructor takes the
 * context and the source file, and execute takes the target file name as its first argument.
 * onPreExecute cancels the task when external storage is not mounted. Otherwise doInBackground
 * passes the name and file to savePic, and onPostExecute turns the boolean into a success or
 * failure toast.
 */
package com.lorsanex.cloudread.common.picture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @描述 ：下载图片
 */

public class WritePicTask extends AsyncTask<String, Void, Boolean> {
    private Context mContext;
    private File mFile;

    public WritePicTask(Context context, File imageFile) {
        this.mContext = context;
        this.mFile = imageFile;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // When storage is not mounted, a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so only the no-sdcard toast appears.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(R.string.no_sdcard);
            cancel(true);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the target name given to execute; calling execute with no arguments throws
        // here.
        String fileName = params[0];
        boolean status = savePic(mContext, fileName,mFile);
        return status;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            ToastUtil.showToast(R.string.cloudread_download_success);
        } else {
            ToastUtil.showToast(R.string.cloudread_download_failed);
        }
    }

    /**
     * Static and synchronized, so saves from all tasks run one at a time and never interleave the
     * delete and rename on the same name. True means storage was mounted and the image was moved
     * into the folder; with a null imagefile nothing is moved and the result is false.
     */
    public synchronized static boolean savePic(Context context, String fileName,File imagefile) {

        OutputStream outStream = null;
        boolean result = false;
        try {
            File file = null;
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The target is Pictures/<package name>/ on public external storage with
                    // fileName appended as is, so "ef1234.jpg" becomes
                    // .../Pictures/<package>/ef1234.jpg.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + context.getPackageName() + "/";
                    file = new File(path + fileName);
                    // A same-named file is removed only when there is an existing source to
                    // replace it, so a null or missing image file leaves an old copy in place.
                    if (imagefile != null && imagefile.exists() && file.exists()) {
                        file.delete();
                    }
                    File filedir = new File(path);
                    // The result of mkdirs is not checked; if the folder cannot be created,
                    // renameTo returns false.
                    if (!filedir.exists()){
                        filedir.mkdirs() ;
                    }
                    if (imagefile != null){
                        // renameTo moves rather than copies, so on success the source is gone from
                        // its old path; it can return false, for example across filesystems.
                        result = imagefile.renameTo(file) ;
                    }
                    // The gallery scan broadcast is sent whether or not the rename succeeded.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    context.sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了！，记得要传你更新的file哦
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception deletes whatever now sits at the target path, which may be the
                // file just moved there.
                if (file != null && file.exists()) {
                    file.delete();
                }
                result = false;
            }
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }
}
