/*
 * Maps file extensions, plus category keys such as unknown, images and video, to drawable resource
 * ids for file-type icons, and names the JPEG and PNG MIME strings. The map is filled once by the
 * static initializer when the class first loads, so later reads see every entry. All keys are
 * lowercase and HashMap matching is exact, so an extension such as "JPG" finds nothing unless it
 * is lowercased first.
 */
package com.lorsanex.cloudread.constant;

import com.lorsanex.cloudread.R;

import java.util.HashMap;
import java.util.Map;

public class FileType {
	/**
	 * MIME type strings; the two enum constants below share their subtypes, jpeg and png.
	 */
	public final static String DATATYPE_JPEG = "image/jpeg";
	public final static String DATATYPE_PNG = "image/png";
	
	/**
	 * The constant names are lowercase so that name() returns the same text as the matching
	 * extension key in FILETYPEMAP, for example "png".
	 */
	public static enum DATATYPE{
		jpeg, png;
	}
	
	/**
	 * Values are R.drawable ids; several keys share one icon, for example bmp, gif, jpeg, jpg,
	 * png, tif and images all give ic_type_img. For an extension not listed, get returns null, and
	 * unboxing that null into an int throws a NullPointerException.
	 */
	public static final Map<String, Integer> FILETYPEMAP = new HashMap<String, Integer>();
	/**
	 * Final fixes only the reference; the HashMap itself can still gain or lose entries at
	 * runtime, and the same holds for FILETYPEMAP.
	 */
	public static final Map<String,Integer> FILETYPE_BIG = new HashMap<String,Integer>();
	static {
		// Runs once, at class initialization, before any code can read the map.
		FILETYPEMAP.put("unknown", R.drawable.ic_type_unknown);
		FILETYPEMAP.put("flv", R.drawable.ic_type_flv);
		FILETYPEMAP.put("3gp", R.drawable.ic_type_3gp);
		FILETYPEMAP.put("apk", R.drawable.ic_type_apk);
		FILETYPEMAP.put("7z", R.drawable.ic_type_7z);
		FILETYPEMAP.put("asp", R.drawable.ic_type_asp);
		FILETYPEMAP.put("aspx", R.drawable.ic_type_aspx);
		FILETYPEMAP.put("avi", R.drawable.ic_type_avi);
		FILETYPEMAP.put("bat", R.drawable.ic_type_bat);
		FILETYPEMAP.put("bmp", R.drawable.ic_type_img);
		FILETYPEMAP.put("chm", R.drawable.ic_type_chm);
		FILETYPEMAP.put("css", R.drawable.ic_type_css);
		FILETYPEMAP.put("db", R.drawable.ic_type_db);
		FILETYPEMAP.put("dll", R.drawable.ic_type_dll);
		FILETYPEMAP.put("doc", R.drawable.ic_type_doc);
		FILETYPEMAP.put("docx", R.drawable.ic_type_docx);
		FILETYPEMAP.put("dwf", R.drawable.ic_type_dwf);
		FILETYPEMAP.put("exe", R.drawable.ic_type_exe);
		FILETYPEMAP.put("fla", R.drawable.ic_type_fla);
		FILETYPEMAP.put("gif", R.drawable.ic_type_img);
		FILETYPEMAP.put("htm", R.drawable.ic_type_htm);
		FILETYPEMAP.put("html", R.drawable.ic_type_html);
		FILETYPEMAP.put("images", R.drawable.ic_type_img);
		FILETYPEMAP.put("ini", R.drawable.ic_type_ini);
		FILETYPEMAP.put("iso", R.drawable.ic_type_iso);
		FILETYPEMAP.put("java", R.drawable.ic_type_java);
		FILETYPEMAP.put("jpeg", R.drawable.ic_type_img);
		FILETYPEMAP.put("jpg", R.drawable.ic_type_img);
		FILETYPEMAP.put("js", R.drawable.ic_type_js);
		FILETYPEMAP.put("jsp", R.drawable.ic_type_jsp);
		FILETYPEMAP.put("lnk", R.drawable.ic_type_lnk);
		FILETYPEMAP.put("mdb", R.drawable.ic_type_mdb);
		FILETYPEMAP.put("mov", R.drawable.ic_type_mov);
		FILETYPEMAP.put("mp3", R.drawable.ic_type_mp3);
		FILETYPEMAP.put("mp4", R.drawable.ic_type_mp4);
		FILETYPEMAP.put("mpg", R.drawable.ic_type_mpg);
		FILETYPEMAP.put("pdf", R.drawable.ic_type_pdf);
		FILETYPEMAP.put("php", R.drawable.ic_type_php);
		FILETYPEMAP.put("png", R.drawable.ic_type_img);
		FILETYPEMAP.put("ppt", R.drawable.ic_type_ppt);
		FILETYPEMAP.put("pptx", R.drawable.ic_type_pptx);
		FILETYPEMAP.put("pps", R.drawable.ic_type_pps);
		FILETYPEMAP.put("psd", R.drawable.ic_type_psd);
		FILETYPEMAP.put("qt", R.drawable.ic_type_qt);
		FILETYPEMAP.put("quicktime", R.drawable.ic_type_quicktime);
		FILETYPEMAP.put("rar", R.drawable.ic_type_rar);
		FILETYPEMAP.put("reg", R.drawable.ic_type_reg);
		FILETYPEMAP.put("rm", R.drawable.ic_type_rm);
		FILETYPEMAP.put("rmvb", R.drawable.ic_type_rmvb);
		FILETYPEMAP.put("shtml", R.drawable.ic_type_shtml);
		FILETYPEMAP.put("swf", R.drawable.ic_type_swf);
		FILETYPEMAP.put("tb", R.drawable.ic_type_tb);
		FILETYPEMAP.put("tif", R.drawable.ic_type_img);
		FILETYPEMAP.put("torrent", R.drawable.ic_type_torrent);
		FILETYPEMAP.put("txt", R.drawable.ic_type_txt);
		FILETYPEMAP.put("vbs", R.drawable.ic_type_vbs);
		// Three video keys point at the same drawable.
		FILETYPEMAP.put("video", R.drawable.ic_type_video);
		FILETYPEMAP.put("video2", R.drawable.ic_type_video);
		FILETYPEMAP.put("video3", R.drawable.ic_type_video);
		FILETYPEMAP.put("vsd", R.drawable.ic_type_vsd);
		FILETYPEMAP.put("wav", R.drawable.ic_type_wav);
		FILETYPEMAP.put("wma", R.drawable.ic_type_wma);
		FILETYPEMAP.put("wmv", R.drawable.ic_type_wmv);
		FILETYPEMAP.put("xls", R.drawable.ic_type_xls);
		FILETYPEMAP.put("xlsx", R.drawable.ic_type_xlsx);
		FILETYPEMAP.put("xml", R.drawable.ic_type_xml);
		FILETYPEMAP.put("xsl", R.drawable.ic_type_xsl);
		FILETYPEMAP.put("zip", R.drawable.ic_type_zip);
		// These five keys were already put above; HashMap.put replaces the old value with the same
		// drawable, so the map still holds 68 distinct keys.
		FILETYPEMAP.put("jpg", R.drawable.ic_type_img);
		FILETYPEMAP.put("jpeg", R.drawable.ic_type_img);
		FILETYPEMAP.put("png", R.drawable.ic_type_img);
		FILETYPEMAP.put("bmp", R.drawable.ic_type_img);
		FILETYPEMAP.put("gif", R.drawable.ic_type_img);
	}

}
