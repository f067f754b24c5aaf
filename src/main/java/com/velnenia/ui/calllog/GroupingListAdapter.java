package com.velnenia.ui.calllog;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over a cursor in which runs of consecutive rows can be shown as one group.
 * Subclasses declare the groups in {@link #addGroups(Cursor)} by calling
 * {@link #addGroup(int, int, boolean)}. A collapsed group takes one list position (its header);
 * an expanded group takes one for the header plus one per row. Rows outside any group are
 * stand-alone items.
 */
public abstract class GroupingListAdapter extends BaseAdapter {

    private static final int TYPE_STANDALONE = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    private final Context mContext;
    private Cursor mCursor;

    /** Groups as {cursorPosition, size, expanded (1/0)}, in cursor order. */
    private final ArrayList<int[]> mGroups = new ArrayList<int[]>();

    /** Per list position: cursor row, item type and group size. Rebuilt when groups change. */
    private int[] mCursorPositions = new int[0];
    private int[] mTypes = new int[0];
    private int[] mSizes = new int[0];
    private boolean mIndexDirty = true;

    private final ContentObserver mChangeObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };

    public GroupingListAdapter(Context context) {
        mContext = context;
    }

    /** Called when the content of the cursor changes. */
    protected abstract void onContentChanged();

    /** Finds the groups of the cursor and declares each with {@link #addGroup(int, int, boolean)}. */
    protected abstract void addGroups(Cursor cursor);

    protected abstract View newStandAloneView(Context context, ViewGroup parent);

    protected abstract View newGroupView(Context context, ViewGroup parent);

    protected abstract View newChildView(Context context, ViewGroup parent);

    protected abstract void bindStandAloneView(int position, View view, Context context, Cursor cursor);

    protected abstract void bindGroupView(int position, View view, Context context, Cursor cursor,
            int groupSize, boolean expanded);

    protected abstract void bindChildView(int position, View view, Context context, Cursor cursor);

    /**
     * Replaces the cursor (the old one is closed) and rebuilds the groups.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        if (mCursor != null) {
            mCursor.unregisterContentObserver(mChangeObserver);
            mCursor.close();
        }
        mCursor = cursor;
        mGroups.clear();
        mIndexDirty = true;
        if (cursor != null) {
            cursor.registerContentObserver(mChangeObserver);
            addGroups(cursor);
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    /** Declares a group of size rows starting at cursorPosition. */
    protected void addGroup(int cursorPosition, int size, boolean expanded) {
        mGroups.add(new int[] { cursorPosition, size, expanded ? 1 : 0 });
        mIndexDirty = true;
    }

    private void buildIndex() {
        if (!mIndexDirty) {
            return;
        }
        mIndexDirty = false;
        int rows = mCursor == null ? 0 : mCursor.getCount();
        ArrayList<int[]> items = new ArrayList<int[]>();
        int row = 0;
        int g = 0;
        while (row < rows) {
            int[] group = g < mGroups.size() ? mGroups.get(g) : null;
            if (group != null && group[0] == row) {
                int size = Math.min(group[1], rows - row);
                items.add(new int[] { row, TYPE_GROUP, size });
                if (group[2] == 1) {
                    for (int i = 0; i < size; i++) {
                        items.add(new int[] { row + i, TYPE_CHILD, 1 });
                    }
                }
                row += Math.max(size, 1);
                g++;
            } else {
                items.add(new int[] { row, TYPE_STANDALONE, 1 });
                row++;
                // Skips groups that start before the current row (overlapping declarations).
                while (g < mGroups.size() && mGroups.get(g)[0] < row) {
                    g++;
                }
            }
        }
        int n = items.size();
        mCursorPositions = new int[n];
        mTypes = new int[n];
        mSizes = new int[n];
        for (int i = 0; i < n; i++) {
            int[] item = items.get(i);
            mCursorPositions[i] = item[0];
            mTypes[i] = item[1];
            mSizes[i] = item[2];
        }
    }

    /** Number of cursor rows behind the item at this list position (1 unless it is a group). */
    public int getGroupSize(int position) {
        buildIndex();
        if (position < 0 || position >= mSizes.length) {
            return 1;
        }
        return mSizes[position];
    }

    @Override
    public int getCount() {
        buildIndex();
        return mCursorPositions.length;
    }

    /** Returns the cursor moved to the (first) row of the item at this list position. */
    @Override
    public Object getItem(int position) {
        buildIndex();
        if (mCursor == null || position < 0 || position >= mCursorPositions.length) {
            return null;
        }
        if (mCursor.moveToPosition(mCursorPositions[position])) {
            return mCursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        Cursor c = (Cursor) getItem(position);
        if (c == null) {
            return -1;
        }
        int idIndex = c.getColumnIndex("_id");
        return idIndex >= 0 ? c.getLong(idIndex) : position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        buildIndex();
        return mTypes[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor c = (Cursor) getItem(position);
        if (c == null) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View view = convertView;
        switch (mTypes[position]) {
        case TYPE_GROUP:
            if (view == null) {
                view = newGroupView(mContext, parent);
            }
            bindGroupView(position, view, mContext, c, mSizes[position], isExpandedAt(position));
            break;
        case TYPE_CHILD:
            if (view == null) {
                view = newChildView(mContext, parent);
            }
            bindChildView(position, view, mContext, c);
            break;
        default:
            if (view == null) {
                view = newStandAloneView(mContext, parent);
            }
            bindStandAloneView(position, view, mContext, c);
            break;
        }
        return view;
    }

    private boolean isExpandedAt(int position) {
        // An expanded group is followed by its first row as a child item.
        return position + 1 < mTypes.length && mTypes[position + 1] == TYPE_CHILD
                && mCursorPositions[position + 1] == mCursorPositions[position];
    }
}
