/*
 * Uploads a new user avatar and reports either the result or an error to subclass callbacks.
 * doInBackground sends the file under the key imgFile. On code 200 it stores the string
 * content.avatar100 as the response message. A non-200 code, or any IO, JSON, parse or base
 * exception, is saved in mException. onPostExecute then calls onTaskException instead of
 * onTaskExecuted, so exactly one callback runs per execution.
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
 * ICON图片上传服务<br/>
 * 获取成功的结果码是200<br/>
 * 上传图片的key为：imgFile<br/>
 * 
 * */
public abstract class AbsIconUploadTask extends AsyncTask<Void, Void, AlbumResponse>
{
    private static final String ICON_UPLOAD_URL = "http://api.example/cloudapi/mbfront/updateUserAvatar.xhtm";

    private static final int TIMEOUT = 30 * 1000;

    private HttpClientUtils mClientUtils;

    private String mImagePath;

    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards; null
     * means the upload succeeded.
     */
    private Exception mException;

    /**
     * @param imagePath
     *            文件的存储路径
     */
    public AbsIconUploadTask(String imagePath)
    {
        this.mClientUtils = new HttpClientUtils(TIMEOUT);
        this.mImagePath = imagePath;
    }

    @Override
    protected AlbumResponse doInBackground(Void... params)
    {
        AlbumResponse response = null;
        try
        {
            List<NameValuePair> parames = new ArrayList<NameValuePair>();
            List<NameValuePair> files = new ArrayList<NameValuePair>();
            files.add(new BasicNameValuePair("imgFile", mImagePath));
            String json = mClientUtils.imgUpload(ICON_UPLOAD_URL, parames, files);
            JSONObject jsonObj = new JSONObject(json);
            response = new AlbumResponse();
            response.setmResponseCode(jsonObj.getInt("code"));
            // Example: {"code":200,"content":{"avatar100":"a"}} gives code 200 and message "a".
            // {"code":500,"message":"x"} gives code 500, and mException holds "x".
            if (200 == response.getmResponseCode())
            {
                response.setmResponseMessage(jsonObj.getJSONObject("content").getString("avatar100"));
                return response;
            }
            else
            {
                // A non-200 reply must carry a "message" field; without it getString throws, and
                // the JSONException is stored instead.
                mException = new Exception(jsonObj.getString("message"));
                // The response is still returned, but mException is now set, so onPostExecute
                // routes to onTaskException and this response is never delivered.
                return response;
            }
        }
        catch (IOException e)
        {
            mException = e;
        }
        catch (JSONException e)
        {
            mException = e;
        }
        catch (ParseException e)
        {
            mException = e;
        }
        catch (BaseException e)
        {
            mException = e;
        }
        // Reached only after a caught exception, which is already stored in mException.
        return null;
    }

    @Override
    protected void onPostExecute(AlbumResponse result)
    {
        // Success is decided by mException alone, not by the result or its code.
        if (null == mException)
        {
            onTaskExecuted(result);
        }
        else
        {
            onTaskException(mException);
        }
    }

    /**
     * 任务执行完时回调
     * 
     * @param result
     */
    public abstract void onTaskExecuted(AlbumResponse result);

    /**
     * 任务执行异常时回调
     * 
     * @param e
     */
    public abstract void onTaskException(Exception e);
}
