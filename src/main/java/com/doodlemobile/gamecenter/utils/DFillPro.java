/*
 * Reads, writes, checks and deletes whole files as byte arrays, either in the app's private files
 * directory through a Context (innerPhone) or in one directory on external storage (SDCard).
 * Failures are caught and printed, and show up only as a null or false result. SDCard keeps that
 * directory in a static path that hasSDCard rebuilds, so hasSDCard should run before the other
 * SDCard methods.
 */
package com.doodlemobile.gamecenter.utils;

import android.content.Context;
import android.os.Environment;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DFillPro{

	public static class innerPhone{
		public static boolean hasFile(String fileName,Context context) {
			// files are kept in the app's private files directory
			try {
				// A name containing a path separator makes getFileStreamPath throw, and that case
				// is reported as absent.
				return context.getFileStreamPath(fileName).exists();
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		
		public static byte[] getFile(String fileName,Context context) {
			if(hasFile(fileName,context)){
				try (FileInputStream fin = context.openFileInput(fileName)) {
		        	// The buffer is sized from available() and filled by one read. Null comes back
		        	// when the file is absent or reading throws.
		        	byte[] file=new byte[fin.available()];
		        	fin.read(file);
		            return file;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		public static void saveFile(String fileName, byte[] data,Context context) {
			// MODE_PRIVATE replaces any existing content. A failure is only printed, so the caller
			// cannot tell it happened.
			try (FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
				fout.write(data);
				fout.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public static void deleteFile(String fileName,Context context) {
			try {
				context.deleteFile(fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static class SDCard {
		/**
		 * This default stays in use until hasSDCard rewrites it. Every SDCard file method appends
		 * the file name to it.
		 */
		private static String SDCARDPATH_GAME_DIR = "/mnt/sdcard/.dmplatform/"+".dmgames"+"/";

		// also selects the apps or games directory on the external storage
		public static boolean hasSDCard(){
			String sdPath = Environment.getExternalStorageDirectory()
					.getPath();
			// gAppType 1 selects the .dmapps directory, and any other value selects .dmgames.
			if(DoodleMobileAnaylise.gAppType == 1) {
				SDCARDPATH_GAME_DIR = sdPath + File.separator + ".dmplatform"
						+ "/" + ".dmapps" + File.separator;
			} else {
				SDCARDPATH_GAME_DIR = sdPath + File.separator + ".dmplatform"
						+ "/" + ".dmgames" + File.separator;
			}
			
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		}
		
		public static boolean hasFile(String fileName){
			File file=new File(SDCARDPATH_GAME_DIR+fileName);
			return file.exists();
		}
		
		public static boolean hasDIR(String path) {
				boolean b=false;
				try{
					File file = new File(path);
					// Creates any missing parent directories too. The result is whether the path
					// exists afterwards, or false if an exception was caught.
					if (!file.exists()) {
						file.mkdirs();
					}
					b=file.exists();
				}catch(Exception e){
					e.printStackTrace();
				}
				return b;
		}
		
		public static byte[] getFile(String fileName){
			if(hasDIR(SDCARDPATH_GAME_DIR)){
				if(hasFile(fileName)){
					try(FileInputStream fin=new FileInputStream(SDCARDPATH_GAME_DIR+fileName)){
						byte[] file=new byte[fin.available()];
						fin.read(file);
						return file;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
			return null;
		}
		
		
		
		public static void saveFile(String fileName,byte[] data){
			try{
				// Nothing is written when the directory neither exists nor can be created.
				if(hasDIR(SDCARDPATH_GAME_DIR)){
					try(FileOutputStream fout=new FileOutputStream(SDCARDPATH_GAME_DIR+fileName)){
						fout.write(data);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		public static void deleteFile(String fileName){
			try {
				File file = new File(SDCARDPATH_GAME_DIR+fileName);
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
