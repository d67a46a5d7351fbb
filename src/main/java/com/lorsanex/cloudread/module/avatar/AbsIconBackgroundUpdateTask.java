/*
 * Fetches the current background image setting from the server and hands the result to a subclass
 * callback on the UI thread. doInBackground sends a GET with no parameters through the
 * application's shared QuareManager. It copies the JSON "code" and "content" fields into an
 * AlbumResponse. onPostExecute passes that response, or null after any failure, to onTaskExecuted.
 * The manager is looked up once in the constructor, so the application instance must exist before
 * a task is built.
 */
package com.lorsanex.cloudread.module.avatar;

import android.os.AsyncTask;

import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.album.uploadimage.AlbumResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询背景图片的异步任务<br/>
 * 请求方式：GET <br/>
 * 
 * @see AbsIconBackgroundUploadTask
 * 
 * */
public abstract class AbsIconBackgroundUpdateTask extends AsyncTask<Void, Void, AlbumResponse>
{
    private static final String UPDATE_URL = "http://api.example/cloudapi/mbfront/getBackGroundImg.xhtm";

    private QuareManager mQuareManager;

    public AbsIconBackgroundUpdateTask()
    {
        mQuareManager = AppApplication.getInstance().getQuareManager();
    }

    @Override
    protected AlbumResponse doInBackground(Void... params)
    {
        // The request carries no query parameters; the list stays empty.
        List<NameValuePair> parames = new ArrayList<NameValuePair>();
        try
        {
            String json = mQuareManager.doHttpGet(UPDATE_URL, parames);
            JSONObject jsonObj = new JSONObject(json);
            AlbumResponse response = new AlbumResponse();
            response.setmResponseCode(jsonObj.getInt("code"));
            response.setmResponseMessage(jsonObj.getString("content"));
            return response;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        catch (BaseException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Every caught exception ends here, so the callback gets null and cannot tell which step
        // failed.
        return null;
    }

    @Override
    protected void onPostExecute(AlbumResponse result)
    {
        // Runs on the UI thread after doInBackground, so subclasses may touch views in
        // onTaskExecuted.
        onTaskExecuted(result);
    }

    /**
     * 任务执行完的回调
     * 
     * @param result
     */
    public abstract void onTaskExecuted(AlbumResponse result);
}
