/*
 * Holds a numeric response code and a message for a request result, with plain getters and setters
 * and no other logic.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

public class AlbumResponse
{
    private int mResponseCode;

    private String mResponseMessage;

    public int getmResponseCode()
    {
        return mResponseCode;
    }

    public void setmResponseCode(int mResponseCode)
    {
        this.mResponseCode = mResponseCode;
    }

    public String getmResponseMessage()
    {
        return mResponseMessage;
    }

    public void setmResponseMessage(String mResponseMessage)
    {
        this.mResponseMessage = mResponseMessage;
    }
}
