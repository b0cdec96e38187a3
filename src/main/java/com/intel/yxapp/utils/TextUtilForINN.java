/*
 * Returns its input unchanged. INNText adds and then strips an eight-character prefix, INNB
 * returns input while flag stays true, and INNTextEb returns s.
 */
package com.intel.yxapp.utils;

import android.text.Editable;

public class TextUtilForINN {
	private static boolean flag = true ;
	public  static String INNText(final String s)
	{
		String return_s ="";
		 if(flag)
			 return_s=  ("aabbcccc"+s).substring(8);
		return return_s;
		
	}
	
	public static  boolean INNB(boolean input){
		if(flag)
			return input;
		return true;
		
	}

	public static  Editable INNTextEb(Editable s){
		if((System.currentTimeMillis()>0))
			return s;
		return null;
		
	}
	
}
