package com.priterix.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * IO工具
 */
public class IOUtil {

	/**
	 * 讀取檔案Bytes
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static byte[] readFile(String path) throws IOException {
		return readFile(new File(path));
	}
	
	/**
	 * 讀取檔案Bytes
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static byte[] readFile(File file) throws IOException {
		// Open file
	    RandomAccessFile f = new RandomAccessFile(file, "r");
	    try {
	        // Get length
	        long longlength = f.length();
	        // A file longer than Integer.MAX_VALUE bytes overflows this cast.
	        int length = (int) longlength;        
	        byte[] data = new byte[length];
	        // Blocks until the whole array is filled and throws EOFException if the file shrinks
	        // first.
	        f.readFully(data);
	        return data;
	    } finally {
	        // Closes the file even when reading throws.
	        f.close();
	    }
	}
	
}
