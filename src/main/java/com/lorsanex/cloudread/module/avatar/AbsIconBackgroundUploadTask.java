/*
 * Uploads a local image file as the new background and delivers the server's reply to a subclass
 * callback on the UI thread. The constructor stores the file path and builds its own
 * HttpClientUtils. doInBackground sends the path under the key imgFile with no other fields, then
 * copies the JSON "code" and "content" into an AlbumResponse. Any IO, JSON, parse or base
 * exception is printed and makes the result null. onPostExecute forwards that result unchanged to
 * onTaskExecuted.
 */
package com.lorsanex.cloudread.module.avatar;

import android.os.AsyncTask;

import com.lorsanex.cloudread.connect.HttpClientUtils;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.album.uploadimage.AlbumResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改背景图片的异步任务<br/>
 * 
 * @see AbsIconBackgroundUpdateTask
 * 
 * */
public abstract class AbsIconBackgroundUploadTask extends AsyncTask<Void, Void, AlbumResponse>
{
    private static final String UPLOAD_URL = "http://api.example/cloudapi/mbfront/uploadBackGroundImg.xhtm";
    /**
     * 30 * 1000 = 30000, handed to the HttpClientUtils constructor as its timeout.
     */
    private static final int TIMEOUT = 30 * 1000;
    private HttpClientUtils mClientUtils;

    /**
     * Local path of the image to send; it is stored as given and not checked here.
     */
    private String mImagePath;

    /**
     * @param imagePath
     *            图片保存路径
     */
    public AbsIconBackgroundUploadTask(String imagePath)
    {
        this.mImagePath = imagePath;
        mClientUtils = new HttpClientUtils(TIMEOUT);
    }

    @Override
    protected AlbumResponse doInBackground(Void... params)
    {
        try
        {
            List<NameValuePair> parames = new ArrayList<NameValuePair>();
            List<NameValuePair> files = new ArrayList<NameValuePair>();
            // Files travel in their own list, apart from the form fields. Each pair is keyed by
            // the part name, imgFile, with the local path as the value.
            files.add(new BasicNameValuePair("imgFile", mImagePath));
            String json = mClientUtils.imgUpload(UPLOAD_URL, parames, files);
            JSONObject jsonObj = new JSONObject(json);
            AlbumResponse response = new AlbumResponse();
            response.setmResponseCode(jsonObj.getInt("code"));
            response.setmResponseMessage(jsonObj.getString("content"));
            return response;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        catch (BaseException e)
        {
            e.printStackTrace();
        }

        // Reached only after one of the caught exceptions, so the callback then receives null.
        return null;
    }

    @Override
    protected void onPostExecute(AlbumResponse result)
    {
        onTaskExecuted(result);
    }

    /**
     * 任务执行完的回调
     * 
     * @param result
     */
    public abstract void onTaskExecuted(AlbumResponse result);
}
