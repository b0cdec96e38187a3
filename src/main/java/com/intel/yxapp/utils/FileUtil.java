/*
 * Writes a byte array to a file, creating the directory path first.
 */
package com.intel.yxapp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static void createFile(String dirname, String fileName, byte[] bytes)
			throws IOException {
		File dir = new File(dirname);
		// The return value is ignored. An existing directory is fine, and a real failure surfaces
		// when the stream opens.
		dir.mkdirs();
		File file = new File(dir, fileName);
		file.createNewFile();
		// Opening without append truncates any existing file, so its content is replaced by the
		// bytes.
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(bytes);
		fos.close();
	}

}
