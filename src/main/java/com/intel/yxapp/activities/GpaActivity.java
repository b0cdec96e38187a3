/*
 * Empty activity adding nothing to the Activity it extends.
 */
package com.intel.yxapp.activities;

import android.app.Activity;

public class GpaActivity extends Activity {
}
