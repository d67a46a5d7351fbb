/*
 * Creates and upgrades one SQLite file holding cached news, section, favorite, like, topic,
 * picture, follow, lottery, debate, queue and file or disk rows. onCreate builds each table
 * through its own private create method, and onUpgrade drops them all and calls onCreate again, so
 * a version change wipes every cached row. Callers share one instance from getInstance and write
 * through the synchronized insert, delete, update and execSQL helpers. To group writes, call
 * beginTransaction, then the helpers, then setTransactionSuccessful and endTransaction; the
 * helpers leave the database open while that thread's transaction is active.
 */
package com.lorsanex.cloudread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the app's single SQLite file and creates every table in it. Its insert, delete, update and
 * execSQL helpers each open the writable database and close it again before returning, unless the
 * calling thread has a transaction open.
 */
public class DaoBase extends SQLiteOpenHelper {
	/**
	 * Stored in the database file. Opening a file written at a lower version, say 19, runs
	 * onUpgrade(db, 19, 20), which drops and rebuilds every table.
	 */
	private static final int DATABASE_VERSION = 20;
	/**
	 * A table is built, rebuilt and cleared only if its name appears in the matching create
	 * method, in onUpgrade's drop list and in deleteAllData.
	 */
	public static final String READ_NEWS_TABLE = "_read_news";
	public static final String NEWS_SECTION_TABLE_INFO = "_news_section_info";
	public static final String NEWS_CUSTOM_SECTION_TABLE_INFO = "_news_custom_section_info";
	/**
	 * Only onUpgrade uses this name, and no create method here builds it. DROP TABLE IF EXISTS
	 * makes that drop a no-op when the table is absent.
	 */
	public static final String FORUM_SECTION_TABLE_INFO = "_forum_section_info";
	public static final String NEWS_TABLE_INFO = "_news_info";
	public static final String QUEUE_TABLE_INFO = "_queue_info";
	public static final String COLLECT_TABLE_INFO = "_collect_info";
	public static final String VIDEO_NEWS_INFO = "_video_news_info";
	public static final String UPSINFO_TABLE = "_upsinfo";
	public static final String TOPIC_INFO_TABLE = "_topic_info";
	public static final String TOPIC_LIST_TABLE = "_topic_list";
	public static final String PICTURE_TABLE = "_picture";
	public static final String PICTURE_INFO_TABLE = "_picture_info";
	public static final String MY_ATTENTION_TABLE = "_my_attention";
	public static final String LOTTERY_TABLE = "_lottery_info";
	public static final String DEBATE_TABLE = "_debate_info";
	public static final String PRIVATE_LETTER_TABLE = "_private_letter";
	public static final String FILEINFO_TABLE = "_file_info";
	public static final String DISKINFO_TABLE = "_disk_info";
	/**
	 * File name passed to SQLiteOpenHelper. The file is created in the app's databases directory
	 * on the first getWritableDatabase call.
	 */
	private static String sDatabaseName = "xinhuanews.db";
	/**
	 * Set by the first getInstance call and reused after that, so Context arguments on later calls
	 * are not used.
	 */
	private static DaoBase sDaoBaseInstance = null;

	public SQLiteDatabase mDatabase = null;

	public DaoBase(Context context) {
		// Only records the name and version. SQLiteOpenHelper opens nothing until
		// getWritableDatabase is called, so onCreate or onUpgrade runs at that first call, not
		// here.
		super(context, sDatabaseName, null, DATABASE_VERSION);
		Log.d("DAOBASE", "DATABASE_NAME:" + sDatabaseName);
	}

	/**
	 * Builds the shared helper on the first call only. Every later call returns that same object,
	 * whatever Context it passes.
	 */
	public static DaoBase getInstance(Context context) {
		if (sDaoBaseInstance == null)
			sDaoBaseInstance = new DaoBase(context);
		return sDaoBaseInstance;

	}

	/**
	 * The framework calls this once, inside its own transaction, when the file has no version yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each create method catches its own exception, so a failing statement leaves only that
		// table missing and the remaining calls still run.
		createNewsInfo(db);
		createNewsSectionDB(db);
		createCustomNewsSectionDB(db);
		createQueueDB(db);
		createCollectDB(db);
		createVideoNewsInfo(db);
		createUpsInfo(db);
		createTopicInfo(db);
		createTopicList(db);
		createPicture(db);
		createPictureInfo(db);
		createReadNews(db);
		createMyAttention(db);
		createLotteryInfo(db);
		createInteractive(db);
		createDiskInfor(db);
		createDiskListInfor(db);
		
	}
	/**
	 * Builds DISKINFO_TABLE with the column names listed in DiskInforColumn. ID is an integer
	 * primary key, so it aliases SQLite's rowid, and an insert that omits ID gets the next rowid.
	 */
	private void createDiskListInfor(SQLiteDatabase db) {
		String disk_infor = "CREATE TABLE "
				+ DISKINFO_TABLE
				+ " (ID integer primary key,"
				+ "FLAG integer,"
				+ "STARTTIME varchar(200)  default '',"
				+ "ENDTIME varchar(200)  default '',"
				+ "URL varchar(200)  default '',"
				+ "LOACLPATH varchar(200)  default '',"
				+ "FILETYPE varchar(200)  default '',"
				+ "FILELENGTH real,"
				+ "TRANSFERSIZE real,"
				+ "STATUS integer,"
				+ "USER varchar(200)  default ''"
				+ ")";
		// This statement has no IF NOT EXISTS, so running it when the table already exists throws.
		// The empty catch swallows that and onCreate carries on.
		try {
			db.execSQL(disk_infor);
		} catch (SQLException e) {

		}
		
	}
	/**
	 * Builds FILEINFO_TABLE, keyed on FILE_ID as a rowid alias. FILE_SIZE is text, so ORDER BY
	 * FILE_SIZE compares strings and puts '9' after '10'.
	 */
	private void createDiskInfor(SQLiteDatabase db) {
		String disk_infor = "CREATE TABLE "
				+ FILEINFO_TABLE
				+ " (FILE_ID integer primary key,"
				+ "TYPE integer,"
				+ "PARENTID integer,"
				+ "CREAGE_TIME varchar(200)  default '',"
				+ "PUBLIC_URL varchar(200)  default '',"
				+ "FILE_TYPE varchar(200)  default '',"
				+ "FILE_SIZE varchar(200)  default '',"
				+ "FILE_NAME varchar(200)  default '',"
				+ "ACCESS_PSW varchar(200)  default '',"
				+ "FOLDER_LEVEL integer,"
				+ "STOREFILE varchar(200)  default ''"
				+ ")";
		try {
			db.execSQL(disk_infor);
		} catch (SQLException e) {

		}
	}
	/**
	 * 创建新闻列表表
	 * 
	 * @param db
	 */
	private void createNewsInfo(SQLiteDatabase db) {
		// The key is the triple (NEWS_ID, NEWS_GROUP, NEWS_CHANNEL_ID), so one NEWS_ID can appear
		// once per group and channel pair. Inserting an exact repeat of all three breaks the key,
		// and insert returns -1. SQLite does not enforce varchar lengths; they only give the
		// columns TEXT affinity.
		String info_sql = "create table IF NOT EXISTS  "
				+ NEWS_TABLE_INFO
				+ "(NEWS_ID varchar(200),"
				+ "NEWS_TITLE varchar(200)  default '',"
				+ "NEWS_AUTHOR varchar(200)  default '',"
				+ // 作者
				"NEWS_SUMMARY text,"
				+ // 摘要
				"NEWS_URL varchar(200)  default '',"
				+ // 地址
				"NEWS_TITLE_IMG varchar(200)  default '',"
				+ // 标题图片
				"NEWS_TIME varchar(200)  default '',"
				+ // 更新日期
				"NEWS_GROUP varchar(200)  default '',"
				+ // 组id
				"NEWS_CONTENT text,"
				+ // 新闻详细内容
				"NEWS_SHAREURL varchar(200)  default '',"
				+ // 新浪微博分享地址
				"NEWS_WEIXINRUL varchar(200)  default '',"
				+ // 微信分享地址
				"NEWS_UPS varchar(200)  default '',"
				+ // 支持数
				"NEWS_FILE_UUID varchar(200)  default '',"
				+ // 栏目
				"NEWS_COMM_AMOUNT varchar(200)  default '',"
				+ // 评论数目
				"NEWS_COMM_FLAG varchar(200)  default '',"
				+ // 评论应用类型
				"NEWS_CHANNEL_ID varchar(20)  default '',"
				+ // 评论频道类型
				"NEWS_BANNER_TYPE varchar(20)  default '',"
				+ // 新闻接口类型
				"NEWS_TYPE_ID varchar(20)  default '',"
				+ // 新闻类型
				"NEWS_TAG varchar(200)  default '',"
				+ // 新闻tag
				"NEWS_ORIGIN varchar(20)  default '',"
				+ // 新闻出处
				"NEWS_PRIORITY varchar(20)  default '',"
				+ // 优先级
				"NEWS_FULLFORMATTIME varchar(40)  default '',"
				+ // format时间长类型
				"NEWS_BANNER_URL varchar(200)  default '',"
				+ // 最新接口banner地址
				"NEWS_SHOW_TIME varchar(200)  default '',"
				+ // 显示时间
				"NEWS_BBSCLICKS varchar(20)  default '',"
				+ // 点击数
				"NEWS_BBSCOMMENTCOUNT varchar(20)  default '',"
				+ // 评论数目
				"NEWS_USERID varchar(200)  default '',"
				+ // 话题用户id
				"NEWS_INTERACTID varchar(20)  default '',"
				+ // 话题id或者投票id
				"NEWS_HDTYPE varchar(20)  default '',"
				+ // 投票
				"NEWS_JOINCOUNT varchar(20)  default '',"
				+ // 参与人数
				"NEWS_VIDEO_URL varchar(200)  default '',"
				+ // 视频播放url
				"NEWS_TIMELINERA varchar(200)  default '',"
				+ // 时间轴时间
				"NEWS_THUMBNAILPATH varchar(200)  default '',"
				+ // 缩略图地址
				"NEWS_CHANNEL_NAME varchar(200)  default '',"
				+ // 频道type
				"NEWS_IMGARR text,"
				+ // 图片数组
				"primary key (NEWS_ID,NEWS_GROUP,NEWS_CHANNEL_ID))";
		try {
			db.execSQL(info_sql);
		} catch (SQLException e) {

		}
	}

	/**
	 * 创建新闻栏目表
	 * 
	 * @param db
	 */
	private void createNewsSectionDB(SQLiteDatabase db) {
		// With AUTOINCREMENT, _id values are never reused. Even after deleteAllData empties the
		// table, SQLite keeps the highest id in sqlite_sequence, so new rows continue above it.
		String section_sql = "create table IF NOT EXISTS  "
				+ NEWS_SECTION_TABLE_INFO
				+ "(_id integer primary key AUTOINCREMENT,"
				+ "SECTION_ID integer,"
				+ // 栏目id
				"SECTION_NAME varchar(20)  default '',"
				+ // 栏目名称
				"SECTION_URL varchar(200)  default '',"
				+ // 最新资讯url
				"SECTION_ORDER integer default 0,"
				+ // 栏目排序
				"SECTION_TYPE_ID integer  default 0,"
				+ // 栏目类型
				"SECTION_SUBSCRIBED integer  default 0,"
				+ // 是否订阅
				"SECTION_TEMPLATEID integer  default 0,"
				+ // 接口id
				"SECTION_STATICURL varchar(200)  default '',"
				+ // 栏目静态url
				"SECTION_IS_NEW varchar(200)  default '',"
				+ // 是否最新标记true/false
				"SECTION_IS_TOP varchar(200)  default '',"
				+ // 是否置顶标记true/false
				"SECTION_DYNAMICURL varchar(200)  default '' )";
		try {
			db.execSQL(section_sql);
		} catch (SQLException e) {

		}
	}

	/**
	 * 自定义新闻栏目表
	 * 
	 * @param db
	 */
	private void createCustomNewsSectionDB(SQLiteDatabase db) {
		// Holds only id, name and order. SECTION_ORDER is 0 when an insert omits it.
		String section_sql = "create table IF NOT EXISTS  "
				+ NEWS_CUSTOM_SECTION_TABLE_INFO
				+ "(_id integer primary key AUTOINCREMENT,"
				+ "SECTION_ID integer,"
				+ // 栏目id
				"SECTION_NAME varchar(20)  default '',"
				+ // 栏目名称
				"SECTION_ORDER integer default 0)";
		try {
			db.execSQL(section_sql);
		} catch (SQLException e) {

		}
	}

	/**
	 * 创建图片队列下载表
	 * 
	 * @param db
	 */
	private void createQueueDB(SQLiteDatabase db) {
		// ID aliases the rowid. NEWSID has TEXT affinity, so its default 0 is stored as the text
		// '0'. Unlike DISKINFO_TABLE, FILELENGTH and TRANSFERSIZE are text here.
		String queue_table = "CREATE TABLE " + QUEUE_TABLE_INFO + " ("
				+ "ID integer," + "FLAG integer,"
				+ "LOCALPATH varchar(200)  default '',"
				+ "FILELENGTH varchar(20)  default '',"
				+ "TRANSFERSIZE varchar(20)  default '',"
				+ "STATUS integer," + "STARTTIME varchar(50)  default '',"
				+ "NEWSID varchar(200) default 0," + "primary key (ID))";
		try {
			db.execSQL(queue_table);
		} catch (SQLException e) {

		}
	}

	/**
	 * 创建收藏表
	 * 
	 * @param db
	 */
	private void createCollectDB(SQLiteDatabase db) {
		// COLLECT_NEWS_ID is UNIQUE ON CONFLICT REPLACE. Inserting a second row with the same
		// article id deletes the old row and stores the new one under a fresh _id, so collecting
		// an article twice leaves one row and raises no error.
		String collect_table = "CREATE TABLE "
				+ COLLECT_TABLE_INFO
				+ " ("
				+ "_id integer primary key AUTOINCREMENT,"
				+ "COLLECT_ID varchar(200)  default '',"
				+ // id
				"COLLECT_NEWS_ID varchar(200) UNIQUE ON CONFLICT REPLACE,"
				+ // 文章id
				"COLLECT_NEWS_TITLE varchar(200)  default '',"
				+ // 标题
				"COLLECT_AUTHOR varchar(200)  default '',"
				+ // 作者
				"COLLECT_RELEASE_DATE varchar(200)  default '',"
				+ // 发布时间
				"COLLECT_TITLEIMG varchar(200)  default '',"
				+ // 标题图片
				"COLLECT_ABSTRACT varchar(200)  default '',"
				+ // 摘要
				"COLLECT_SHAREURL varchar(200)  default '',"
				+ // 新浪微博分享地址
				"COLLECT_WEIXINURL varchar(200)  default '',"
				+ // 微信分享地址
				"COLLECT_URL varchar(200)  default '',"
				+ // 地址
				"COLLECT_DATE varchar(200)  default '',"
				+ // 收藏时间
				"BANNER_FILE_UUID varchar(200)  default '',"
				+ // 栏目uuid
				"COLLECT_TIMELINE varchar(200)  default '',"
				+ // utc时间
				"BANNER_COMM_AMOUNT varchar(200)  default '',"
				+ // 评论数
				"BANNER_COMM_FLAG varchar(200)  default '')";// 评论类型
		// Catches any Exception, not only SQLException, and logs nothing, so a repeated create
		// here fails silently.
		try {
			db.execSQL(collect_table);
		} catch (Exception e) {

		}
	}

	/**
	 * 创建微视频新闻列表表
	 * 
	 * @param db
	 */
	private void createVideoNewsInfo(SQLiteDatabase db) {
		// The key is (NEWS_ID, NEWS_CHANNEL_ID) with no NEWS_GROUP, so one video row is kept per
		// id per channel.
		String info_sql = "create table IF NOT EXISTS  "
				+ VIDEO_NEWS_INFO
				+ "(NEWS_ID varchar(200),"
				+ "NEWS_TITLE varchar(200)  default '',"
				+ "NEWS_SUMMARY text,"
				+ // 摘要
				"NEWS_URL varchar(200)  default '',"
				+ // 地址
				"NEWS_TITLE_IMG varchar(200)  default '',"
				+ // 标题图片
				"NEWS_FILE_UUID varchar(200)  default '',"
				+ // 栏目
				"NEWS_COMM_AMOUNT varchar(200)  default '',"
				+ // 评论数目
				"NEWS_COMM_FLAG varchar(200)  default '',"
				+ // 评论应用类型
				"NEWS_CHANNEL_ID varchar(20)  default '',"
				+ // 评论频道类型
				"NEWS_MP4PATH varchar(20)  default '',"
				+ // 视频地址
				"NEWS_SHARE_URL varchar(200)  default '',"
				+ // 分享地址
				"primary key (NEWS_ID,NEWS_CHANNEL_ID))";
		try {
			db.execSQL(info_sql);
		} catch (SQLException e) {

		}
	}

	/**
	 * 创建点赞表(单独建表)
	 * 
	 * @param db
	 */
	private void createUpsInfo(SQLiteDatabase db) {
		// NEWS_ID is UNIQUE ON CONFLICT REPLACE, so insert acts as an upsert: a second insert for
		// the same article replaces the earlier like state and count.
		String ups_table = "CREATE TABLE " + UPSINFO_TABLE + " ("
				+ "_id integer primary key AUTOINCREMENT,"
				+ "NEWS_ID varchar(200) UNIQUE ON CONFLICT REPLACE," + // 文章id
				"UPS_LIKE integer," + // 点赞状态值
				"UPS_COUNT varchar(200)," + // 点赞数
				"UPS_USER_ID varchar(200))";// 用户id
		try {
			db.execSQL(ups_table);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建话题详细信息表(单独建表)
	 * 
	 * @param db
	 */
	private void createTopicInfo(SQLiteDatabase db) {
		// There is no key or unique constraint, so inserting the same TOPIC_ID twice leaves two
		// rows.
		String info_sql = "create table IF NOT EXISTS  "
				+ TOPIC_INFO_TABLE
				+ "(TOPIC_ID integer,"
				+ "TOPIC_TITLE varchar(200)  default '',"
				+ "TOPIC_IMG varchar(200)  default '')";
		try {
			db.execSQL(info_sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建话题列表表
	 * 
	 * @param db
	 */
	private void createTopicList(SQLiteDatabase db) {
		// Same columns and key as NEWS_TABLE_INFO, except it lacks NEWS_USERID, NEWS_INTERACTID,
		// NEWS_HDTYPE and NEWS_JOINCOUNT.
		String info_sql = "create table IF NOT EXISTS  "
				+ TOPIC_LIST_TABLE
				+ "(NEWS_ID varchar(200),"
				+ "NEWS_TITLE varchar(200)  default '',"
				+ "NEWS_AUTHOR varchar(200)  default '',"
				+ // 作者
				"NEWS_SUMMARY text,"
				+ // 摘要
				"NEWS_URL varchar(200)  default '',"
				+ // 地址
				"NEWS_TITLE_IMG varchar(200)  default '',"
				+ // 标题图片
				"NEWS_TIME varchar(200)  default '',"
				+ // 更新日期
				"NEWS_GROUP varchar(200)  default '',"
				+ // 组id
				"NEWS_CONTENT text,"
				+ // 新闻详细内容
				"NEWS_SHAREURL varchar(200)  default '',"
				+ // 新浪微博分享地址
				"NEWS_WEIXINRUL varchar(200)  default '',"
				+ // 微信分享地址
				"NEWS_UPS varchar(200)  default '',"
				+ // 支持数
				"NEWS_FILE_UUID varchar(200)  default '',"
				+ // 栏目
				"NEWS_COMM_AMOUNT varchar(200)  default '',"
				+ // 评论数目
				"NEWS_COMM_FLAG varchar(200)  default '',"
				+ // 评论应用类型
				"NEWS_CHANNEL_ID varchar(20)  default '',"
				+ // 评论频道类型
				"NEWS_BANNER_TYPE varchar(20)  default '',"
				+ // 新闻接口类型
				"NEWS_TYPE_ID varchar(20)  default '',"
				+ // 新闻类型
				"NEWS_TAG varchar(200)  default '',"
				+ // 新闻tag
				"NEWS_ORIGIN varchar(20)  default '',"
				+ // 新闻出处
				"NEWS_PRIORITY varchar(20)  default '',"
				+ // 优先级
				"NEWS_FULLFORMATTIME varchar(40)  default '',"
				+ // format时间长类型
				"NEWS_BANNER_URL varchar(200)  default '',"
				+ // 最新接口banner地址
				"NEWS_SHOW_TIME varchar(200)  default '',"
				+ // 显示时间
				"NEWS_BBSCLICKS varchar(20)  default '',"
				+ // 点击数
				"NEWS_BBSCOMMENTCOUNT varchar(20)  default '',"
				+ // 评论数目
				"NEWS_VIDEO_URL varchar(200)  default '',"
				+ // 视频播放url
				"NEWS_TIMELINERA varchar(200)  default '',"
				+ // 时间轴时间
				"NEWS_THUMBNAILPATH varchar(200)  default '',"
				+ // 缩略图地址
				"NEWS_CHANNEL_NAME varchar(200)  default '',"
				+ // 频道type
				"NEWS_IMGARR text,"
				+ // 图片数组
				"primary key (NEWS_ID,NEWS_GROUP,NEWS_CHANNEL_ID))";
		try {
			db.execSQL(info_sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建图集表
	 * 
	 * @param db
	 */
	private void createPicture(SQLiteDatabase db) {
		// There is no key, so repeated PICTURE_ID rows are kept. This table and PICTURE_INFO_TABLE
		// share a PICTURE_ID column, but no foreign key ties them, so deleting a set here leaves
		// its image rows in place.
		String info_sql = "create table IF NOT EXISTS  "
				+ PICTURE_TABLE
				+ "(PICTURE_ID integer,"
				+ "PICTURE_TITLE varchar(200)  default '',"
				+ "PICTURE_SUMMARY text,"
				+ "PICTURE_TITLEIMG varchar(200)  default '',"
				+ "PICTURE_FILEUUID varchar(200)  default '',"
				+ "PICTURE_COMMAMOUNT varchar(200)  default '',"
				+ "PICTURE_COMMENTFLAG varchar(200)  default '',"
				+ "PICTURE_URL varchar(200)  default '')";
		try {
			db.execSQL(info_sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建图集图片表
	 * 
	 * @param db
	 */
	private void createPictureInfo(SQLiteDatabase db) {
		String info_sql = "create table IF NOT EXISTS  "
				+ PICTURE_INFO_TABLE
				+ "(PICTURE_ID integer,"
				+ "PICTURE_SMALL varchar(200)  default '',"
				+ "PICTURE_MIDDLE varchar(200)  default '',"
				+ "PICTURE_ORIGIN varchar(200)  default '',"
				+ "PICTURE_ABSTRACT varchar(200)  default '')";
		try {
			db.execSQL(info_sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 创建已读新闻表
	 * 
	 * @param db
	 */
	private void createReadNews(SQLiteDatabase db) {
		// Same columns as TOPIC_LIST_TABLE, but its only key is the AUTOINCREMENT _id. Recording
		// the same NEWS_ID twice therefore stores two rows.
		String read_sql = "create table IF NOT EXISTS  "
				+ READ_NEWS_TABLE
				+ "(_id integer primary key AUTOINCREMENT,"
				+ "NEWS_ID varchar(200),"
				+ "NEWS_TITLE varchar(200)  default '',"
				+ "NEWS_AUTHOR varchar(200)  default '',"
				+ // 作者
				"NEWS_SUMMARY text,"
				+ // 摘要
				"NEWS_URL varchar(200)  default '',"
				+ // 地址
				"NEWS_TITLE_IMG varchar(200)  default '',"
				+ // 标题图片
				"NEWS_TIME varchar(200)  default '',"
				+ // 更新日期
				"NEWS_GROUP varchar(200)  default '',"
				+ // 组id
				"NEWS_CONTENT text,"
				+ // 新闻详细内容
				"NEWS_SHAREURL varchar(200)  default '',"
				+ // 新浪微博分享地址
				"NEWS_WEIXINRUL varchar(200)  default '',"
				+ // 微信分享地址
				"NEWS_UPS varchar(200)  default '',"
				+ // 支持数
				"NEWS_FILE_UUID varchar(200)  default '',"
				+ // 栏目
				"NEWS_COMM_AMOUNT varchar(200)  default '',"
				+ // 评论数目
				"NEWS_COMM_FLAG varchar(200)  default '',"
				+ // 评论应用类型
				"NEWS_CHANNEL_ID varchar(20)  default '',"
				+ // 评论频道类型
				"NEWS_BANNER_TYPE varchar(20)  default '',"
				+ // 新闻接口类型
				"NEWS_TYPE_ID varchar(20)  default '',"
				+ // 新闻类型
				"NEWS_TAG varchar(200)  default '',"
				+ // 新闻tag
				"NEWS_ORIGIN varchar(20)  default '',"
				+ // 新闻出处
				"NEWS_PRIORITY varchar(20)  default '',"
				+ // 优先级
				"NEWS_FULLFORMATTIME varchar(40)  default '',"
				+ // format时间长类型
				"NEWS_BANNER_URL varchar(200)  default '',"
				+ // 最新接口banner地址
				"NEWS_SHOW_TIME varchar(200)  default '',"
				+ // 显示时间
				"NEWS_BBSCLICKS varchar(20)  default '',"
				+ // 点击数
				"NEWS_BBSCOMMENTCOUNT varchar(20)  default '',"
				+ // 评论数目
				"NEWS_VIDEO_URL varchar(200)  default '',"
				+ // 视频播放url
				"NEWS_TIMELINERA varchar(200)  default '',"
				+ // 时间轴时间
				"NEWS_THUMBNAILPATH varchar(200)  default '',"
				+ // 缩略图地址
				"NEWS_CHANNEL_NAME varchar(200)  default '',"
				+ // 频道type
				"NEWS_IMGARR text)";
		try {
			db.execSQL(read_sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建我的关注列表表
	 * 
	 * @param db
	 */
	private void createMyAttention(SQLiteDatabase db) {
		// The key is (HOST_ID, USER_ID), giving one row per followed user per host. SQLite accepts
		// the verchar type name, and because it contains CHAR, those columns get TEXT affinity
		// like the varchar ones. READED defaults to the text 'false' and CREATE_TIME to '0'.
		String my_attention_sql = "create table IF NOT EXISTS  "
				+ MY_ATTENTION_TABLE
				+ "(HOST_ID varchar(20) default '',"
				+ // 关联用户id
				"USER_ID varchar(20) default '',"
				+ // 用户id（被关注用户id）
				"USER_NAME varchar(40) default '',"
				+ // 用户登陆名
				"NICK_NAME varchar(40) default '',"
				+ // 昵称
				"AVATAR varchar(200) default '',"
				+ // 用户头像
				"USER_TYPE varchar(40) default '',"
				+ // 用户分类
				"CREATE_TIME varchar(40) default '0',"
				+ // 创建时间
				"BEHAVIOUR_ID varchar(40) default '',"
				+ // behaviour Id
				"BEHAVIOUR_TITLE varchar(200) default '',"
				+ // 标题
				"MESSAGE_TYPE varchar(20) default '',"
				+ // 4:投票 （根据新闻类型添加）
				"BEHAVIOUR_PIC verchar(200) default '',"
				+ // 图片
				"BEHAVIOUR_URL verchar(200) default '',"
				+ // 文章longURL地址
				"BEHAVIOUR_WEIXIN_URL verchar(200) default '',"
				+ // 微信分享url
				"READED varchar(20) default 'false',"
				+ // 是否点击详情
				"primary key (HOST_ID,USER_ID))";
		try {
			db.execSQL(my_attention_sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建彩票表
	 * 
	 * @param db
	 */
	private void createLotteryInfo(SQLiteDatabase db) {
		// ACT_COUNT is 1 when an insert omits it. ACT_NO has no unique constraint, so repeated
		// activities are kept.
		String lottery_table = "CREATE TABLE "
				+ LOTTERY_TABLE
				+ " ("
				+ "_id integer primary key AUTOINCREMENT,"
				+ "ACT_NO varchar(200)  default '',"
				+ "ACT_NAME varchar(200)  default '',"
				+ "ACT_BEGIN_TIME varchar(200)  default '',"
				+ "ACT_END_TIME varchar(200)  default '',"
				+ "ACT_IMG_URL varchar(200)  default '',"
				+ "ACT_COUNT integer default 1)";
		try {
			db.execSQL(lottery_table);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建互动表
	 * 
	 * @param db
	 */
	private void createInteractive(SQLiteDatabase db) {

		// Every column except _id is text, including the support and oppose counts. Numeric
		// comparisons on them need a CAST.
		String debate_table = "CREATE TABLE "
				+ DEBATE_TABLE
				+ " ("
				+ "_id integer primary key AUTOINCREMENT,"
				+ "DEBATE_ID varchar(200)  default '',"
				+ "DEBATE_TITLE varchar(200)  default '',"
				+ "DEBATE_TYPE varchar(10)  default '',"
				+ "DEBATE_PIC varchar(300)  default '',"
				+ "DEBATE_STATUS varchar(200)  default '',"
				+ "DEBATE_POST_USER_ID varchar(200)  default '',"
				+ "DEBATE_POST_USER_NAME varchar(200)  default '',"
				+ "DEBATE_POSET_USER_IMG varchar(200)  default '',"
				+ "DEBATE_TIME varchar(200)  default '',"
				+ "DEBATE_SUPPORT_COUNT varchar(200)  default '',"
				+ "DEBATE_OPPOSE_COUNT varchar(200)  default '',"
				+ "DEBATE_SUPPORT varchar(200)  default '',"
				+ "DEBATE_OPPOSE varchar(200)  default '',"
				+ "VOTE_MODE varchar(200)  default '',"
				+ "SHARE_URL varchar(200)  default '')";
		try {
			db.execSQL(debate_table);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds instead of migrating: all tables are dropped and recreated empty, so an upgrade
	 * such as 19 to 20 discards every cached row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 更新先删表，而后重建
		try {
			// The drops and onCreate share one try. If any drop throws, the remaining drops and
			// onCreate are skipped and the error is only printed.
			db.execSQL(" DROP TABLE IF EXISTS " + NEWS_TABLE_INFO);
			db.execSQL(" DROP TABLE IF EXISTS " + NEWS_SECTION_TABLE_INFO);
			db.execSQL(" DROP TABLE IF EXISTS " + NEWS_CUSTOM_SECTION_TABLE_INFO);
			db.execSQL(" DROP TABLE IF EXISTS " + FORUM_SECTION_TABLE_INFO);
			db.execSQL(" DROP TABLE IF EXISTS " + QUEUE_TABLE_INFO);
			db.execSQL(" DROP TABLE IF EXISTS " + COLLECT_TABLE_INFO);
			db.execSQL(" DROP TABLE IF EXISTS " + VIDEO_NEWS_INFO);
			db.execSQL(" DROP TABLE IF EXISTS " + UPSINFO_TABLE);
			db.execSQL(" DROP TABLE IF EXISTS " + TOPIC_INFO_TABLE);
			db.execSQL(" DROP TABLE IF EXISTS " + TOPIC_LIST_TABLE);
			db.execSQL(" DROP TABLE IF EXISTS " + PICTURE_TABLE);
			db.execSQL(" DROP TABLE IF EXISTS " + PICTURE_INFO_TABLE);
			db.execSQL(" DROP TABLE IF EXISTS " + READ_NEWS_TABLE);
			db.execSQL(" DROP TABLE IF EXISTS " + MY_ATTENTION_TABLE);
			db.execSQL(" DROP TABLE IF EXISTS " + LOTTERY_TABLE);
			db.execSQL(" DROP TABLE IF EXISTS " + DEBATE_TABLE);
			db.execSQL(" DROP TABLE IF EXISTS " + FILEINFO_TABLE);
			db.execSQL(" DROP TABLE IF EXISTS " + DISKINFO_TABLE);

			// Recreates every table on the same db. The framework commits it with the new version
			// once this returns.
			onCreate(db);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 删除所有的数据
	public void deleteAllData() {
		// Empties each table onCreate builds and keeps the schema. Each DELETE goes through
		// execSQL, so it opens and closes the database on its own unless a transaction is open;
		// wrapping this call in beginTransaction and endTransaction applies all the deletes on one
		// connection and together. A failing DELETE is printed and the next one still runs.
		execSQL("Delete from " + NEWS_TABLE_INFO);
		execSQL("Delete from " + NEWS_SECTION_TABLE_INFO);
		execSQL("Delete from " + NEWS_CUSTOM_SECTION_TABLE_INFO);
		execSQL("Delete from " + QUEUE_TABLE_INFO);
		execSQL("Delete from " + COLLECT_TABLE_INFO);
		execSQL("Delete from " + VIDEO_NEWS_INFO);
		execSQL("Delete from " + UPSINFO_TABLE);
		execSQL("Delete from " + TOPIC_INFO_TABLE);
		execSQL("Delete from " + TOPIC_LIST_TABLE);
		execSQL("Delete from " + PICTURE_TABLE);
		execSQL("Delete from " + PICTURE_INFO_TABLE);
		execSQL("Delete from " + READ_NEWS_TABLE);
		execSQL("Delete from " + MY_ATTENTION_TABLE);
		execSQL("Delete from " + LOTTERY_TABLE);
		execSQL("Delete from " + DEBATE_TABLE);
		execSQL("Delete from " + FILEINFO_TABLE);
		execSQL("Delete from " + DISKINFO_TABLE);
	}

	/**
	 * Executes an sql statement
	 * 
	 * @param sqlStatement
	 *            sql语句
	 */
	public synchronized void execSQL(String sqlStatement) {
		// Errors are printed and not rethrown, so the caller cannot tell that a statement failed.
		SQLiteDatabase sqlDatabase = getWritableDatabase();
		// getWritableDatabase reopens the file if an earlier helper closed it. The statement must
		// not return rows, because SQLiteDatabase.execSQL is for schema changes and writes.
		try {
			sqlDatabase.execSQL(sqlStatement);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Outside a transaction the database is closed after every call. Inside one it stays
			// open, so later calls in the same transaction reuse it; the first helper call after
			// endTransaction closes it.
			if (!sqlDatabase.inTransaction())
				sqlDatabase.close();
		}
	}

	/**
	 * Inserts a row of values
	 * 
	 * @param table
	 *            表名
	 * @param initialValues
	 *            列对应的值
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public synchronized long insert(String table, ContentValues initialValues) {
		// Copies the caller's values into a new ContentValues, so the caller's map is left
		// unchanged. A null map becomes an empty one, and with no nullColumnHack that insert fails
		// and returns -1.
		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();
		SQLiteDatabase sqlDatabase = getWritableDatabase();
		// -1 means failure. SQLiteDatabase.insert returns it on error, and the catch leaves it
		// unchanged.
		long rowId = -1;
		try {
			// For the REPLACE tables (COLLECT_TABLE_INFO, UPSINFO_TABLE), a repeated unique value
			// replaces the old row and returns the new rowid instead of failing.
			rowId = sqlDatabase.insert(table, null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (!sqlDatabase.inTransaction())
				sqlDatabase.close();
		}

		return rowId;
	}

	/**
	 * @param table
	 * @param where
	 * @param args
	 * @return the number of rows affected
	 */
	public synchronized int delete(String table, String where, String[] args) {
		SQLiteDatabase sqlDatabase = getWritableDatabase();
		// -1 means the delete threw. 0 means it ran but matched no rows.
		int row = -1;
		try {
			row = sqlDatabase.delete(table, where, args);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (!sqlDatabase.inTransaction())
				sqlDatabase.close();
		}
		return row;
	}

	/**
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 */
	public synchronized int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase sqlDatabase = getWritableDatabase();
		// -1 means the update threw, and 0 means no row matched. A null or empty values map makes
		// SQLiteDatabase.update throw IllegalArgumentException, which this catch does not handle.
		int row = -1;
		try {
			row = sqlDatabase.update(table, values, whereClause, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (!sqlDatabase.inTransaction())
				sqlDatabase.close();
		}
		return row;
	}

	/**
	 * These three act on the database the helper holds open. insert, delete, update and execSQL
	 * close that database when they finish, unless the calling thread has a transaction open.
	 */
	public void beginTransaction() {
		// Must be paired with endTransaction on the same thread. The helpers check inTransaction,
		// which reports only the calling thread's transaction.
		getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		// Marks the transaction to commit. If endTransaction runs without this call, every write
		// since beginTransaction is rolled back.
		getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		// Commits or rolls back. The database stays open afterwards until the next helper call
		// closes it.
		getWritableDatabase().endTransaction();
	}
}
