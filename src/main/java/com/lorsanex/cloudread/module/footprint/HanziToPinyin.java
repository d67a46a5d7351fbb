package com.lorsanex.cloudread.module.footprint;

import java.io.UnsupportedEncodingException;

/**
 * Turns Chinese text into the lower-case pinyin initials of its characters, so that a place name
 * can be found by typing them ("天安门" gives "tam"). It uses the GB2312 order: the first-level
 * characters are sorted by pinyin, so the code position tells the initial. Other characters
 * (letters, digits, rare Hanzi) are kept as they are.
 */
public class HanziToPinyin {

	/** GB2312 positions (zone * 100 + place) where each initial starts; the last ends the table. */
	private static final int[] SEC_POS_VALUES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
			5249, 5590 };
	private static final char[] FIRST_LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j',
			'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * The initials of the given text; null gives "".
	 */
	public static String getSpells(String characters) {
		if (characters == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < characters.length(); i++) {
			char ch = characters.charAt(i);
			if (ch < 0x80) {
				buffer.append(ch);
			} else {
				buffer.append(getFirstLetter(ch));
			}
		}
		return buffer.toString();
	}

	private static char getFirstLetter(char ch) {
		byte[] bytes;
		try {
			bytes = String.valueOf(ch).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return ch;
		}
		if (bytes.length < 2) {
			return ch;
		}
		int secPosValue = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < FIRST_LETTERS.length; i++) {
			if (secPosValue >= SEC_POS_VALUES[i] && secPosValue < SEC_POS_VALUES[i + 1]) {
				return FIRST_LETTERS[i];
			}
		}
		return ch;
	}
}
