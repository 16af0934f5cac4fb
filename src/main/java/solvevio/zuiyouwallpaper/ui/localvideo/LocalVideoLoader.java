/*
 * Connects an activity's support LoaderManager to a two-method Callback for a cursor of local
 * videos. attach stores the activity weakly, along with its LoaderManager and the callback. load
 * then starts loader id 2 with this object as its callbacks. That creates a VideoCursorLoader and
 * forwards finished or reset cursors to the callback. release destroys that loader and drops the
 * callback.
 */
package solvevio.zuiyouwallpaper.ui.localvideo;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

public class LocalVideoLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    public interface Callback {
        void onCursorLoaded(Cursor c);

        void onCursorReset();
    }

    /**
     * Held weakly; onCreateLoader returns null if the activity has been collected.
     */
    private java.lang.ref.WeakReference<Context> contextRef;
    private LoaderManager loaderManager;
    private Callback callback;

    public void release() {
        if (loaderManager != null) {
            // This id must match the one used in load.
            loaderManager.destroyLoader(2);
        }

        callback = null;
    }

    public void attach(FragmentActivity act, Callback callback) {
        contextRef = new java.lang.ref.WeakReference<Context>(act);
        loaderManager = act.getSupportLoaderManager();
        this.callback = callback;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        return VideoCursorLoader.newInstance(context);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        this.callback.onCursorReset();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.callback.onCursorLoaded(data);
    }

    public void load() {
        // If a loader with id 2 already exists, initLoader reuses it instead of creating a new
        // one.
        loaderManager.initLoader(2, null, this);
    }
}
