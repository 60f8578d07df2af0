/*
 * Updates local files from an HTTP server and downloads missing ones. The server's
 * file_versions.txt is read as a properties list mapping file names to integer versions. Each file
 * whose server version is newer than its current version is fetched while a lock is held, so only
 * one updater works at a time. If any file was updated and the caller asked for it, the user is
 * told and the process exits.
 */
package gr.cyralix.ktel.common.util;

import gr.cyralix.ktel.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

public class FileUpdater {

	/**
	 * Serves as the update lock. Binding a fixed local port can succeed in only one process at a
	 * time, and a non-null value means this class already holds the port.
	 */
	private static ServerSocket lockServerSocket = null;
	private MyProperties properties;
	private int[] fileCurrentVersions;
	private String[] filenames;
	private boolean exitOnSuccesfullUpdate;
	
	public FileUpdater(MyProperties properties, int[] fileCurrentVersions, String[] filenames, boolean exitOnSuccesfullUpdate) {
		this.properties = properties;
		this.fileCurrentVersions = fileCurrentVersions;
		this.filenames = filenames;
		this.exitOnSuccesfullUpdate = exitOnSuccesfullUpdate;
	}

	/**
	 * Gives every file the same current version, e.g. three names with version 5 become {5, 5, 5}.
	 */
	public static boolean checkForUpdate(MyProperties properties, int commonfileCurrentVersion, String[] filenames, boolean exitOnSuccesfullUpdate) {
		int[] fileCurrentVersions = new int[filenames.length];
		for (int i = 0; i<fileCurrentVersions.length; i++) {
			fileCurrentVersions[i] = commonfileCurrentVersion;
		}
		return checkForUpdate(properties, fileCurrentVersions, filenames, exitOnSuccesfullUpdate);
	}
	
	/**
	 * Any exception from construction or the check is logged and reported as false rather than
	 * thrown.
	 */
	public static boolean checkForUpdate(MyProperties properties, int[] fileCurrentVersions, String[] filenames, boolean exitOnSuccesfullUpdate) {
		boolean succeeded = false;
		try {
			FileUpdater updater = new FileUpdater(properties, fileCurrentVersions, filenames, exitOnSuccesfullUpdate);
			succeeded = updater.checkForUpdate();
		} catch (Exception e) {
			MyLogger.getDefaultLogger().error("Error checking for updates", e, false);
		}
		return succeeded;
	}
	
	/**
	 * Both properties must be set. The versions list is then fetched once and each name in
	 * filenames is checked by index against fileCurrentVersions, so the two arrays must line up.
	 */
	public boolean checkForUpdate() {
	
		String urlPrefix = properties.getProperty("update.server.url.prefix");
		String targetPath = properties.getProperty("update.target.path");

		if (urlPrefix == null || targetPath == null) {
			MyLogger.getDefaultLogger().warning("Both url prefix and target path are needed in order to check for update", null, false);
			return false;
		}
		
		Properties fileVersions;
		
		try {
			URL url = new URL(urlPrefix + "/" + "file_versions.txt");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			
			fileVersions = new Properties();
			InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				fileVersions.load(reader);
			} finally {
				try {reader.close();} catch (Exception e) { }
			}

		} catch (Exception e) {
			MyLogger.getDefaultLogger().error("Error downloading file versions", e, false);
			return false;
		}

		boolean succesfullUpdatePerformed = false;
		boolean updateFailed = false;
		
		// A missing or non-integer server version only logs a warning and moves on to the next
		// file, and equal versions are left alone. For example, current 5 with server "7" updates
		// the file, "abc" is skipped, and 3 logs an older-version warning.
		for (int i=0; i<filenames.length; i++) {
			int currentVersion = fileCurrentVersions[i];
			String filename = filenames[i];
			
			String versionValue = fileVersions.getProperty(filename);
			
			if (versionValue == null) {
				MyLogger.getDefaultLogger().warning("No version for [" + filename + "] found", null, false);
			} else {
				int version;
				
				try {
					version = Integer.parseInt(versionValue);
				} catch (NumberFormatException e) {
					MyLogger.getDefaultLogger().warning("Wrong version for [" + filename + "]: [" + versionValue + "]", null, false);
					continue;
				}

				if (version > currentVersion) {
					boolean updateSucceeded = false;
					
					// Lock failure counts as a failed update, and unlock runs in finally so the
					// port is released even if update throws.
					boolean locked = lock();
					
					if (locked) {
						try {
							updateSucceeded = update(urlPrefix, targetPath, filename);
						} finally {
							unlock();
						}
					} else {
						MyLogger.getDefaultLogger().warning("Could not lock for update. Update skipped.");
						updateFailed = true;
					}

					if (updateSucceeded) {
						succesfullUpdatePerformed = true;
					} else {
						updateFailed = true;
					}
					
				} else if (version < currentVersion) {
					MyLogger.getDefaultLogger().warning("Version for [" + filename + "] on server is older than the current one: " + version + " < " + currentVersion, null, false);
				}
			}
		}
	
		// Returns true if at least one file was replaced or downloaded. With
		// exitOnSuccesfullUpdate set, the process ends here after an information dialog, so the
		// caller only sees true when exiting was not requested.
		if (succesfullUpdatePerformed) {
			if (exitOnSuccesfullUpdate) {
				MyLogger.getDefaultLogger().info("Files updated. Stopping application.", null, false);
				KtelSwingUtil.showInfoDialog(null, "Έγινε επιτυχής αναν"+"έ"+"ωση της εφαρμογής.\n"+"Παρακαλώ επανεκκινήστε την εφαρμογή.");
				System.exit(0);
			} else {
				MyLogger.getDefaultLogger().info("Files updated. Continuing running older version.", null, false);
			}
		}

		// updateFailed only decides whether the up-to-date message is logged. It does not change
		// the return value.
		if (!updateFailed) {
			MyLogger.getDefaultLogger().info("All files are up to date.", null, false);
		}
		
		return succesfullUpdatePerformed;
	}
	
	/**
	 * Returns false without trying the port if this class already holds it. It also returns false
	 * when binding fails, for example because another process holds the port.
	 */
	private boolean lock() {
		boolean locked = false;
		
		if (lockServerSocket == null) {
			try {
				lockServerSocket = new ServerSocket(Constants.FILE_UPDATE_LOCK_PORT);
				
				locked = true;
			} catch (Exception e) {
			}
		}
	
		return locked;
	}

	private void unlock() {
		if (lockServerSocket != null) {
			try {
				lockServerSocket.close();
			} catch (Exception e) {
				MyLogger.getDefaultLogger().error("Error closing lockServerSocket", e);
			} finally {
				// Cleared even if close fails, so a later lock() can try to bind again.
				lockServerSocket = null;
			}
		}
	}

	/**
	 * Downloads to "<target>/<name>_NEW". Outside Windows it then moves the current file to "_OLD"
	 * and "_NEW" into its place, e.g. /opt/app/a.jar becomes a.jar_OLD and a.jar_NEW becomes
	 * a.jar. True means the download succeeded, and outside Windows that the swap succeeded too.
	 */
	private boolean update(String urlPrefix, String targetPath, String filename) {
		
		String fullPathFilename =  targetPath + "/" + filename;
		
		File oldFile = new File(fullPathFilename);
		// Only a file that already exists as a regular file is updated. New files are handled by
		// downloadIfNotExist.
		if (!oldFile.exists() || !oldFile.isFile()) {
			MyLogger.getDefaultLogger().error("Can not find file [" + fullPathFilename + "] that needs to be updated", null, false);
			return false;
		}
	
		InputStream in;
		try {
			URL url = new URL(urlPrefix + "/" + filename);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			in = connection.getInputStream();
		} catch (Exception e) {
			MyLogger.getDefaultLogger().error("Error opening connection to download file [" + filename +"]", e, false);
			return false;
		}
		
		File newFile = new File(fullPathFilename+"_NEW");
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(newFile);
			
			byte[] buffer = new byte[8192];
			int read;
			
			// read returns -1 at end of stream, which ends the copy.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			
		} catch (Exception e) {
			MyLogger.getDefaultLogger().error("Error downloading file [" + filename +"]", e, false);
			return false;
		} finally {
			if (out != null) {
				try {out.close();} catch (Exception e) { }
			}
			try {in.close();} catch (Exception e) { }
		}

		// On Windows the file is treated as in use, so the download stays as "_NEW" and true is
		// still returned.
		if (!runningOnWindows()) {
			try {
				// A leftover "_OLD" from an earlier update is deleted first, so the rename target
				// is free.
				File oldFileNewName = new File(fullPathFilename+"_OLD");
				if (oldFileNewName.exists()) {
					oldFileNewName.delete();
				}
				boolean renameSucceeded = oldFile.renameTo(oldFileNewName);
				if (!renameSucceeded) {
					throw new IOException("Can not rename '" + oldFile.getName() + "' to '" + oldFileNewName.getName()+"'");
				}
			} catch (Exception e) {
				MyLogger.getDefaultLogger().error("Error renaming file [" + fullPathFilename +"] that needs to be updated", e, false);
				return false;
			}
			
			try {
				boolean renameSucceeded = newFile.renameTo(new File(fullPathFilename));
				if (!renameSucceeded) {
					throw new IOException("Can not rename '" + newFile.getName() + "' to '" + fullPathFilename+"'");
				}
			} catch (Exception e) {
				MyLogger.getDefaultLogger().error("Error renaming downloaded file [" + newFile.getName()+"]", e, false);
				return false;
			}
			
			MyLogger.getDefaultLogger().info("File [" + filename +"] succesfully updated.", null, false);
		} else {
			MyLogger.getDefaultLogger().warning("File [" + filename +"] succesfully downloaded, but NOT updated, because it is in use.", null, false);
		}

		return true;
	}

	/**
	 * Matches "win" anywhere in the lower-cased os.name, e.g. "Windows 10" becomes "windows 10".
	 */
	private static boolean runningOnWindows() {
		String osName = System.getProperty("os.name").toLowerCase();
		return (osName.indexOf("win") >= 0);
	}
	
	/**
	 * Downloads the file to "<target>/<name>" only when nothing exists at that path. It returns
	 * true if the file was already there or was downloaded, and false on missing properties or any
	 * failure. No lock or version check is involved.
	 */
	public static boolean downloadIfNotExist(MyProperties properties, String filename) {
		String urlPrefix = properties.getProperty("update.server.url.prefix");
		String targetPath = properties.getProperty("update.target.path");

		if (urlPrefix == null || targetPath == null) {
			MyLogger.getDefaultLogger().warning("Both url prefix and target path are needed in order to download file", null, false);
			return false;
		}

		String fullPathFilename =  targetPath + "/" + filename;
		
		File file = new File(fullPathFilename);
		
		if(!file.exists()) {
			MyLogger.getDefaultLogger().info("Downloading file [" + filename +"]...");
			
			InputStream in;
			try {
				URL url = new URL(urlPrefix + "/" + filename);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				in = connection.getInputStream();
			} catch (Exception e) {
				MyLogger.getDefaultLogger().error("Error opening connection to download file [" + filename +"]", e, false);
				return false;
			}
			
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				
				byte[] buffer = new byte[8192];
				int read;
				
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				
				MyLogger.getDefaultLogger().info("File [" + filename +"] downloaded.");
				
			} catch (Exception e) {
				MyLogger.getDefaultLogger().error("Error downloading file [" + filename +"]", e, false);
				if (out != null) {
					try {out.close();} catch (Exception e2) { }
				}
				file.delete();
				return false;
			} finally {
				if (out != null) {
					try {out.close();} catch (Exception e) { }
				}
				try {in.close();} catch (Exception e) { }
			}
		}
		
		return true;
	}
}
