/*
 * POSTs a create-album request made from the given title plus a fixed brief and shareSet value.
 * AsyncRequestTask sends the pairs from genStringPairs to CREATE_ALBUM_URL, parses the reply with
 * CreateAlbumParser and hands the result to the callback set in the constructor.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AbsCreateAlbumTask extends
        AsyncRequestTask<CreateAlbumResponse> {

    private final static String CREATE_ALBUM_URL = "http://api.example/cloudapi/mbfront/album/createAlbum.xhtm";

    private QuareManager mQuaremManager = AppApplication.getInstance().getQuareManager();
    private Exception mException;
    private String mAlbumTitle;

    public AbsCreateAlbumTask(String albumTitle,
                              RequestCallback<CreateAlbumResponse> callback) {
        super(CREATE_ALBUM_URL, new CreateAlbumParser());
        this.mAlbumTitle = albumTitle;
        setCallback(callback);
    }

    @Override
    public List<NameValuePair> genStringPairs() {
        List<NameValuePair> stringpairs = new ArrayList<NameValuePair>();
        stringpairs.add(new BasicNameValuePair("title", mAlbumTitle));
        // The brief and shareSet values are the same for every album created here; only the title
        // varies.
        stringpairs.add(new BasicNameValuePair("brief",
                "sampleapp"));
        stringpairs.add(new BasicNameValuePair("shareSet", "0")); // 默认分享
        return stringpairs;
    }

    @Override
    public List<NameValuePair> genFilePairs() {
        // A create request has no file parts.
        return null;
    }

    @Override
    public HttpMethodEnum methodEnum() {
        return HttpMethodEnum.POST;
    }
}
