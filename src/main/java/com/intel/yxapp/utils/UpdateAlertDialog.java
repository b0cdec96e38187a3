/*
 * Declares only a private static AlertDialog field, dialog_, and no methods.
 */
package com.intel.yxapp.utils;

import android.app.AlertDialog;

public class UpdateAlertDialog {

    private static AlertDialog dialog_;

}
