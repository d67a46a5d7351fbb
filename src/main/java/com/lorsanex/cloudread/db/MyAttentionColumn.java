/*
 * Names and cursor positions for rows that join a host, a user and one of that user's behaviour
 * records, so that a cursor queried with PROJECTION can be read field by field by index.
 */
package com.lorsanex.cloudread.db;

import android.provider.BaseColumns;

/**
 * Unlike the other column classes, PROJECTION leaves out _ID from BaseColumns and starts at
 * HOST_ID. The indices therefore run from 0 to 13 in array order: READED, the fourteenth entry, is
 * index 13, and BEHAVIOUR_WIXIN_URL_COLUMN, at 12, gives the position of BEHAVIOUR_WEIXIN_URL.
 * Reordering the array means renumbering every _COLUMN constant after the change.
 */
public class MyAttentionColumn implements BaseColumns {
  /** 主持人ID */
  public static final String HOST_ID = "HOST_ID";
  /** 主持人ID所在列号  */
  public static final int HOST_ID_COLUMN = 0;
  
  /** 订阅用户ID */
  public static final String USER_ID = "USER_ID";
  /** 订阅用户ID所在列号  */
  public static final int USER_ID_COLUMN = 1;
  
  /** 订阅用户名称 */
  public static final String USER_NAME = "USER_NAME";
  /** 订阅用户名称所在列号  */
  public static final int USER_NAME_COLUMN = 2;
  
  /** 订阅用户昵称 */
  public static final String NICK_NAME = "NICK_NAME";
  /** 订阅用户昵称所在列号  */
  public static final int NICK_NAME_COLUMN = 3;
  
  /** 用户头像 */
  public static final String AVATAR = "AVATAR";
  /** 用户头像所在列号  */
  public static final int AVATAR_COLUMN = 4;
  
  /** 用户类型  */
  public static final String USER_TYPE = "USER_TYPE";
  /** 用户类型所在列号  */
  public static final int USER_TYPE_COLUMN = 5;
  
  /** 用户关注时间 */
  public static final String CREATE_TIME = "CREATE_TIME";
  /** 用户关注时间所在列号  */
  public static final int CREATE_TIME_COLUMN = 6;
  
  /** 用户行为ID */
  public static final String BEHAVIOUR_ID = "BEHAVIOUR_ID";
  /** 用户行为ID所在列号  */
  public static final int BEHAVIOUR_ID_COLUMN = 7;
  
  /** 行为标题 */
  public static final String BEHAVIOUR_TITLE = "BEHAVIOUR_TITLE";
  /** 行为标题所在列号  */
  public static final int BEHAVIOUR_TITLE_COLUMN = 8;
  
  /** 用户行为类型 */
  public static final String MESSAGE_TYPE = "MESSAGE_TYPE";
  /** 用户行为类型所在列号  */
  public static final int MESSAGE_TYPE_COLUMN = 9;
  
  /** 图片 */
  public static final String BEHAVIOUR_PIC = "BEHAVIOUR_PIC";
  /** 图片所在列号  */
  public static final int BEHAVIOUR_PIC_COLUMN = 10;
  
  /** 地址 */
  public static final String BEHAVIOUR_URL = "BEHAVIOUR_URL";
  /** 地址所在列号  */
  public static final int BEHAVIOUR_URL_COLUMN = 11;
  
  /** 微信地址 */
  public static final String BEHAVIOUR_WEIXIN_URL = "BEHAVIOUR_WEIXIN_URL";
  /** 微信地址所在列号  */
  public static final int BEHAVIOUR_WIXIN_URL_COLUMN = 12;
  /** 行为状态 */
  public static final String READED = "READED";
  /** 行为状态所在列号  */
  public static final int READED_COLUMN = 13;
  
  /** 属性列数组 */
  public static final String[] PROJECTION = {      
      HOST_ID,
      USER_ID,
      USER_NAME,
      NICK_NAME,
      AVATAR,
      USER_TYPE,
      CREATE_TIME,
      BEHAVIOUR_ID,
      BEHAVIOUR_TITLE,
      MESSAGE_TYPE,
      BEHAVIOUR_PIC,
      BEHAVIOUR_URL,
      BEHAVIOUR_WEIXIN_URL,
      READED
      
  };
}
