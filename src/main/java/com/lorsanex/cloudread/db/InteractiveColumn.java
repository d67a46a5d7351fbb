/*
 * Names and cursor positions for the columns that InteractiveHelper writes to and reads from
 * "_debate_info". Each name constant is paired with an index constant giving its place in
 * PROJECTION. Because InteractiveHelper queries with PROJECTION and reads each field by these
 * indices, the two must agree.
 */
package com.lorsanex.cloudread.db;

import android.provider.BaseColumns;

/**
 * BaseColumns contributes _ID, which PROJECTION puts first at index 0, so the numbered constants
 * run from 1 to 15 in the same order as the array. SHARE_URL, for example, is the sixteenth entry
 * and sits at index 15. Adding, removing or moving an entry in PROJECTION shifts every later
 * position, and each affected _COLUMN constant must change with it or getInteractives reads the
 * wrong field.
 */
public class InteractiveColumn implements BaseColumns {
  /** 辩题ID */
  public static final String DEBATE_ID = "DEBATE_ID";
  /** 辩题ID所在列号 */
  public static final int DEBATE_ID_COLUMN = 1;
  
  /** 辩题标题 */
  public static final String DEBATE_TITLE = "DEBATE_TITLE";
  /** 辩题标题所在列号 */
  public static final int DEBATE_TITLE_COLUMN = 2;
  
  /** 辩题类型 */
  public static final String DEBATE_TYPE = "DEBATE_TYPE";
  /** 辩题类型所在列号 */
  public static final int DEBATE_TYPE_COLUMN = 3;
  
  /** 辩题图片 */
  public static final String DEBATE_PIC = "DEBATE_PIC";
  /** 辩题图片所在列号 */
  public static final int DEBATE_PIC_COLUMN = 4;
  
  /** 辩题状态 */
  public static final String DEBATE_STATUS = "DEBATE_STATUS";
  /** 辩题状态所在列号 */
  public static final int DEBATE_STATUS_COLUMN = 5;
  
  /** 辩题发起人ID */
  public static final String DEBATE_POST_USER_ID = "DEBATE_POST_USER_ID";
  /** 辩题发起人ID所在列号  */
  public static final int DEBATE_POST_USER_ID_COLUMN = 6;
  
  /** 辩题发起人昵称 */
  public static final String DEBATE_POST_USER_NAME =
      "DEBATE_POST_USER_NAME";
  /** 辩题发起人昵称所在列号  */
  public static final int DEBATE_POST_USER_NAME_COLUMN = 7;
  
  /** 辩题发起人头像 */
  public static final String DEBATE_POST_USER_IMG = 
      "DEBATE_POSET_USER_IMG";
  /** 辩题发起人头像所在列号  */
  public static final int DEBATE_POST_USER_IMG_COLUMN = 8;
  
  /** 辩题发起时间 */
  public static final String DEBATE_TIME = "DEBATE_TIME";
  /** 辩题发起时间所在列号  */
  public static final int DEBATE_TIME_COLUMN = 9;
  
  /** 辩题支持数 */
  public static final String DEBATE_SUPPORT_COUNT = "DEBATE_SUPPORT_COUNT";
  /** 辩题支持数所在列号  */
  public static final int DEBATE_SUPPORT_COUNT_COLUMN = 10;
  
  /** 辩题反对数 */
  public static final String DEBATE_OPPOSE_COUNT = "DEBATE_OPPOSE_COUNT";
  /** 辩题反对数所在列号  */
  public static final int DEBATE_OPPOSE_COUNT_COLUMN = 11;

  /** 辩题正面观点 */
  public static final String DEBATE_SUPPORT = "DEBATE_SUPPORT";
  /** 辩题支持所在列号  */
  public static final int DEBATE_SUPPORT_COLUMN = 12;
  /** 辩题反面观点 */
  public static final String DEBATE_OPPOSE = "DEBATE_OPPOSE";
  /** 辩题反对所在列号  */
  public static final int DEBATE_OPPOSE_COLUMN = 13;
  
  /** 辩题添加话题模式 */
  public static final String VOTE_MODE = "VOTE_MODE";
  /** 辩题添加话题模式所在列号  */
  public static final int VOTE_MODE_COLUMN = 14;
  
  /** 辩题分享链接 */
  public static final String SHARE_URL = "SHARE_URL";
  /** 辩题分享链接所在列号  */
  public static final int SHARE_URL_COLUMN = 15;
  
  /** 属性列数组 */
  public static final String[] PROJECTION = {
      _ID,      
      DEBATE_ID,
      DEBATE_TITLE,
      DEBATE_TYPE,
      DEBATE_PIC,
      DEBATE_STATUS,
      DEBATE_POST_USER_ID,
      DEBATE_POST_USER_NAME,
      DEBATE_POST_USER_IMG,
      DEBATE_TIME,
      DEBATE_SUPPORT_COUNT,
      DEBATE_OPPOSE_COUNT,
      DEBATE_SUPPORT,
      DEBATE_OPPOSE,
      VOTE_MODE,
      SHARE_URL
  };
}
