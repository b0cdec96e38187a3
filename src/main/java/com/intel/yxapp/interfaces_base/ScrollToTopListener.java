/*
 * Single no-argument hook, ScrollTOTOP, that implementers run when it is called.
 */
package com.intel.yxapp.interfaces_base;

public interface ScrollToTopListener {
	void ScrollTOTOP();
}
