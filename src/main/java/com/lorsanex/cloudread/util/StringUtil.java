package com.lorsanex.cloudread.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.lorsanex.cloudread.constant.SysConstants;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers: checks, formatting, and emoticon and link spans.
 */
public class StringUtil {

	/** An emoticon code as the emoticon panel inserts it, e.g. "[微笑]". */
	private static final Pattern EMOTION_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");
	/** A topic, "#name#". */
	private static final Pattern TOPIC_PATTERN = Pattern.compile("#([^#]+?)#");
	private static final Pattern TEL_PATTERN = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Whether str is not null and min to max characters long. */
	public static boolean checkLength(String str, int min, int max) {
		return str != null && str.length() >= min && str.length() <= max;
	}

	/** An 11-digit mainland mobile number. */
	public static boolean checkTel(String tel) {
		return tel != null && TEL_PATTERN.matcher(tel).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	/** Two digits at least: 5 gives "05". */
	public static String number2String(int number) {
		return number < 10 && number >= 0 ? "0" + number : String.valueOf(number);
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss" (sorts as text). */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** A byte count as B, KB, MB or GB with up to two decimals. */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** A voice message length in seconds: 12 gives 12", 65 gives 1'05". */
	public static String formatMediaDuration(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		if (seconds < 60) {
			return seconds + "\"";
		}
		return (seconds / 60) + "'" + number2String(seconds % 60) + "\"";
	}

	/**
	 * Half-width characters to full-width, so that a TextView does not break lines early at
	 * mixed Latin and Chinese text.
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/** The list without repeated elements, first occurrences kept in order; null gives an empty list. */
	public static <T> List<T> removeDuplicateWithOrder(List<T> list) {
		if (list == null) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(new LinkedHashSet<T>(list));
	}

	/** The text with each emoticon code (a key of SysConstants.RESMAPs) drawn as its image. */
	public static SpannableString getComplexPicStr(Context context, String str, float textSize) {
		return getComplexPicStr2(context, str, textSize);
	}

	/**
	 * The text with each emoticon code (a key of SysConstants.RESMAPs) drawn as its image, sized
	 * to the text size. Unknown codes stay as text.
	 */
	public static SpannableString getComplexPicStr2(Context context, String str, float textSize) {
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		if (TextUtils.isEmpty(str)) {
			return spannable;
		}
		int size = (int) (textSize * 1.2f);
		Matcher matcher = EMOTION_PATTERN.matcher(str);
		while (matcher.find()) {
			Integer resId = SysConstants.RESMAPs.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Drawable drawable;
			try {
				drawable = context.getResources().getDrawable(resId);
			} catch (RuntimeException e) {
				continue;
			}
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/** Makes the web addresses in the text view clickable. */
	public static void addLinkifyWebURL(TextView textView) {
		Linkify.addLinks(textView, Linkify.WEB_URLS);
	}

	/**
	 * Makes each "#topic#" in the text view a link to scheme + topic (the topic screen reads the
	 * name from the link), except the topics in ignore (may be null). Keeps earlier links.
	 */
	public static void addLinkifyTopic(TextView textView, String scheme, final List<String> ignore) {
		Linkify.addLinks(textView, TOPIC_PATTERN, scheme, new Linkify.MatchFilter() {
			@Override
			public boolean acceptMatch(CharSequence s, int start, int end) {
				if (ignore == null) {
					return true;
				}
				String topic = s.subSequence(start + 1, end - 1).toString();
				return !ignore.contains(topic);
			}
		}, new Linkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher match, String url) {
				return match.group(1);
			}
		});
	}
}
