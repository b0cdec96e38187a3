/*
 * Declares an empty class with no fields, constructors beyond the default, or methods.
 */
package com.intel.yxapp.beans;

public class WebViewBean {

}
