/*
 * Names the wallpaper database and its version (2), and registers the video table under key 0. The
 * base class is given this setup, and on an upgrade from version 1 the table is created. Its call
 * method takes a "call_plugin" request and forwards the caller's extras to the VideoLiveWallpaper
 * service as an Intent. It then reports success in the same Bundle under the method name.
 */
package solvevio.zuiyouwallpaper.background.providerdatasource.paperprovider;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import solvevio.zuiyouwallpaper.VideoLiveWallpaper;

public class ZuiYouPaperContentProvider extends PaperDatabaseProvider {

    public static Uri getContentUri() {
        // Looks up key 2 only when the shared table list holds at least three entries; otherwise
        // returns null.
        if (2 <= tables.size() - 1) {
            return tables.get(2).getContentUri();
        }
        return null;
    }

    @Override
    public String getDatabaseName() {
        return "zuiyou_paper";
    }

    @Override
    public void registerTables(SparseArray<TableDefinition> tables) {
        tables.put(0, new VideoTable());
    }

    @Override
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 databases had no video table, so it is created here; other old versions get no
        // changes.
        if (1 == oldVersion) {
            db.execSQL(tables.get(0).getCreateSql());
        }
    }

    @Override
    public int getDatabaseVersion() {
        return 2;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        boolean result = false;
        Context context = getContext();
        if (context != null && extras != null && "call_plugin".equals(method)) {
            Intent serviceIntent = new Intent();
            serviceIntent.replaceExtras(extras);
            serviceIntent.setClass(context, VideoLiveWallpaper.class);
            context.startService(serviceIntent);
            result = true;
        }
        if (extras != null) {
            extras.putBoolean(method, result);
        }
        return extras;
    }
}
