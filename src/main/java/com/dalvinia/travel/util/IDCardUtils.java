package com.dalvinia.travel.util;

/**
 * Checks Chinese resident ID numbers.
 */
public class IDCardUtils {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/** True if idCardNo is 17 digits followed by the right check code (a digit or X). */
	public static boolean IDCardValidate(String idCardNo) {
		if (!idCardNo.matches("\\d{17}[\\dxX]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCardNo.charAt(i) - '0') * WEIGHTS[i];
		}
		return Character.toUpperCase(idCardNo.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}
}
