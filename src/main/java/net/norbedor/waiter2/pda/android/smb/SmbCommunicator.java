package net.norbedor.waiter2.pda.android.smb;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class SmbCommunicator {
	private String path;

	/**
	 * Appends a trailing slash so file names can be concatenated directly to the path.
	 */
	public SmbCommunicator(String routerSmbSharedFolder) {
		if (!routerSmbSharedFolder.endsWith("/"))
			routerSmbSharedFolder += "/";
		this.path = routerSmbSharedFolder;
	}

	public void upload(
		String filenameWithoutExtension,
		String extension,
		String tmpExtension,
		String text
	) throws IOException {

		OutputStream out = null;
		Object f = null;
		try {
			String tmpFileName = filenameWithoutExtension + "." + tmpExtension;
			if (path.startsWith("smb://")) {
				f = new SmbFile(
					this.path + tmpFileName
				);
				out = new SmbFileOutputStream((SmbFile) f);
			} else {
				f = new File(
					Environment.getExternalStorageDirectory()
								+ "/" + this.path + tmpFileName
				);
				out = new FileOutputStream((File) f);
			}
			

			byte[] data = text.replaceAll("\n", "\r\n").getBytes("windows-1253");

			
			out.write(data);
			out.flush();
		} finally {
			if (out!=null)
				out.close();
		}
		
		// Renaming runs only after the write succeeded and the stream closed; an exception above
		// skips it.
		String normalFileName = filenameWithoutExtension + "." + extension;
		
		if (f instanceof SmbFile) {
			((SmbFile) f).renameTo(
				new SmbFile(
					this.path + normalFileName
				)
			);
		} else if (f instanceof File) {
			if (!((File) f).renameTo(
				new File(
					Environment.getExternalStorageDirectory()
								+ "/" + this.path + normalFileName
				)
			))
				throw new IOException("Could not rename " + f + " to " + normalFileName);
		}
	}
}
