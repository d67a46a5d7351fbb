/*
 * Posts a check-in at a chosen map place. The constructor keeps the place detail, the text and a
 * visibility flag. genStringPairs reads the place's coordinates and names into form fields for a
 * POST to the sign endpoint, and SignResponseParser turns the reply into the SignResponse given to
 * the callback.
 */
package com.lorsanex.cloudread.module.footprint;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.lorsanex.cloudread.net.AsyncRequestTask;
import com.lorsanex.cloudread.net.HttpMethodEnum;
import com.lorsanex.cloudread.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AbsSendSatutsTask extends AsyncRequestTask<SignResponse> {

    private static final String SIGN_URL = "http://api.example/cloudapi/mbfront/sign.xhtm";
    private PoiItemDetail mPoiItemDetail;
    private String mContent;
    private int mType;

    public AbsSendSatutsTask(PoiItemDetail poiItemDetail, String content, boolean accessible, RequestCallback<SignResponse> callback) {
        super(SIGN_URL, new SignResponseParser());
        this.mPoiItemDetail = poiItemDetail;
        this.mContent = content;
        // Visibility is sent as a number: accessible true gives type 0 and false gives type 1.
        this.mType = accessible ? 0 : 1;
        setCallback(callback);
    }

    @Override
    public List<NameValuePair> genStringPairs() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // The place detail is read only when the fields are built, so it must carry a point and
        // names by then; the coordinates are sent as the decimal text of the doubles.
        LatLonPoint latLonPoint = mPoiItemDetail.getLatLonPoint();
        // 纬度
        pairs.add(new BasicNameValuePair("lat", latLonPoint.getLatitude() + ""));
        // 经度
        pairs.add(new BasicNameValuePair("lon", latLonPoint.getLongitude() + ""));
        // 签到内容
        pairs.add(new BasicNameValuePair("content", mContent));
        // 客户端类型,写死0
        pairs.add(new BasicNameValuePair("clientType", "0"));
        // POI名称
        pairs.add(new BasicNameValuePair("address", mPoiItemDetail.getTitle()));
        // 区域
        pairs.add(new BasicNameValuePair("area", mPoiItemDetail.getAdName()));
        // 当前城市
        pairs.add(new BasicNameValuePair("city", mPoiItemDetail.getCityName()));
        // 省份
        pairs.add(new BasicNameValuePair("region", mPoiItemDetail.getProvinceName()));
        // 类型
        pairs.add(new BasicNameValuePair("type", mType + ""));
        return pairs;
    }

    @Override
    public List<NameValuePair> genFilePairs() {
        // Only text fields are sent, with no file parts.
        return null;
    }

    @Override
    public HttpMethodEnum methodEnum() {
        return HttpMethodEnum.POST;
    }

}
