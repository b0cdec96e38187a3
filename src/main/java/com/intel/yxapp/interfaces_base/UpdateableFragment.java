/*
 * Interface for components that take new string content through update.
 */
package com.intel.yxapp.interfaces_base;

public interface UpdateableFragment {
    void update(String content);
}
