package com.velnenia.ui.calllog;

import android.net.Uri;

/**
 * The details of one call-log entry (or of a group of calls to the same number), as shown in a
 * call-log row.
 */
public class PhoneCallDetails {
    /** The number formatted for display. */
    public final CharSequence formattedNumber;
    /** The types of the calls in this entry, newest first (CallLog.Calls.*_TYPE). */
    public final int[] callTypes;
    /** Date of the newest call, in milliseconds since the epoch. */
    public final long date;
    /** Duration of the newest call, in seconds. */
    public final long duration;
    /** Name of the contact or group; empty when unknown. */
    public final CharSequence name;
    /** Type of the number in the contact (Phone.TYPE_*). */
    public final int numberType;
    /** Custom label of the number in the contact. */
    public final CharSequence numberLabel;

    /** Details of a call whose number matches no contact. */
    public PhoneCallDetails(String number, CharSequence formattedNumber, int[] callTypes,
            long date, long duration, int statusCode, String statusText) {
        this(number, formattedNumber, callTypes, date, duration, "", 0, "", null, null,
                statusCode, statusText);
    }

    /** Details of a call to a known contact or group. */
    public PhoneCallDetails(String number, CharSequence formattedNumber, int[] callTypes,
            long date, long duration, String name, int numberType, String numberLabel,
            Uri contactUri, Uri photoUri, int statusCode, String statusText) {
        this.formattedNumber = formattedNumber;
        this.callTypes = callTypes;
        this.date = date;
        this.duration = duration;
        this.name = name;
        this.numberType = numberType;
        this.numberLabel = numberLabel;
    }
}
