package com.caldeto.rcmobile.utils;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Utility class that contains helper methods to read and write information into
 * the internal and external storage.
 * 
 * 
 */
public class StorageUtils {

	private static final String APPLOG = "RcMobile";

	/**
	 * File prefix used to detect the files to be removed from the external
	 * storage.
	 */
	private static final String CLIP_FILES_PREFIX = "caldeto-clip";

	/**
	 * The application.
	 */
	private Application application;

	/**
	 * @param application
	 *            The android application who is going to use this util class.
	 */
	public StorageUtils(Application application) {
		super();
		this.application = application;
	}

	/**
	 * Stores a video clip into the internal storage.
	 * 
	 * @param fileName The name of the file to be stored.
	 * @param mediaBytes The array of bytes to be read from memory
	 */
	public boolean saveFileIntoInternalStorage(String fileName, byte[] mediaBytes) {

		FileOutputStream fos = null;

		try {
			// Null bytes are logged and reported as false before any file is opened.
			if (mediaBytes == null) {
				throw new Exception(String.format(
						"Bytes for file '%s' are null.", fileName));
			}

			/*
			 * We have to save the byte array into internal storage. The
			 * openFileOutput() method opens a private file associated with this
			 * Context's application package for writing. Creates the file if it
			 * doesn't already exist.
			 */
			fos = application.openFileOutput(fileName, Context.MODE_PRIVATE);
			// MODE_PRIVATE replaces any existing file of the same name instead of appending.
			fos.write(mediaBytes);

			Log.i(APPLOG, String.format(
					"Saved file named '%s' into internal storage filesystem.",
					fileName));

			return true;

		} catch (Exception e) {
			Log.e(APPLOG,
					String.format(
							"Error saving file named '%s' into internal storage filesystem. Cause: '%s'",
							fileName, e.getMessage()));
		} finally {

			// Runs on success and failure; closeQuietly ignores the null stream left by an early
			// failure.
			IOUtils.closeQuietly(fos);
		}

		return false;
	}

	/**
	 * Checks if a file exists in the internal storage filesystem of the device.
	 * 
	 * @param fileName
	 *            The name of the file to look for.
	 * @return True if the file exists in the internal storage filesystem and
	 *         false otherwise.
	 */
	public boolean fileExistsInInternalStorage(String fileName) {

		boolean result = false;

		/*
		 * Get the list of all files in internal application storage space.
		 */
		String[] filenames = application.fileList();

		for (String well : filenames) {
			// Exact, case-sensitive match against the names in the private files directory.
			if (well.equals(fileName)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Deletes all the clip files from the internal storage.
	 */
	public void deleteAllClipFilesFromInternalStorage() {

		String[] filenames = application.fileList();

		for (String well : filenames) {
			// Only clip files are removed, as from the external storage; a failed delete is only
			// logged.
			if (well.startsWith(CLIP_FILES_PREFIX)) {
				deleteFileFromInternalStorage(well);
			}
		}
	}

	/**
	 * Deletes a file from the file system.
	 * 
	 * @param fileName
	 *            The name of the file to delete.
	 */
	public void deleteFileFromInternalStorage(String fileName) {

		// Also false for a missing file; either way this only logs.
		boolean deletedFile = application.deleteFile(fileName);

		if (deletedFile) {
			Log.i(APPLOG, String.format(
					"File '%s' deleted from the internal storage.", fileName));
		} else {
			Log.w(APPLOG, String.format(
					"File '%s' not deleted from the internal storage.",
					fileName));
		}
	}

	/**
	 * Stores a video clip into the external storage.
	 * 
	 * @param fileName
	 *            The name of the file to be stored.
	 * @param mediaBytes
	 *            The array of bytes to be read from memory
	 * @return True if the file has been properly saved and false otherwise.
	 */
	public boolean saveFileIntoExternalStorage(String fileName,
			byte[] mediaBytes) { 
		boolean result = false;

		FileOutputStream fos = null;

		File sdCard = Environment.getExternalStorageDirectory();

		try {
			// Writes at the top of external storage, replacing any file of the same name.
			// deleteAllClipFilesFromExternalStorage removes it only if the name starts with
			// CLIP_FILES_PREFIX.
			fos = new FileOutputStream(sdCard.getAbsolutePath() + "/"
					+ fileName);

			fos.write(mediaBytes);

			Log.i(APPLOG, String.format(
					"Saved file named '%s' into external storage filesystem.",
					fileName));

			result = true;

		} catch (IOException e) {
			e.printStackTrace();
			Log.e(APPLOG, String.format(
					"Error saving file named '%s' into external storage filesystem. Cause: '%s'",
					fileName, e.getMessage()));
		} finally {
			IOUtils.closeQuietly(fos);
		}

		return result;
	}

	/**
	 * Checks if a file exists in the external storage filesystem of the device.
	 * 
	 * @param fileName
	 *            The name of the file to look for.
	 * @return True if the file exists in the external storage filesystem and
	 *         false otherwise.
	 */
	public boolean fileExistsInExternalStorage(String fileName) {

		boolean result = false;
		
		File sdCard = Environment.getExternalStorageDirectory();
		
		// Existence is tested by opening the file, so a directory or an unreadable file also
		// reports false.
		String pathFile = String.format("%s/%s", sdCard.getAbsolutePath(), fileName);
		
		try {
			FileInputStream fis = new FileInputStream(pathFile);
			IOUtils.closeQuietly(fis);
			result = true; 
			
		} catch (FileNotFoundException e) {			
		} 

		return result;
	}

	/**
	 * Deletes all the clip files from the external storage.
	 */ 
	public void deleteAllClipFilesFromExternalStorage() { 

		File sdCard = Environment.getExternalStorageDirectory();
		// listFiles returns null when the directory cannot be listed, and then nothing is deleted.
		// Only the top level is scanned, and the prefix match is case-sensitive.
		File[] fileList = sdCard.listFiles();

		if (fileList != null) {
			boolean deletedFile = false;
			String fileName = null;

			for (File f : fileList) {
				fileName = f.getName();

				if (fileName.startsWith(CLIP_FILES_PREFIX)) {

					deletedFile = f.delete();

					if (deletedFile) {
						Log.i(APPLOG,
								String.format(
										"File '%s' deleted from the external storage.",
										fileName));
					} else {
						Log.w(APPLOG,
								String.format(
										"File '%s' not deleted from the external storage.",
										fileName));
					}
				} 
			}
		}
	}
	
	/**
	 * Gets the array of bytes backing the document with the given name from the internal storage.
	 * 
	 * @param fileName The name of the file to be obtained.
	 * @return The array of bytes of the document or NULL if an error occurs.
	 */
	public byte[] getBytesFromInternalStorage(final String fileName) {

		byte[] result = null;

		InputStream is = null;

		try { 
			is = application.openFileInput(fileName);

			// Reads the whole file into memory. On failure the result stays null.
			result = IOUtils.toByteArray(is);

		} catch (FileNotFoundException e) {
			e.printStackTrace();

			Log.e(APPLOG, String.format("File not found in internal storage: %s", fileName));
		} catch (IOException e) {
			e.printStackTrace();

			Log.e(APPLOG, String.format("Error getting file from internal storage: %s", fileName));
		} finally {
			IOUtils.closeQuietly(is);
		}

		return result;
	}

}
