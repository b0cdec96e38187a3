/*
 * DoUpload takes a path, a string map and varargs strings, and creates a MultipartEntityBuilder.
 */
package com.intel.yxapp.utils;

import java.util.Map;

import org.apache.http.entity.mime.MultipartEntityBuilder;

public class UploadTool {
	
	public static void DoUpload(String path,Map<String,String> parameterss,String... uploadFiles) {
		
		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();  
    }

}
