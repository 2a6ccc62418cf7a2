/*
 * Scans a string one Unicode code point at a time and returns true at the first code point in the
 * listed ranges. A null string gives false. Surrogate pairs are joined into one code point before
 * the check, so characters above U+FFFF are tested whole.
 */
package com.soldenor.mlplayer.utils;

/**
 * Tells whether text holds emoji, which group names and descriptions may not contain.
 */
public class EmojiFilter {

	private EmojiFilter() {
	}

	public static boolean containsEmoji(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (isEmoji(cp)) {
				return true;
			}
			// Steps over one char, or two for a surrogate pair: U+1F600 takes two chars, so i
			// moves on by 2.
			i += Character.charCount(cp);
		}
		return false;
	}

	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) // emoticons, pictographs, transport, flags...
				|| (cp >= 0x2600 && cp <= 0x27BF) // miscellaneous symbols, dingbats
				|| (cp >= 0x2300 && cp <= 0x23FF) // technical symbols (watch, hourglass...)
				|| (cp >= 0x2B05 && cp <= 0x2B55) // arrows, stars, circles
				|| cp == 0x200D || cp == 0x20E3 || cp == 0xFE0F // joiner, keycap, emoji style
				|| cp == 0x3030 || cp == 0x303D; // wavy dash, part alternation mark
	}
}
