/*
 * Grades password strength by counting how many of four character kinds appear, once the length is
 * within 6 to 30.
 */
package cn.com.syrerel.yimei.utils;

/**
 * 校验 工具类
 * 
 */
public class ValidateUtils {
	/**
	 * 密码强度效验的方法
	 */
	public static int validatePwGrade(String pw) {
		// Returns 0 below 6 characters, -1 above 30, and otherwise 1 to 4. Example: Abc123 gives
		// 3.
		int pwLength = pw.length();
		int pwGrade = 0;
		int totalGrade = pwGrade;
		boolean b = true;
		if (pwLength < 6) {
			pwGrade = 0;
			b = false;
		}
		if (pwLength > 30) {
			pwGrade = -1;
			b = false;
		}
		if (b) {
			int k = 0x0000;
			for (int i = 0; i < pwLength; i++) {
				k |= charMode(pw.charAt(i));
			}
			pwGrade = bitTotal(k);
		}
		totalGrade = pwGrade;
		return totalGrade;
	}

	private static int charMode(char iN) {
		// ASCII digits, capitals and lowercase letters give bits 1, 2 and 4; any other character
		// gives 8.
		if (iN >= 0x0030 && iN <= 0x0039)
			return 1;
		else if (iN >= 0x0041 && iN <= 0x005a)
			return 2;
		else if (iN >= 0x0061 && iN <= 0x007a)
			return 4;
		else
			return 8;
	}

	private static int bitTotal(int num) {
		int modes = 0;
		// Counts the set bits among the low four, so each kind counts once however often it
		// appears.
		for (int i = 0; i < 4; i++) {
			if ((num & 1) > 0)
				modes++;
			num >>>= 1;
		}
		return modes;
	}
}
