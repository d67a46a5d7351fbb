package com.lorsanex.cloudread.connect;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HttpApi that QuareManager uses: AbstractHttpApi over the shared client.
 */
public class HttpApiWithBasicAuth extends AbstractHttpApi {

    public HttpApiWithBasicAuth(DefaultHttpClient httpClient, String userAgent) {
        super(httpClient, userAgent);
    }
}
