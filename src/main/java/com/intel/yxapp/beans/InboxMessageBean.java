/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.intel.yxapp.beans;

public class InboxMessageBean {

}
