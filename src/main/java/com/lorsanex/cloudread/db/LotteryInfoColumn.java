/*
 * Names and cursor positions for the "_lottery_info" columns that LotterynfoHelper writes and
 * reads by index.
 */
package com.lorsanex.cloudread.db;

import android.provider.BaseColumns;

public class LotteryInfoColumn implements BaseColumns{
    
    public static final String ACT_NO = "ACT_NO";
    
    public static final int ACT_NO_COLUMN = 1;
    
    public static final String ACT_NAME = "ACT_NAME";
    
    public static final int ACT_NAME_COLUMN = 2;
    
    public static final String ACT_BEGIN_TIME = "ACT_BEGIN_TIME";
    
    public static final int ACT_BEGIN_TIME_COLUMN = 3;
    
    public static final String ACT_END_TIME = "ACT_END_TIME";
    
    public static final int ACT_END_TIME_COLUMN = 4;

    public static final String ACT_IMG_URL = "ACT_IMG_URL";

    public static final int ACT_IMG_URL_COLUMN = 5;
    
    public static final String ACT_COUNT = "ACT_COUNT";

    public static final int ACT_COUNT_COLUMN = 6;
    
    /**
     * _ID takes index 0, so ACT_NO is at 1 and ACT_COUNT at 6; each _COLUMN constant must match
     * its place here.
     */
    public static final String[] PROJECTION = { _ID,
        ACT_NO,
        ACT_NAME,
        ACT_BEGIN_TIME,
        ACT_END_TIME,
        ACT_IMG_URL,
        ACT_COUNT
        };
}
