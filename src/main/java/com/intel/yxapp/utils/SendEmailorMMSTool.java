/*
 * Declares an empty class with no fields or methods.
 */
package com.intel.yxapp.utils;

public class SendEmailorMMSTool {
}
