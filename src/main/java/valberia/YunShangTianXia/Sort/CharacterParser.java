/*
 * Turns text into pinyin one char at a time through pinyin4j. A single shared instance holds the
 * output format, which the constructor sets once and getSpelling then only reads.
 */
package valberia.YunShangTianXia.Sort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音: gives the lower-case toneless pinyin of Chinese characters (the first reading
 * of each) and keeps every other character as it is.
 */
public class CharacterParser {
	
	private static CharacterParser instance = new CharacterParser();
	private HanyuPinyinOutputFormat format;
	
	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so every syllable is plain lower-case letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}
	
	public static CharacterParser getInstance() {
		return instance;
	}
	
	public String getSpelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// No reading means the character is not Chinese.
			if (pinyins != null && pinyins.length > 0) {
				// Only the first reading is taken, so a character with several readings gives the
				// one pinyin4j lists first; for example "北京A" becomes "beijingA".
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
