/*
 * Turns a Uri into a local file path where one can be found, or null. getPath sorts the Uri by
 * scheme and, for document Uris, by provider authority. Most branches end in getDataColumn, which
 * asks the content resolver for the MediaStore DATA column and returns the first row's value.
 */
package com.meldatia.app.iplaypro;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file behind a Uri: a file:// Uri, a MediaStore content:// Uri, or a document Uri that
 * the system picker returns for a local file. Returns null where there is no file.
 */
public class MyFileUtil {

	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		// Any scheme other than file or content has no local file.
		if (!"content".equalsIgnoreCase(uri.getScheme()))
			return null;

		if (DocumentsContract.isDocumentUri(context, uri)) {
			// The limit of 2 keeps colons inside the path, so "primary:a:b.jpg" gives ["primary",
			// "a:b.jpg"]. An id without a colon gives one element, which the length checks below
			// catch.
			String[] docId = DocumentsContract.getDocumentId(uri).split(":", 2);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// e.g. "primary:Movies/a.mp4"; other volumes have no path here.
				return "primary".equalsIgnoreCase(docId[0]) && docId.length == 2
						? Environment.getExternalStorageDirectory() + "/" + docId[1] : null;
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				if ("raw".equalsIgnoreCase(docId[0]) && docId.length == 2)
					return docId[1];
				// Any other downloads id is read as a numeric row id of the public downloads
				// table.
				return getDataColumn(context, ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId[0])), null, null);
			}
			if ("com.android.providers.media.documents".equals(authority) && docId.length == 2) {
				Uri contentUri;
				if ("video".equals(docId[0]))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("image".equals(docId[0]))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(docId[0]))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				else
					return null;
				// The id is bound to the ? rather than pasted into the selection.
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { docId[1] });
			}
			return null;
		}
		return getDataColumn(context, uri, null, null);
	}

	// The _data column of the first row, or null.
	static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// Only the DATA column is requested. An empty result leaves moveToFirst false and the
			// method returns null, as does any exception from the query.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
