package stubs;

import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's media provider (MediaStore), which Robolectric does not have: one
 * SQLite database (in memory) behind the authority media, with a table for each of
 * content://media/external/audio/media, .../video/media and .../images/media and the columns
 * that HMediaScanner and MainActivity's list workers read. A numeric last segment selects the row
 * with that _id. Rows are what the test inserts, as the media scanner would. A photo's row opens
 * as its image file (_data), which is what MediaStore's thumbnail calls load and scale.
 */
public class MediaProvider extends SqliteProvider {
    private static final String COLUMNS = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT,"
            + " title TEXT, duration INTEGER, date_modified INTEGER, _size INTEGER, artist TEXT, album TEXT,"
            + " description TEXT, mime_type TEXT)";

    public MediaProvider() {
        super("CREATE TABLE audio" + COLUMNS, "CREATE TABLE video" + COLUMNS, "CREATE TABLE images" + COLUMNS);
    }

    /** Creates the provider with empty tables and registers it for the authority media. */
    public static MediaProvider register() {
        return Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** external/audio/media names the table audio. */
    @Override
    protected String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public String getType(Uri uri) {
        return table(uri).equals("images") ? "image/jpeg" : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
