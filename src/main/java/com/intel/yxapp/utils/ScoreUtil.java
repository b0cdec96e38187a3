/*
 * Declares doAddintegral, whose body is empty, so calling it has no effect.
 */
package com.intel.yxapp.utils;

public class ScoreUtil {

	public static void doAddintegral() {
	}
}
