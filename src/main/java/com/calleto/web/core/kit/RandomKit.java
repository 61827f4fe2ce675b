/*
 * Builds random codes from a fixed set of letters and digits using SecureRandom.
 */
package com.calleto.web.core.kit;

import java.security.SecureRandom;
import java.util.Random;

public class RandomKit {
	private RandomKit() { }
	private final static String[] STR_ARRAY = { "3", "4", "5", "6", "7", "8",
			"9", "a", "A", "b", "B", "d", "D", "e", "E", "f", "F", "g", "G",
			"h", "h", "H", "j", "J", "m", "M", "n", "N", "q", "Q", "r", "R",
			"t", "T", "y", "Y" };
	
	/**
	 * Each position draws independently from STR_ARRAY; a zero or negative length yields an empty
	 * string.
	 */
	public static String genRandonCode(int codeLength) {
		Random random = new SecureRandom();
		String sRand = "";
		for (int i = 0; i < codeLength; i++) {
			String rand = String.valueOf(STR_ARRAY[random.nextInt(STR_ARRAY.length)]);
			sRand += rand;
		}
		return sRand;
	}
	
	/**
	 * Prints one sample eight-character code.
	 */
	public static void main(String[] args) {
		System.out.println(genRandonCode(8));
	}
}
