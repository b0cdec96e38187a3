/*
 * Adds nothing to CustomDisplayer_rectangle; it passes the radius up and shows bitmaps unchanged.
 */
package com.intel.yxapp.custom;

/**
 * The rectangle displayer of the my-products list and similar-product pictures.
 */
public class CustomDisplayer_rectangle_MyCollection extends CustomDisplayer_rectangle {

	public CustomDisplayer_rectangle_MyCollection(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
