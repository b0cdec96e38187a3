/*
 * Declares an empty class with no fields or methods.
 */
package com.intel.yxapp.activities;

public class PresentDetails {

}
