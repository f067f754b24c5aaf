/*
 * Lists the calls behind the given call-log ids under a header naming the caller.
 * onActivityCreated builds the header and adapter before starting loader 0 with the fragment
 * arguments, because the loader callbacks write into both. onCreateLoader turns the ids into a
 * parameterised query, onLoadFinished hands the cursor to the adapter and fills the header from
 * its first row, and onLoaderReset detaches the cursor.
 */
package com.velnenia.ui.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.velnenia.api.SipManager;
import com.velnenia.api.SipUri;

/**
 * Details of the call-log rows whose ids are given in the "EXTRA_CALL_LOG_IDS" argument (long[]):
 * the number (and name) as header, then one line per call with its type, date and duration.
 */
public class CallLogDetailsFragment extends SherlockListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_CALL_LOG_IDS = "EXTRA_CALL_LOG_IDS";

    private SimpleCursorAdapter adapter;
    private TextView header;
    private PhoneCallDetailsHelper detailsHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        detailsHelper = new PhoneCallDetailsHelper(getResources());

        header = new TextView(getActivity());
        // 16 dp in pixels for this screen, e.g. 32 px at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        header.setPadding(pad, pad, pad, pad);
        header.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
        // The header is added before setListAdapter, as older list views require, and passes false
        // so it cannot be selected.
        getListView().addHeaderView(header, null, false);

        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[] { Calls.DATE, Calls.DURATION },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int columnIndex) {
                TextView tv = (TextView) view;
                // Only DATE and DURATION are mapped, so every other column index here is the
                // duration.
                if (columnIndex == c.getColumnIndex(Calls.DATE)) {
                    tv.setText(DateUtils.formatDateTime(getActivity(), c.getLong(columnIndex),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_YEAR));
                    int type = c.getInt(c.getColumnIndex(Calls.TYPE));
                    // The call-type icon rides on the date line, read from the TYPE column the
                    // loader also selects.
                    tv.setCompoundDrawablesWithIntrinsicBounds(detailsHelper.getCallTypeIcon(type), 0, 0, 0);
                } else {
                    // Duration is in seconds, so 125 becomes "02:05".
                    tv.setText(DateUtils.formatElapsedTime(c.getLong(columnIndex)));
                }
                // True tells the adapter the view is already bound, so it sets no text of its own.
                return true;
            }
        });
        setListAdapter(adapter);
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        long[] ids = args != null ? args.getLongArray(EXTRA_CALL_LOG_IDS) : null;
        if (ids == null) {
            ids = new long[0];
        }
        // One "?" per id: _id IN (?,?,...)
        StringBuilder selection = new StringBuilder(Calls._ID + " IN (");
        String[] selectionArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            selectionArgs[i] = Long.toString(ids[i]);
        }
        selection.append(")");
        return new CursorLoader(getActivity(), SipManager.CALLLOG_URI, new String[] {
                Calls._ID, Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE, Calls.DURATION, Calls.TYPE
        }, selection.toString(), selectionArgs, Calls.DATE + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        if (data != null && data.moveToFirst()) {
            String number = SipUri.getCanonicalSipContact(
                    data.getString(data.getColumnIndex(Calls.NUMBER)), false);
            String name = data.getString(data.getColumnIndex(Calls.CACHED_NAME));
            // An empty or null cached name shows the number alone; otherwise the name sits above
            // the number.
            header.setText(TextUtils.isEmpty(name) ? number : name + "\n" + number);
        } else {
            header.setText("");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the list stops reading it once the loader releases it.
        adapter.swapCursor(null);
    }
}
