/*
 * Declares an empty utility class with no members.
 */
package com.intel.yxapp.utils;

public class DiskUtil {
}
