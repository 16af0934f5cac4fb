/*
 * Content provider over one SQLite database whose tables a subclass registers. onCreate refills
 * the static table registry through registerTables and builds an open helper. That helper creates
 * every registered table on the database's first open and hands version changes to
 * upgradeDatabase. Each query, insert, update and delete resolves the request URI to a table with
 * tableOf, and every write notifies observers of that URI.
 */
package solvevio.zuiyouwallpaper.background.providerdatasource.paperprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.SparseArray;

/**
 * SQLite-backed provider serving each registered table under its content URI.
 */
public abstract class PaperDatabaseProvider extends ContentProvider {

    /**
     * Static, so every subclass in the process shares it; each onCreate clears and refills it.
     */
    protected static final SparseArray<TableDefinition> tables = new SparseArray<>();

    private SQLiteOpenHelper helper;

    public abstract String getDatabaseName();

    public abstract void registerTables(SparseArray<TableDefinition> tables);

    public abstract void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract int getDatabaseVersion();

    @Override
    public boolean onCreate() {
        // Clears and refills the registry under its lock so that a concurrent refill does not
        // interleave with this one.
        synchronized (tables) {
            tables.clear();
            registerTables(tables);
        }
        // The helper opens nothing yet; the database file is opened, and created or upgraded, on
        // the first getReadableDatabase or getWritableDatabase call.
        helper = new SQLiteOpenHelper(getContext(), getDatabaseName(), null, getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file does not exist yet; tables are created in
                // ascending key order of the SparseArray.
                for (int i = 0; i < tables.size(); i++) {
                    db.execSQL(tables.valueAt(i).getCreateSql());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                upgradeDatabase(db, oldVersion, newVersion);
            }
        };
        return true;
    }

    /**
     * Matches on the path alone, so the authority is ignored and "/video_info/5" does not match
     * "/video_info" and throws.
     */
    private TableDefinition tableOf(Uri uri) {
        for (int i = 0; i < tables.size(); i++) {
            TableDefinition table = tables.valueAt(i);
            if (table.getContentUri().getPath().equals(uri.getPath())) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(tableOf(uri).getTableName(),
                projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor hear the notifyChange calls that insert, update and delete make on the
        // same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For VideoTable's URI this yields
        // "vnd.android.cursor.dir/solvevio.zuiyouwallpaper.paperprovider.video_info".
        return "vnd.android.cursor.dir/" + uri.getAuthority() + "." + tableOf(uri).getTableName();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(tableOf(uri).getTableName(), null, values);
        // SQLiteDatabase.insert returns -1 on failure; then no observer is notified and the caller
        // gets null.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(tableOf(uri).getTableName(), selection, selectionArgs);
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(tableOf(uri).getTableName(), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
