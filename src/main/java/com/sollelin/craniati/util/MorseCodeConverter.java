package com.sollelin.craniati.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns text into a vibration pattern in Morse code: off and on times in milliseconds, starting
 * with an off time, as Vibrator.vibrate(long[], int) takes them. Characters without a code are
 * left out.
 */
public class MorseCodeConverter {

	private static final long DOT = 100;
	private static final long DASH = DOT * 3;
	private static final long SYMBOL_GAP = DOT;
	private static final long LETTER_GAP = DOT * 3;
	private static final long WORD_GAP = DOT * 7;

	private static final String[] LETTERS = { ".-", "-...", "-.-.", "-..", ".", "..-.", "--.",
			"....", "..", ".---", "-.-", ".-..", "--", "-.", "---", ".--.", "--.-", ".-.", "...",
			"-", "..-", "...-", ".--", "-..-", "-.--", "--.." };

	private static final String[] DIGITS = { "-----", ".----", "..---", "...--", "....-",
			".....", "-....", "--...", "---..", "----." };

	public static long[] pattern(String text) {
		List<Long> times = new ArrayList<Long>();
		// The first pulse starts at once.
		long gap = 0;
		for (char c : text.toLowerCase().toCharArray()) {
			String code = null;
			if (c >= 'a' && c <= 'z') {
				code = LETTERS[c - 'a'];
			} else if (c >= '0' && c <= '9') {
				code = DIGITS[c - '0'];
			} else if (c == ' ' && !times.isEmpty()) {
				gap = WORD_GAP;
			}
			if (code != null) {
				for (char symbol : code.toCharArray()) {
					times.add(gap);
					times.add(symbol == '.' ? DOT : DASH);
					gap = SYMBOL_GAP;
				}
				gap = LETTER_GAP;
			}
		}
		long[] pattern = new long[times.size()];
		for (int i = 0; i < pattern.length; i++) {
			pattern[i] = times.get(i);
		}
		return pattern;
	}
}
