/*
 * Fills call-log list rows from a cursor that carries the standard call-log columns plus
 * account_id, status_code and status_text. CallLogGroupBuilder scans that cursor and reports runs
 * of adjacent calls back through addGroup, so one group row can stand for several cursor rows.
 * Every row kind is inflated from the same layout, prepared once by findAndCacheViews and filled
 * by bindView. bindView shows a date header on the first row of each day and records it in the
 * static Datelist, resolves a name and photo for the number, and stores a CallRowInfos tag. The
 * two shared click listeners pass that tag to the OnCallLogAction listener, while content changes
 * ask the CallFetcher to reload.
 */
package com.velnenia.ui.calllog;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.SipUri;
import com.velnenia.models.CallerInfo;
import com.velnenia.utils.ContactsAsyncHelper;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * Adapter class to fill in data for the Call Log.
 */
public class CallLogAdapter extends GroupingListAdapter
        implements CallLogGroupBuilder.GroupCreator {
    /**
     * Interface used to initiate a refresh of the content.
     */
    public interface CallFetcher {
        public void fetchCalls();
    }

    public interface OnCallLogAction{
    	/**
    	 * Receives the raw cursor number and the account id read from the row; the listener may be
    	 * unset, in which case clicks do nothing.
    	 */
    	void placeCall(String no,Long accountid);
    	/**
    	 * Receives the list position and the ids of every call the row stands for, one id for a
    	 * single row and groupSize ids for a group row.
    	 */
    	void viewDetails(int position,long ids[]);
    }
    protected static final String THIS_FILE = "CallLogAdapter";
    private final Context mContext;
    private final CallFetcher mCallFetcher;
    private final CallLogGroupBuilder mCallLogGroupBuilder;
    private OnCallLogAction callLogActionListener = null;
    private final CallLogListItemHelper mCallLogViewsHelper;
    /**
     * Static, so it is shared by all adapter instances and outlives any one adapter; it maps list
     * positions that show a date header to their formatted day string.
     */
    public static HashMap<Integer, String> Datelist;
    /**
     * Becomes true once the last row has been bound. Which positions get a header is decided
     * from the cursor rows, not from this flag.
     */
    static boolean isListcomplete = false;
    /**
     * The same pattern produces both the header text for older days and the strings compared to
     * decide whether two calls fall on the same day, so changing it changes both.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
    
    public CallLogAdapter(Context context, CallFetcher callFetcher) {
        super(context);
        mContext = context;
        mCallFetcher = callFetcher;
        Resources resources = mContext.getResources();
        PhoneCallDetailsHelper phoneCallDetailsHelper = new PhoneCallDetailsHelper(resources);
        mCallLogViewsHelper = new CallLogListItemHelper(phoneCallDetailsHelper, context);
        mCallLogGroupBuilder = new CallLogGroupBuilder(this);
        // Created only once per process; later adapters reuse the map and whatever positions it
        // already holds.
        if (Datelist == null) {
			Datelist = new HashMap<Integer, String>();
		}
        isListcomplete = false;
       calendar = Calendar.getInstance();
    }

    public void setOnCallLogActionListener(OnCallLogAction listener){
    	callLogActionListener = listener;
    }
    /**
     * Asks the fetcher to reload the calls when the content changes.
     */
    @Override
    protected void onContentChanged() {
        // Only asks for a reload; the fetcher is expected to supply a new cursor later.
        mCallFetcher.fetchCalls();
    }

    @Override
    protected void addGroups(Cursor cursor) {
        // The builder walks adjacent rows and groups a row with the previous run when the numbers
        // match, exactly or by PhoneNumberUtils.compare, and the call type fits. A missed run
        // accepts only missed calls, and any other run accepts incoming or outgoing calls.
        // Example: missed, missed, incoming from one number gives addGroup(0, 2, false), and the
        // incoming row starts a new run. Runs of one row create no group.
        mCallLogGroupBuilder.addGroups(cursor);
    }

    @Override
    public View newStandAloneView(Context context, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.call_log_list_item, parent, false);
        // Must run before any bind, because bindView casts the view tag to CallLogListItemViews.
        findAndCacheViews(view);
        return view;
    }

    /** Binds the views in the entry to the data in the call log. */
    @Override
    public void bindStandAloneView(int position,View view, Context context, Cursor cursor) {
        // Stand-alone and child rows always pass a count of 1, so their id and type arrays hold
        // only their own row.
        bindView(position,view, cursor, 1);
    }

    @Override
    public View newChildView(Context context, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.call_log_list_item, parent, false);
        findAndCacheViews(view);
        return view;
    }

    /** Binds the views in the entry to the data in the call log. */
    @Override
    public void bindChildView(int position,View view, Context context, Cursor cursor) {
        bindView(position,view, cursor, 1);
    }
    
    @Override
    public View newGroupView(Context context, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.call_log_list_item, parent, false);
        findAndCacheViews(view);
        return view;
    }

    /** Binds the views in the entry to the data in the call log. */
    @Override
    public void bindGroupView(int position,View view, Context context, Cursor cursor,
            int groupSize, boolean expanded) {
        // Passing groupSize makes getCallIds and getCallTypes read that many rows forward from the
        // group's first row.
        bindView(position,view, cursor, groupSize);
    }

    /**
     * Finds all the views within the row and caches them.
     */
    private void findAndCacheViews(View view) {
        // Get the views to bind to
        CallLogListItemViews views = CallLogListItemViews.fromView(view);
        // The same two listener instances serve every row; they tell rows apart only through the
        // CallRowInfos tag set in bindView.
        views.primaryActionView.setLongClickable(true);
        views.primaryActionView.setOnClickListener(mPrimaryActionListener);
        views.secondaryActionView.setOnClickListener(mSecondaryActionListener);
        view.setTag(views);
    }
    
    public static Date subtractDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add rolls back month and year as needed, so the first day of a month gives the
		// last day of the previous month.
		cal.add(Calendar.DATE, -1);
		return cal.getTime();
	}
    /** Binds the views in the entry to the data in the call log. */
    private void bindView(int position,View view, Cursor c, int count) {
    	
        final CallLogListItemViews views = (CallLogListItemViews) view.getTag();
               // Default case: an item in the call log.
        views.primaryActionView.setVisibility(View.VISIBLE);
        views.bottomDivider.setVisibility(
        		isLastOfSection(c) ? View.GONE : View.GONE);

        final String number = c.getString(c.getColumnIndex(Calls.NUMBER));
        final long date = c.getLong(c.getColumnIndex(Calls.DATE));
        final long duration = c.getLong(c.getColumnIndex(Calls.DURATION));
        // account_id, status_code and status_text are looked up by name, so the cursor projection
        // must include these columns.
        final Long accId = c.getLong(c.getColumnIndex("account_id"));
        final int statusCode=c.getInt(c.getColumnIndex("status_code"));
        final String statusText=c.getString(c.getColumnIndex("status_text"));

        String datetemp = sdf.format(new Date(date));
        // A row gets a header when it is the first cursor row or the previous cursor row falls on
        // another date, so this marks the top row of each day. Example: rows 0–2 share one day and
        // row 3 is the day before, so positions 0 and 3 are recorded.
        boolean firstOfDay = isFirstOfDay(c, datetemp);
        // Dropping the position keeps a recycled position from keeping a stale header after the
        // rows move.
        if (!firstOfDay) Datelist.remove(position);
        if (firstOfDay) {
			Datelist.put(position, datetemp);
			views.headerView.setVisibility(View.VISIBLE);
			String datewe = sdf.format(new Date());
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(date));
			// Yesterday is found by stepping the current date back one day and formatting it with
			// the same pattern, so the match is by day string and not by elapsed hours.
			Date Yd = subtractDay(new Date());
			String _syd = sdf.format(Yd);
			if (datewe.equalsIgnoreCase(datetemp)) {
				views.headerView.setText(mContext.getString(R.string.today));
			} else if (datetemp.equalsIgnoreCase(_syd)) {
				views.headerView.setText(mContext.getString(R.string.yesterday));
			} else {
				views.headerView.setText(datetemp );
			}
		}else if (Datelist.containsKey(position)) {
			views.headerView.setVisibility(View.VISIBLE);
			String datewe = sdf.format(new Date());
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(date));
			Date Yd = subtractDay(new Date());
			String _syd = sdf.format(Yd);
			if (datewe.equalsIgnoreCase(datetemp)) {
				views.headerView.setText(mContext.getString(R.string.today));
			} else if (datetemp.equalsIgnoreCase(_syd)) {
				views.headerView.setText(mContext.getString(R.string.yesterday));
			} else {
				views.headerView.setText(datetemp );
			}
		} else {
			views.headerView.setVisibility(View.GONE);
		}
        // When the final position is bound, the list is marked complete.
        if (position == c.getCount() - 1) {
			isListcomplete = true;
		}
        
        
        
        // Row data is copied into a tag so the click listeners can work later without the cursor,
        // whose position keeps changing as other rows bind.
        CallRowInfos cri = new CallRowInfos();
        cri.callIds = getCallIds(c, count);
        cri.position = position;
        cri.number = number;
        cri.accId = accId;
        views.primaryActionView.setTag(cri);

        
        views.secondaryActionView.setTag(cri);

        // Only show the secondary action if there is a number to call.
        views.secondaryActionView.setVisibility(TextUtils.isEmpty(number) ? View.GONE : View.VISIBLE);

        // Lookup contacts with this number
        int[] callTypes;
        // Everything below this is cachable. If the number of the view is the same as the
        // previous bind, we dont need to re-read contact or number type data from the database.
        String numberForTag = (String) view.getTag(R.id.number);
        if (numberForTag == null || !numberForTag.equals(number)) {

        	// Everything from here to the end of the method runs only when the cached number tag
        	// is missing or differs from this row's number.
        	CallerInfo ci = CallerInfo.getCallerInfoFromSipUri(mContext, number);
        	Uri lookupUri = ci.contactContentUri;
        	String nums = number;
        	// Strips a SIP form down to its user part before normalizing. Example:
        	// "<sip:1234@host>" splits to "<sip:1234", trims, then loses "<sip:" and leaves
        	// "1234".
        	String num = Utils.getNormalizedNumber(nums.split("@")[0].trim().replace("<sip:", ""));
        	final String num1= num;
            String name = null;
            // Alphanumeric ids are treated as chat groups: the name comes from the group store and
            // falls back to a fixed team name, and the photo comes from setPhotoNew.
            if(Utils.isAlphaNumeric(num))
            {
            	name = SipChatManage.getGroupName(mContext, num.trim());
            	if(name==null)
            	{
            		name = "Acme Team";	
            	}
            	
            }else{
            	name = ci.name;
            }
            
            int ntype = ci.numberType;
            String label = ci.phoneLabel;
            CharSequence formattedNumber = SipUri.getCanonicalSipContact(number, false);
            // Call types are read only inside this block, for the count rows starting at the
            // current cursor position.
            callTypes = getCallTypes(c, count);
            PhoneCallDetails details;

            // With no name, the shorter constructor is used and the row shows the number without
            // contact name, type, label or lookup URI.
            if (TextUtils.isEmpty(name)) {
                details = new PhoneCallDetails(number, formattedNumber, callTypes, date, duration,
                        statusCode,""+statusText);
            } else {
                details = new PhoneCallDetails(number, formattedNumber, callTypes, date,
                        duration, name, ntype, label,
                        lookupUri,
                        null,statusCode,""+statusText);
            }
            mCallLogViewsHelper.setPhoneCallDetails(views, details);
            
           if(Utils.isAlphaNumeric(num))
           {
        	   setPhotoNew(views, num);
           }else{
        	   setPhoto(views, ci);
        	   
           }

           
           
           // The message icon is active for contacts marked as app users and for alphanumeric
           // group ids, and grey in every other case.
           NgnContact contacts1 = NGNContacts.getfromALLNgnContact(num1);
           if(contacts1!=null)
           {
        	   if(contacts1.isAppUser())
               {
            	   views.free_messageView.setImageResource(R.drawable.free_text);
               }else{
            	   views.free_messageView.setImageResource(R.drawable.free_text_grey);
               }
           }else {
        	   if(Utils.isAlphaNumeric(num1)){
        		   views.free_messageView.setImageResource(R.drawable.free_text);
        	   }else {
        		   views.free_messageView.setImageResource(R.drawable.free_text_grey); 
				}
		   }
            
           // The contact is looked up again at click time rather than at bind time. App users are
           // called on their first number as stored, and other contacts on "+" followed by the
           // normalized number. Without a contact, a group id is called as is and any other number
           // gets the "+" prefix.
           views.free_callView.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				NgnContact contacts1 = NGNContacts.getfromALLNgnContact(num1);
   				if(contacts1!=null)
   	            {
   					String num = contacts1.getmFirstnumber();
   					if(contacts1.isAppUser())
   		            {
	   	               Utils.CallSet(num, mContext, 0);
   		            }else{
   		            	String edit_number = "+"+Utils.getNormalizedNumber(num);
   		                Utils.CallSet(edit_number, mContext, 0);
   		            }
   	            }else {
   	            	if(Utils.isAlphaNumeric(num1))
   	            	 Utils.CallSet(num1, mContext, 0);
   	            	else
   	            	{
   	            		String edit_number = "+"+Utils.getNormalizedNumber(num1);
   		                Utils.CallSet(edit_number, mContext, 0);
   	            	}
   				}
   			}
   		});
           
           // Chat opens only for app users or group ids; a click for a non-user contact or an
           // unknown plain number does nothing.
           views.free_messageView.setOnClickListener(new View.OnClickListener() {
        	   
        	   @Override
        	   public void onClick(View v) {
        		   NgnContact contacts1 = NGNContacts.getfromALLNgnContact(num1);
        		   if(contacts1!=null)
        		   {
        			   String num = contacts1.getmFirstnumber();
        			   if(contacts1.isAppUser())
        			   {
        				   Utils.expertChatPage1(num,mContext);
        			   }
        		   }else {
        			   if(Utils.isAlphaNumeric(num1))
        				   Utils.expertChatPage1(num1,mContext);
		   		}
        	   }
           });
        }

       
    }

    private boolean isFirstOfDay(Cursor c, String day) {
        int pos = c.getPosition();
        // A failed moveToPrevious means the row is the first in the cursor, so it always gets a
        // header; otherwise the previous row's date is formatted and compared as a day string.
        boolean first = !c.moveToPrevious()
                || !day.equals(sdf.format(new Date(c.getLong(c.getColumnIndex(Calls.DATE)))));
        // Restores the position because bindView and getCallIds keep reading from the current row
        // after this check.
        c.moveToPosition(pos);
        return first;
    }

    /**
     * Whether the cursor points to the last entry.
     */
    private boolean isLastOfSection(Cursor c) {
    	return c.isLast();
    }

    /**
     * Retrieves the call types for a given call history entry.
     *
     * @param cursor Cursor pointing to the entry in the call log.
     * @param count Number of entries that contributed to this query result.
     * @return The call types.
     */
    private int[] getCallTypes(Cursor cursor, int count) {
        // Relies on a group's rows being adjacent in the cursor, which the group builder
        // guarantees. Example: count 3 at position 5 reads types from rows 5, 6 and 7, then
        // returns to 5.
        int position = cursor.getPosition();
        int[] callTypes = new int[count];
        for (int index = 0; index < count; ++index) {
            callTypes[index] = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
            cursor.moveToNext();
        }
        cursor.moveToPosition(position);
        return callTypes;
    }

    /**
     * Retrieves the call Ids for the call history entry at the given position.
     * @param position Position of the entry in the list.
     * @return The call Ids.
     */
    public long[] getCallIdsAtPosition(int position) {
		final Cursor c = (Cursor) getItem(position);
		// Group size at that position gives how many ids to collect, so a group row returns the
		// ids of all its calls.
		int count = getGroupSize(position);
		return getCallIds(c, count);
	}

	private long[] getCallIds(Cursor cursor, int count) {
        int position = cursor.getPosition();
        long[] callIds = new long[count];
        for (int index = 0; index < count; ++index) {
        	// Slots past the end of the cursor keep their default value of 0 instead of reading an
        	// invalid row.
        	if (!cursor.isAfterLast()) {
            	callIds[index] = cursor.getLong(
                        cursor.getColumnIndex(Calls._ID));
			}
            cursor.moveToNext();
        }
        // Moving back keeps the caller's row current for the reads that follow.
        cursor.moveToPosition(position);
        return callIds;
    }

    public String getCallRemoteAtPostion(int position) {
    	// Returns an empty string when there is no item at that position; otherwise the stored
    	// number converted by SipUri.getCanonicalSipContact.
    	String number = "";
    	
    	Cursor c = (Cursor) getItem(position);
    	if(c!=null)
    	{
    		number = c.getString(c.getColumnIndex(Calls.NUMBER));
    		number = SipUri.getCanonicalSipContact(number, false);
    	}
    	return number;
    }
    
    private class CallRowInfos{
    	long callIds[];
    	int position;
    	String number;
    	Long accId;
    }
    
    private final View.OnClickListener mPrimaryActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CallRowInfos cri = (CallRowInfos) view.getTag();
            // Clicks before a listener is registered are ignored.
            if (callLogActionListener != null) {
            	callLogActionListener.viewDetails(cri.position, cri.callIds);
			}
        }
    };

    private final View.OnClickListener mSecondaryActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	CallRowInfos cri = (CallRowInfos) view.getTag();
            if (callLogActionListener != null) {
            	// Uses the raw number and account id captured at bind time, not the displayed
            	// canonical form.
            	callLogActionListener.placeCall(cri.number,cri.accId);
            }
 
        }
    };
    
    private void setPhoto(CallLogListItemViews views, CallerInfo ci) {
    	
    	Random rn = new Random();
    	// A random avatar resource is chosen on every bind and passed to the async helper, so the
    	// same contact can show a different avatar between binds.
    	int Id = Utils.avatar[rn.nextInt(Utils.avatar.length)];
        String number =ci.phoneNumber;
    	NgnContact contacts1 = NGNContacts.getNgnContact(number);
    	
    	if (contacts1 != null) {
    		// A contact with an image URL shows its thumbnail path; otherwise, and for numbers
    		// with no contact, the photo is looked up from the caller info.
    		if(contacts1.getImageUrl() != null)
    		{
    			
    			 String anoori =Utils.getthumbnailpath(contacts1.getImageUrl());
            	 Uri myUri =  Uri.parse(anoori );
            	views.quickContactView.assignContactUri(myUri);
	   			ContactsAsyncHelper.updateImageViewWithContactPhotoAsync(mContext,
			                views.quickContactView.getImageView(),
			                myUri,
			                Id);
	
    		}else{
        	
    			views.quickContactView.assignContactUri(ci.contactContentUri);
    			ContactsAsyncHelper.updateImageViewWithContactPhotoAsync(mContext,
    		                views.quickContactView.getImageView(),
    		                ci,
    		                Id);
        	
    		}
    	}
    	else{
    		views.quickContactView.assignContactUri(ci.contactContentUri);
    		ContactsAsyncHelper.updateImageViewWithContactPhotoAsync(mContext,
	                views.quickContactView.getImageView(),
	                ci,
	                Id);
    	}
    }

    private void setPhotoNew(CallLogListItemViews views, String number) {
    	
    	Random rn = new Random();
    	int Id = Utils.avatar[rn.nextInt(Utils.avatar.length)];
    	String num =number;
    	
    	
    	if (Utils.isAlphaNumeric(num)) {
			
    		String anoori =Utils.getGroupimagelink(num);
			
        	// The value "No" means no image is stored for the group; in that case, and while the
        	// stored image is not on the device, the default group icon is used.
        	if (anoori != null && !anoori.equalsIgnoreCase("No")) {
        		anoori = Utils.getschedulepath(anoori);
        		
        		File myFile = new File(anoori.replace("file://", ""));
        		Uri myUri =  Uri.parse(myFile.exists() ? anoori : "android.resource://com.velnenia/drawable/group_icon");
        		views.quickContactView.assignContactUri(myUri);
        		ContactsAsyncHelper.updateImageViewWithContactPhotoAsync(mContext,
        		                views.quickContactView.getImageView(),
        		                myUri,
        		                Id);
        	}else {
        		Uri myUri =  Uri.parse("android.resource://com.velnenia/drawable/group_icon");
        		views.quickContactView.assignContactUri(myUri);
        		ContactsAsyncHelper.updateImageViewWithContactPhotoAsync(mContext,
        		                views.quickContactView.getImageView(),
        		                myUri,
        		                Id);
			}
        	
		}else {
			Uri myUri =  Uri.parse("android.resource://com.velnenia/drawable/group_icon");
			views.quickContactView.assignContactUri(myUri);
			ContactsAsyncHelper.updateImageViewWithContactPhotoAsync(mContext,
	                views.quickContactView.getImageView(),
	                myUri,
	                Id);
		}
		
    	
      
    }

	@Override
	public void addGroup(int cursorPosition, int size, boolean expanded) {
		// Forwards each run found by CallLogGroupBuilder to GroupingListAdapter; the builder
		// always passes expanded as false.
		super.addGroup(cursorPosition, size, expanded);
	}
	
	Calendar calendar;
}
