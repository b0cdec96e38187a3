/*
 * Behaves exactly like CustomDisplayer_rectangle; only the constructor is declared, and it passes
 * the radius up.
 */
package com.intel.yxapp.custom;

/**
 * The rectangle displayer of the product list pictures (ProductAdapter).
 */
public class CustomDisplayer_rectangle_MyCollection_filter_product extends CustomDisplayer_rectangle {

	public CustomDisplayer_rectangle_MyCollection_filter_product(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
