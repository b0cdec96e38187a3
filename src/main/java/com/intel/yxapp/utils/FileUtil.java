package com.intel.yxapp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static void createFile(String dirname, String fileName, byte[] bytes)
			throws IOException {
		File file = new File(dirname);
		// mkdirs creates any missing parent directories. The stream then truncates an existing
		// file.
		file.mkdirs();
		File file_ = new File(file, fileName);
		file_.createNewFile();
		FileOutputStream fos = new FileOutputStream(file_);
		fos.write(bytes);
		fos.close();
	}

}
