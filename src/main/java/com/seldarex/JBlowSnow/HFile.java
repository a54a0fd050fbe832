/*
 * Static helpers that check whether a path exists as anything, as a file or as a directory, and
 * that write one string to a file.
 */
package com.seldarex.JBlowSnow;

import java.io.File;
import java.io.FileOutputStream;

public class HFile {

	static public boolean is_exist(String str_path){
		File f = new File(str_path);
		return f.exists();
	}

	static public boolean is_file_exist(String str_path){
		File f = new File(str_path);
		// isFile is true only for regular files, not for directories.
		return f.isFile();
	}

	static public boolean is_dir_exist(String str_path){
		File f = new File(str_path);
		return f.isDirectory();
	}

	static public int write_to_file(String path,String strInfo){
		try{
	        File f = new File(path);
	        // FileOutputStream creates the file or truncates an existing one.
	        FileOutputStream fos = new FileOutputStream(f) ;  
	        byte [] header= new byte[] {};
	        fos.write(header);
	        // This charset is UTF-16 little-endian without a byte-order mark.
	        fos.write( strInfo.getBytes("UnicodeLittleUnmarked") );
	        fos.close();
	        }catch(Exception e){
	        	System.out.println(e);
	        	// Any failure is printed and reported as -1; success returns 0.
	        	return -1;
	        }
	        return 0;
	}
	
	
}
