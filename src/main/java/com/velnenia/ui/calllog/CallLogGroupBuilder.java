package com.velnenia.ui.calllog;

import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;

/**
 * This class creates the a grouped list of call log entries.
 */
public class CallLogGroupBuilder{
  public interface GroupCreator {
    public void addGroup(int cursorPosition, int size, boolean expanded);
  }

  private final GroupCreator mGroupCreator;

  public CallLogGroupBuilder(GroupCreator groupCreator) {
    mGroupCreator = groupCreator;
  }

  /**
   * Finds groups of adjacent entries in the call log which should be grouped together and calls
   * {@link GroupCreator#addGroup(int, int, boolean)} on the
   * provided {@link GroupCreator} for each group to create.
   * <p>
   * It assumes that the cursor will not change during its execution.
   *
   * @see GroupingListAdapter#addGroups(Cursor)
   */
  public void addGroups(Cursor cursor) {
	int numCalls = cursor.getCount();
	// An empty cursor produces no groups.
	if (numCalls == 0) {
		return;
	}

	int groupItemCount = 1;
    String currentNumber;
    int currentCallType;

	int numberColumnIndex = cursor.getColumnIndex(Calls.NUMBER);
	int callTypeColumnIndex = cursor.getColumnIndex(Calls.TYPE);

	cursor.moveToFirst();
	String lastNumber = cursor.getString(numberColumnIndex);
	// lastNumber and lastCallType change only when a run ends, so each row is compared with the
	// first call of its run.
	int lastCallType = cursor.getInt(callTypeColumnIndex);
	
    int groupStart;
    boolean inGroup;
    boolean sameNumber;
    
    while (cursor.moveToNext()) {
      currentNumber = cursor.getString(numberColumnIndex);
      currentCallType = cursor.getInt(callTypeColumnIndex);
      sameNumber = equalNumbers(lastNumber,currentNumber);
      // Only adjacent calls with the same number join a run. Missed calls group only with missed
      // calls. A run that starts with incoming or outgoing accepts both. Example: missed, missed,
      // incoming from one number gives a group at 0 of size 2, then a single row.
      if(!sameNumber)
      {
    	  inGroup = false;
      } else if (lastCallType == Calls.MISSED_TYPE) {
          inGroup = (currentCallType == Calls.MISSED_TYPE);
      } else {
          inGroup = (currentCallType == Calls.INCOMING_TYPE
                  || currentCallType == Calls.OUTGOING_TYPE);
      }
      if (inGroup) {
        ++groupItemCount;
      } else {
        // Create a group for the previous set as it has ended.
   		if (groupItemCount > 1) {
          // The cursor is already on the first row of the next run. Example: position 5 with count
          // 3 gives a start of 2.
          groupStart = cursor.getPosition() - groupItemCount;
          addGroup(groupStart, groupItemCount);
        }
        groupItemCount = 1;
        lastNumber = currentNumber;
        lastCallType = currentCallType;
      }
    }
    // If we have groups at the end of the list, create appropriate groups.
    // No calculations are needed, we don't need to worry about the date or anything.
    if (groupItemCount > 1) {
      // A run still open at the end ends at the last row. Single rows never form a group.
      groupStart = numCalls - groupItemCount;
      addGroup(groupStart, groupItemCount);
    }
  }

  /** Creates a group at the given position in the cursor. */
  private void addGroup(int cursorPosition, int size) {
    // Groups are always created collapsed.
    mGroupCreator.addGroup(cursorPosition, size, false);
  }
  
  private boolean equalNumbers(String number1, String number2) {
      boolean equal = true;
      if(number1 != null && number2 != null && number1.equals(number2))
          equal = true;
      else equal = PhoneNumberUtils.compare(number1,number2);
      return equal;
  }

}
