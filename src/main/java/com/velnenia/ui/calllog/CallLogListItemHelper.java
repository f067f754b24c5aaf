package com.velnenia.ui.calllog;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Binds a {@link PhoneCallDetails} to the views of a call-log row: name, number and call type
 * through the {@link PhoneCallDetailsHelper}, then the time of the call and its duration.
 */
public class CallLogListItemHelper {
    private final PhoneCallDetailsHelper mPhoneCallDetailsHelper;
    private final Context mContext;

    public CallLogListItemHelper(PhoneCallDetailsHelper phoneCallDetailsHelper, Context context) {
        mPhoneCallDetailsHelper = phoneCallDetailsHelper;
        mContext = context;
    }

    public void setPhoneCallDetails(CallLogListItemViews views, PhoneCallDetails details) {
        mPhoneCallDetailsHelper.setPhoneCallDetails(views, details);
        // The day is shown by the row header, so the row carries the time of day only.
        String time = DateFormat.getTimeFormat(mContext).format(new Date(details.date));
        views.dateView.setText(time + "  " + mPhoneCallDetailsHelper.getDurationText(details));
    }
}
