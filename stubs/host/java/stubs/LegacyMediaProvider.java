/*
 * Stand-in for the platform's media provider (authority "media") as it serves an app that targets
 * an API level before scoped storage, as this one does: such an app may insert and look up rows by
 * file path (_data), which Robolectric's own fake media provider refuses. Used by tests through
 * Robolectric.setupContentProvider(LegacyMediaProvider.class, "media"). Rows live in memory: a path
 * and its id; content://media/external/images/media[/id] is queried by id or by "_data=?".
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import java.util.ArrayList;
import java.util.List;

public class LegacyMediaProvider extends ContentProvider {
	private final List<String> paths = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.Images.Media.DATA));
		// Ids are only list positions from 1, since delete never removes a row.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int id = 1; id <= paths.size(); id++) {
			String path = paths.get(id - 1);
			boolean byId = uri.getLastPathSegment().matches("\\d+");
			// The selection text itself is ignored: any non-null selection compares only
			// selectionArgs[0] with the path, unlike the platform provider, which evaluates the
			// selection.
			if (byId ? ContentUris.parseId(uri) == id : selection == null || path.equals(selectionArgs[0])) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++)
					row[c] = MediaStore.Images.Media._ID.equals(projection[c]) ? (Object) id : path;
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI, directory or row, gets image/jpeg here.
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is deleted and 0 is returned, whereas the platform provider removes matching
		// rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
