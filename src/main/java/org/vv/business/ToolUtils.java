package org.vv.business;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ToolUtils {

	/**
	 * Seconds as "mm:ss": 2700 gives "45:00".
	 */
	public static String showTime(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * count distinct random indexes in 0..size-1; size must be at least count.
	 */
	public static int[] getRandomIndex(int size, int count) {
		List<Integer> all = new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			all.add(i);
		}
		Collections.shuffle(all);
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = all.get(i);
		}
		return result;
	}
}
