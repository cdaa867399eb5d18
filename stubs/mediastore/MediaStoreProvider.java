/*
 * Stand-in for the phone's MediaStore content provider (authority "media"), used on the host where
 * there is no media scanner. It lists the image, video and audio files of one folder, named by the
 * system property "mediastore.dir", and keeps the rows that the app inserts. Its video rows also hold
 * the app's saved videos (FileStorage.videoOutputDir), as the phone's MediaStore does once the app's
 * scan request has run. Queries run against an in-memory SQLite table, so the app's own columns,
 * selection and sort order apply as written; a row's URI opens its file.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import storage.FileStorage;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "webp", "bmp"};
    private static final String[] VIDEO = {"mp4", "3gp", "mkv", "webm", "mov"};
    private static final String[] AUDIO = {"mp3", "m4a", "aac", "wav", "ogg"};
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
            + " title TEXT, _display_name TEXT, bucket_id TEXT, bucket_display_name TEXT,"
            + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, duration INTEGER,"
            + " mime_type TEXT, _size INTEGER, artist TEXT, album TEXT, is_music INTEGER";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
        }
        return true;
    }

    /** "images", "video" or "audio" from content://media/external/TYPE/media[/ID]. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String type = segments.size() > 1 ? segments.get(1) : "images";
        return type.equals("video") || type.equals("audio") ? type : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        scan(table);
        List<String> segments = uri.getPathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        if (last.matches("\\d+")) {
            selection = "_id = ?";
            selectionArgs = new String[]{last};
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            row.put(key.equals("_size") || key.equals("size") ? "_size" : key, values.getAsString(key));
        }
        long id = db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The file of the row that the URI names. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** Adds a row for each file of the folder that the table does not hold yet. */
    private void scan(String table) {
        String dir = System.getProperty("mediastore.dir");
        if (dir != null) {
            scan(new File(dir), table.equals("images") ? IMAGE : table.equals("video") ? VIDEO : AUDIO, table);
        }
        if (table.equals("video") && FileStorage.videoOutputDir != null) {
            scan(FileStorage.videoOutputDir, VIDEO, table);
        }
    }

    private void scan(File dir, String[] extensions, String table) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, extensions, table);
                continue;
            }
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (!List.of(extensions).contains(extension)
                    || DatabaseUtils.queryNumEntries(db, table, "_data = ?", new String[]{file.getAbsolutePath()}) > 0) {
                continue;
            }
            String folder = file.getParentFile().getName();
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("title", name.substring(0, Math.max(0, name.lastIndexOf('.'))));
            row.put("_display_name", name);
            row.put("bucket_id", String.valueOf(file.getParentFile().getAbsolutePath().hashCode()));
            row.put("bucket_display_name", folder);
            row.put("datetaken", file.lastModified());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("mime_type", (table.equals("images") ? "image/" : table.equals("video") ? "video/" : "audio/") + extension);
            row.put("_size", file.length());
            row.put("artist", "<unknown>");
            row.put("album", folder);
            row.put("is_music", table.equals("audio") ? 1 : 0);
            if (!table.equals("images")) {
                row.put("duration", durationMillis(file));
            }
            db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /** The media length in milliseconds as ffprobe reads it, or 0 where it can't. */
    private static long durationMillis(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getAbsolutePath()).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                process.waitFor();
                return line == null ? 0 : Math.round(Double.parseDouble(line.trim()) * 1000);
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
