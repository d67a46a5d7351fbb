/*
 * Builds the pieces of the HTML pages shown in a web view and cleans HTML read from local files. A
 * page starts with htmlhead1 and a class value, then the head from getHtmlHead2, then the body and
 * htmlEnd or htm2End. getHtmlHead2 uses CSS and JS files stored on external storage only when all
 * of them are present, and otherwise falls back to the bundled assets that HTMLHEAD2 also lists.
 * getHtmlContent reads a file as text and passes it through replaceImageUrl, which strips "url="
 * text and the directory part of http: links.
 */
package com.lorsanex.cloudread.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Html 处理辅助类
 */
public class HtmlUtil {

	public static final String htmlhead1 = "<!DOCTYPE html><html class='";
	/**
	 * A cache of the most recent getHtmlHead2 result; each call overwrites it.
	 */
	private static String htmlhead2;
	public static final String HTMLHEAD2 = "'><head><meta charset='utf-8'>"
			+ "<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>"
			+ "<meta name='viewport' content='width=device-width'>"
			
			+ "<link rel='stylesheet' href='file:///android_asset/www/css/normalize.css'>"
			+ "<link rel='stylesheet' href='file:///android_asset/www/css/main.css'>"
			+ "<link rel='stylesheet' href='file:///android_asset/www/css/style.css'>"
			
			+ "<script src='file:///android_asset/www/js/jq.mobi.js'></script>"
			+ "<script src='file:///android_asset/www/js/index.js'></script>"
			+ "<script src='file:///android_asset/www/js/jquery-min.js'></script>"
			+ "<script src='file:///android_asset/www/js/jquery.lazyload.js'></script>"
			
			+ "</head><body><p style='margin-top:0px'>"; 
	
	public static final String htmlEnd = "</body></html>";
	public static final String htm2End = "<div style='width:100%; height:60px; margin-top:15px; background:#EDEDED; " +
			"line-height:60px; text-align:center; overflow: hidden;white-space: nowrap;font-size:15px; color:#3579CC;'>------- 继续向上拖动，查看更多精彩内容 -------</div></body></html>";
	public static final String mimeType = "text/html";
	public static final String encoding = "utf-8";
	
	/**
	 * Base folder for the relative paths stored under the "html_js" preference.
	 */
	private static final String SDPATH = Environment.getExternalStorageDirectory() + "/XinhuaNews/";
	
	/**
	 * Picks one of two heads. The stored list is used only if external storage is mounted, the
	 * "html_js" preference is non-empty and every listed file exists; any other case gives the
	 * bundled asset head.
	 */
	public static String getHtmlHead2() {
		//如果SD卡可读写
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//本地css和js的相对路径
			String fileNames = SharedPreferencesUtil.readString("html_js", "");
			//如果本地获取到数据，就判断文件是否存在
			if (!TextUtils.isEmpty(fileNames)) {
				// The preference holds comma-separated paths relative to SDPATH, for example
				// "css/a.css,js/b.js".
				final String[] paths = fileNames.split(",");
				//如果数据在SD卡中存在，就采用
				if (checkFileExists(paths)) {
					String linkString = "";//声明html的link或script标签
					//遍历本地css和js的相对路径，拼装html语句
					for (String url : paths) {
						//取文件后缀名
						String endString = url.substring(url.lastIndexOf(".") + 1);
						if ("css".equals(endString)) {
							linkString += "<link rel='stylesheet' href='file://" + SDPATH + url + "'>";
						} else if ("js".equals(endString)) {
							linkString += "<script src='file://" + SDPATH + url + "'></script>";
						}
					}
					htmlhead2 = "'><head><meta charset='utf-8'>"
							+ "<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>"
							+ "<meta name='viewport' content='width=device-width'>"
							+ linkString
							+ "</head><body><p style='margin-top:0px'>"; 
				} else {
					htmlhead2 = "'><head><meta charset='utf-8'>"
							+ "<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>"
							+ "<meta name='viewport' content='width=device-width'>"
							+ "<link rel='stylesheet' href='file:///android_asset/www/css/normalize.css'>"
							+ "<link rel='stylesheet' href='file:///android_asset/www/css/main.css'>"
							+ "<link rel='stylesheet' href='file:///android_asset/www/css/style.css'>"
							
							+ "<script src='file:///android_asset/www/js/jq.mobi.js'></script>"
							+ "<script src='file:///android_asset/www/js/index.js'></script>"
							+ "<script src='file:///android_asset/www/js/jquery-min.js'></script>"
							+ "<script src='file:///android_asset/www/js/jquery.lazyload.js'></script>"
							
							+ "</head><body><p style='margin-top:0px'>"; 
				}
			} else {
				//本地没拿到数据
				htmlhead2 = "'><head><meta charset='utf-8'>"
						+ "<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>"
						+ "<meta name='viewport' content='width=device-width'>"
						+ "<link rel='stylesheet' href='file:///android_asset/www/css/normalize.css'>"
						+ "<link rel='stylesheet' href='file:///android_asset/www/css/main.css'>"
						+ "<link rel='stylesheet' href='file:///android_asset/www/css/style.css'>"
						
						+ "<script src='file:///android_asset/www/js/jq.mobi.js'></script>"
						+ "<script src='file:///android_asset/www/js/index.js'></script>"
						+ "<script src='file:///android_asset/www/js/jquery-min.js'></script>"
						+ "<script src='file:///android_asset/www/js/jquery.lazyload.js'></script>"
						
						+ "</head><body><p style='margin-top:0px'>"; 
			}
		} else {
			//SD卡不可读写
			htmlhead2 = "'><head><meta charset='utf-8'>"
					+ "<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>"
					+ "<meta name='viewport' content='width=device-width'>"
					+ "<link rel='stylesheet' href='file:///android_asset/www/css/normalize.css'>"
					+ "<link rel='stylesheet' href='file:///android_asset/www/css/main.css'>"
					+ "<link rel='stylesheet' href='file:///android_asset/www/css/style.css'>"
					
					+ "<script src='file:///android_asset/www/js/jq.mobi.js'></script>"
					+ "<script src='file:///android_asset/www/js/index.js'></script>"
					+ "<script src='file:///android_asset/www/js/jquery-min.js'></script>"
					+ "<script src='file:///android_asset/www/js/jquery.lazyload.js'></script>"
					
					+ "</head><body><p style='margin-top:0px'>"; 
		}
		return htmlhead2;
	}
	
	//检查文件是否都存在于SD卡中
	public static boolean checkFileExists(String[] filepath) {
		boolean fileIsExist = false;
		for (String url : filepath) {
			File file = new File(SDPATH + url);
			fileIsExist = file.exists();
			if (!fileIsExist) {
				return fileIsExist;
			}
		}
		return true;
	}
	
	/*
	 * 打开本地html读取其中字符串
	 */
	public static String getHtmlContent(String filePath) {
		// Any exception, such as a missing file, returns the empty string instead of throwing.
		String fileString = "";
		FileReader in = null;
		try {
			in = new FileReader(filePath);
			// Reads 4096 characters at a time until the reader returns -1. FileReader decodes with
			// the platform's default charset.
			char[] buffer = new char[4096];

			StringBuilder sbFile = new StringBuilder();
			int len = in.read(buffer);
			while (len != -1) {
				String chunk = new String(buffer, 0, len);
				
				sbFile.append(chunk);

				len = in.read(buffer);
			}
			in.close();

			fileString = sbFile.toString();
			fileString = HtmlUtil.replaceImageUrl(fileString);
			
			return fileString;
		} catch (Exception e) {
			return fileString;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Changes the HTML in two passes: the first removes text, the second turns absolute http:
	 * links into bare file names.
	 */
	private static String replaceImageUrl(String html) {
		String IMGSRC_SRC_REG = "http:\"?(.*?)(\"|>|\\s+)";
		String IMGSRC_URL_REG = "url=(.*?)[^>]*?";

		Pattern pattern = Pattern.compile(IMGSRC_URL_REG);
		Matcher matcher = pattern.matcher(html);
		// Both groups in IMGSRC_URL_REG are lazy and nothing follows them, so each match is just
		// "url=", and this loop removes every occurrence of that text.
		while (matcher.find()) {
			String srcPath = matcher.group();
			html = html.replace(srcPath, "");
		}

		pattern = Pattern.compile(IMGSRC_SRC_REG);
		matcher = pattern.matcher(html);
		while (matcher.find()) {
			String srcPath = matcher.group();
			String clipPath = srcPath.substring(0, srcPath.lastIndexOf("/") + 1);
			html = html.replace(clipPath, "");
		}
		return html;
	}
	
}
