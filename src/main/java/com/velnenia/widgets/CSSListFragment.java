package com.velnenia.widgets;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.actionbarsherlock.app.SherlockListFragment;

/**
 * List fragment fed by a cursor loader: every cursor the loader delivers goes to
 * {@link #changeCursor(Cursor)}, and a reset loader hands it null.
 */
public abstract class CSSListFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/** Shows the given cursor (null when the data is gone). */
	public abstract void changeCursor(Cursor c);

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		changeCursor(null);
	}
}
