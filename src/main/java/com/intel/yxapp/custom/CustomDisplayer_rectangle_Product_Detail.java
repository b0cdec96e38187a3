/*
 * Same behaviour as CustomDisplayer_rectangle, under a separate type for the detail screens.
 */
package com.intel.yxapp.custom;

/**
 * The rectangle displayer of the product detail picture pages.
 */
public class CustomDisplayer_rectangle_Product_Detail extends CustomDisplayer_rectangle {

	public CustomDisplayer_rectangle_Product_Detail(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
