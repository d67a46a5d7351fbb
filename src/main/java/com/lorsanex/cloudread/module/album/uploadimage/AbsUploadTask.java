/*
 * Uploads one image file to one album in the background. doInBackground first shrinks an oversized
 * file to a temporary JPEG, then posts albumId and the file path and reads the JSON code and
 * message. Transport and parse failures are retried. mException carries the outcome to the main
 * thread, where onPostExecute calls onTaskExecuted if it is null and onTaskException otherwise;
 * subclasses supply both.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.lorsanex.cloudread.connect.HttpClientUtils;
import com.lorsanex.cloudread.constant.FileStorage;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsUploadTask extends AsyncTask<Void, Void, AlbumResponse> {

    private static String UPLOAD_URL = "http://api.example/cloudapi/mbfront/album/upload.xhtm";

    /**
     * Each request uses a 30-second timeout.
     */
    private final static int TIMEOUT = 1000 * 30;
    /**
     * The loop condition sendCount <= RETRY_TIMES allows up to 4 attempts (sendCount 0 to 3). Each
     * failed attempt, including the last one, is followed by a 2-second sleep.
     */
    private final static int RETRY_TIMES = 3;
    private Exception mException;
    private HttpClientUtils mClientUtils = new HttpClientUtils(TIMEOUT);
    private String mAlbumID;
    private String mImageFile;
    /**
     * 2048 * 1024 = 2,097,152 bytes. This is both the size above which a file is compressed and
     * the target size for the JPEG output.
     */
    private final static int MAX_FILESIZE = 2048 * 1024;

    public AbsUploadTask(String AlbumID, String ImageFile) {
        this.mAlbumID = AlbumID;
        this.mImageFile = ImageFile;
    }

    @Override
    protected AlbumResponse doInBackground(Void... params) {

        // Must run before the file pair is built, because it may point mImageFile at the
        // compressed temp file.
        shouldCompress(mImageFile);

        List<NameValuePair> stringpairs = new ArrayList<NameValuePair>();
        stringpairs.add(new BasicNameValuePair("albumId", mAlbumID));  // 相册id
        List<NameValuePair> filepairs = new ArrayList<NameValuePair>();
        filepairs.add(new BasicNameValuePair("imageFile", mImageFile));
        // 重发次数
        int sendCount = 0;

        do {
            try {
                String res = mClientUtils.imgUpload(UPLOAD_URL, stringpairs, filepairs);
                JSONObject jsonObject = new JSONObject(res);

                AlbumResponse resp = new AlbumResponse();
                resp.setmResponseCode(jsonObject.getInt("code"));
                resp.setmResponseMessage(jsonObject.getString("message"));
                // A non-200 code stores the server message as mException, so onPostExecute reports
                // it through onTaskException; such a response is not retried.
                if (200 != resp.getmResponseCode()) {
                    mException = new Exception(resp.getmResponseMessage());
                    return resp;
                } else {
                    mException = null;
                }
                return resp;
            } catch (ParseException e) {
                mException = e;
            } catch (BaseException e) {
                mException = e;
            } catch (IOException e) {
                mException = e;
            } catch (JSONException e) {
                mException = e;
            }
            try {
                // An interrupt restores the interrupt flag and stops retrying, keeping the last
                // exception.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            sendCount++;
        } while (sendCount <= RETRY_TIMES);
        // Reached only after a failed attempt, so mException is non-null and onTaskException
        // receives it.
        return null;
    }

    @Override
    protected void onPostExecute(AlbumResponse resp) {
        // onTaskExecuted therefore only receives responses whose code was 200.
        if (null == mException) {
            onTaskExecuted(resp);
        } else {
            onTaskException(mException);
        }
    }

    /**
     * get image file size
     */
    private long getFileSizes(String path){
        // The size is taken from available() on a fresh stream. It stays 0 for a missing or
        // unreadable file, so such a file is never compressed.
        long size=0;
        File file=new File(path);
        if (file.exists()){
            FileInputStream fis;
            try {
                fis=new FileInputStream(file);
                size= fis.available();
                fis.close();
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * if over MAX size then compress file
     */
    private void shouldCompress(String srcPath){

        long filesize = getFileSizes(srcPath);

        try {
            // Decoding is retried with inSampleSize raised by one after each OutOfMemoryError, and
            // stops once it reaches 16. A plain null decode (an unreadable image) exits at once,
            // and the original file is then uploaded.
            if (filesize > MAX_FILESIZE){
                int scale = 1;

                Bitmap bitmap = null;
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inSampleSize = scale;
                do {
                    try {
                        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
                        if (bitmap == null) {
                            break;
                        }
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        scale++;
                        newOpts.inSampleSize = scale;
                    }
                } while (bitmap == null && newOpts.inSampleSize < 16);

                if (bitmap == null) {
                    return;
                }

                int quality = 100;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // JPEG quality drops by 5 from 100 until the output fits MAX_FILESIZE. The lowest
                // quality tried is 5, and if the output is still too large there, it is used
                // anyway.
                do {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    quality -= 5;
                } while (baos.size() > MAX_FILESIZE && quality > 0);

                bitmap.recycle();

                // Each compression overwrites the same temp.jpg, creating the directory first if
                // the file is missing.
                final String filename = FileStorage.ARECORD_DIR+"temp.jpg";
                File f = new File(filename);
                if (!f.exists()){
                    new File(FileStorage.ARECORD_DIR).mkdirs();
                    f.createNewFile();
                }
                FileOutputStream fo = new FileOutputStream(f);
                try {
                    fo.write(baos.toByteArray());
                    fo.flush();
                } finally {
                    fo.close();
                }

                // Only reached after the write succeeds. On any exception mImageFile keeps the
                // original path and the original file is uploaded.
                mImageFile = filename;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    public abstract void onTaskException(Exception e);

    public abstract void onTaskExecuted(AlbumResponse resp);
}
