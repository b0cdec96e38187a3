/*
 * Listener with hooks for a resize, a keyboard height and keyboard display.
 */
package com.intel.yxapp.interfaces_base;

public interface OnResizeListener {
    void OnResize();
    void getKeyBoardHeight(int keyBoardHeight);
    void OnKeyBoardShow();
}
