package com.km.cutpaste;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Android's media store (Robolectric has none), registered by the start and the tests
 * under the authority "media". It answers the image queries the gallery makes from the image files
 * under external storage, one folder an album (as the real one, it leaves out folders holding a
 * .nomedia file and their subfolders): rows with _id, _data, bucket_display_name (the
 * folder's name), bucket_id (made from the folder's path) and datetaken (the file's time), a
 * selection of the form "column=?", an order "column [ASC|DESC]", and it inserts a row for a path.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATE_TAKEN};
    /** Every path seen, with its id; ids stay the same while the provider lives. */
    private final Map<String, Long> ids = new LinkedHashMap<>();
    /** Paths inserted by the app, answered even where a scan would not find them. */
    private final List<String> inserted = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The uri is ignored: a uri ending in an id still gets every image, where the real store
        // answers only that row.
        List<Object[]> rows = new ArrayList<>();
        for (File file : images()) {
            Object[] row = row(file);
            if (matches(row, selection, selectionArgs)) {
                rows.add(row);
            }
        }
        sort(rows, sortOrder);
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[column(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.Images.Media.DATA);
        inserted.add(path);
        return ContentUris.withAppendedId(uri, id(path));
    }

    private List<File> images() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        for (String path : inserted) {
            File file = new File(path);
            if (file.isFile() && !files.contains(file)) {
                files.add(file);
            }
        }
        return files;
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null || new File(folder, ".nomedia").exists()) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.ROOT);
            if (child.isDirectory()) {
                collect(child, files);
            } else if (name.matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                files.add(child);
            }
        }
    }

    private long id(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    /**
     * bucket_id is a string here but an integer in the real store, so sorting by it compares the
     * values as text.
     */
    private Object[] row(File file) {
        File folder = file.getParentFile();
        return new Object[] {id(file.getAbsolutePath()), file.getAbsolutePath(), folder.getName(),
                String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()),
                file.lastModified()};
    }

    private static int column(String name) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no column " + name);
    }

    private static boolean matches(Object[] row, String selection, String[] selectionArgs) {
        if (selection == null) {
            return true;
        }
        // Only a single "column=?" test is understood; the real store accepts any SQL selection.
        String[] parts = selection.split("=");
        if (parts.length != 2 || !parts[1].trim().equals("?")) {
            throw new IllegalArgumentException("selection not understood: " + selection);
        }
        return String.valueOf(row[column(parts[0].trim())]).equals(selectionArgs[0]);
    }

    private static void sort(List<Object[]> rows, String sortOrder) {
        if (sortOrder == null) {
            return;
        }
        String[] words = sortOrder.trim().split("\\s+");
        final int column = column(words[0]);
        Comparator<Object[]> order = new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return ((Comparable) a[column]).compareTo(b[column]);
            }
        };
        Collections.sort(rows, words.length > 1 && words[1].equalsIgnoreCase("DESC")
                ? Collections.reverseOrder(order) : order);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
