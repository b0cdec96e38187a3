/*
 * An Android test case whose only method has an empty body.
 */
package com.intel.yxapp.test;

import android.test.AndroidTestCase;

public class Test extends AndroidTestCase {

	void Testaa(){
		
	};
}
