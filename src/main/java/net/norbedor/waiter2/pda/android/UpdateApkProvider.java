package net.norbedor.waiter2.pda.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands a downloaded update package of the app's cache folder to the installer as a content://
 * URI, read only: the installer can read neither a file:// URI nor the app's private folder.
 * Only an app that the install intent grants the URI to can open it.
 */
public class UpdateApkProvider extends ContentProvider {

	public static Uri getUri(Context context, File apk) {
		return Uri.parse("content://" + context.getPackageName() + ".update/" + Uri.encode(apk.getName()));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File apk = new File(getContext().getCacheDir(), uri.getLastPathSegment());
		if (!getContext().getCacheDir().equals(apk.getParentFile()))
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
