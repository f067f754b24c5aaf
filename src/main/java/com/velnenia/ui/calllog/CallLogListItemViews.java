package com.velnenia.ui.calllog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.widgets.contactbadge.QuickContactBadge;

/**
 * The views of one call-log row (layout call_log_list_item), looked up once and kept as the
 * row's tag.
 */
public final class CallLogListItemViews {
    /** Photo of the contact; a click opens the contact. */
    public final QuickContactBadge quickContactView;
    /** The main clickable area of the row (opens the call details). */
    public final View primaryActionView;
    /** The call-back button. */
    public final View secondaryActionView;
    /** Date header shown above the first row of a day. */
    public final TextView headerView;
    /** Divider below the row. */
    public final View bottomDivider;
    /** Free message button. */
    public final ImageView free_messageView;
    /** Free call button. */
    public final View free_callView;
    /** Name of the contact, or the number when there is no name. */
    public final TextView nameView;
    /** Number type and number of a known contact. */
    public final TextView numberView;
    /** Icon of the call type (incoming, outgoing, missed). */
    public final ImageView callTypeView;
    /** Time and duration of the call. */
    public final TextView dateView;

    private CallLogListItemViews(View view) {
        quickContactView = (QuickContactBadge) view.findViewById(R.id.quick_contact_photo);
        primaryActionView = view.findViewById(R.id.primary_action_view);
        secondaryActionView = view.findViewById(R.id.secondary_action_view);
        headerView = (TextView) view.findViewById(R.id.call_log_header);
        bottomDivider = view.findViewById(R.id.bottom_divider);
        free_messageView = (ImageView) view.findViewById(R.id.free_message);
        free_callView = view.findViewById(R.id.free_call);
        nameView = (TextView) view.findViewById(R.id.name);
        numberView = (TextView) view.findViewById(R.id.number);
        callTypeView = (ImageView) view.findViewById(R.id.call_type_icon);
        dateView = (TextView) view.findViewById(R.id.date);
    }

    public static CallLogListItemViews fromView(View view) {
        return new CallLogListItemViews(view);
    }
}
