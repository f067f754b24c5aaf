package com.velnenia.ui.calllog;

import android.content.res.Resources;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.velnenia.R;

/**
 * Fills the name, number and call-type views of a call-log row from a {@link PhoneCallDetails}.
 */
public class PhoneCallDetailsHelper {
    private final Resources mResources;

    public PhoneCallDetailsHelper(Resources resources) {
        mResources = resources;
    }

    public void setPhoneCallDetails(CallLogListItemViews views, PhoneCallDetails details) {
        // A known contact shows its name with the number type and number below; otherwise the
        // number takes the name line and the second line is hidden.
        if (TextUtils.isEmpty(details.name)) {
            views.nameView.setText(details.formattedNumber);
            views.numberView.setVisibility(View.GONE);
        } else {
            views.nameView.setText(details.name);
            CharSequence label = Phone.getTypeLabel(mResources, details.numberType,
                    details.numberLabel);
            views.numberView.setText(TextUtils.isEmpty(details.formattedNumber) ? label
                    : label + " " + details.formattedNumber);
            views.numberView.setVisibility(View.VISIBLE);
        }

        int type = details.callTypes.length > 0 ? details.callTypes[0] : Calls.INCOMING_TYPE;
        views.callTypeView.setImageResource(getCallTypeIcon(type));
    }

    /** Icon of a call type (CallLog.Calls.*_TYPE). */
    public int getCallTypeIcon(int callType) {
        switch (callType) {
        case Calls.OUTGOING_TYPE:
            return R.drawable.ic_call_outgoing_holo_dark;
        case Calls.MISSED_TYPE:
            return R.drawable.ic_call_missed_holo_dark;
        default:
            return R.drawable.ic_call_incoming_holo_dark;
        }
    }

    /** Duration as text, e.g. "02:05", followed by the number of calls when grouped. */
    public String getDurationText(PhoneCallDetails details) {
        String text = DateUtils.formatElapsedTime(details.duration);
        if (details.callTypes.length > 1) {
            text += " (" + details.callTypes.length + ")";
        }
        return text;
    }
}
