/*
 * Shows the list of message threads read through a CursorLoader from SipMessage.THREAD_URI, with a
 * search box that narrows the list to threads matching contacts whose name or first number
 * contains the typed text. The text watcher fills CONVERSATION_SEARCHLIST, and onCreateLoader
 * turns it into selection arguments when the loader is restarted; changeCursor then swaps the
 * result into the adapter and toggles the no-record view. Visibility callbacks from SipHome create
 * the adapter, start or restart the loader and reopen the checked thread. Broadcasts registered in
 * onCreateView and unregistered in onDestroyView refresh the rows. Tapping a row or a menu item
 * opens the thread as a MessageFragment in dual-pane layouts or as MessageActivity otherwise, or
 * confirms deleting one thread or all of them.
 */
package com.velnenia.ui.messages;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.service.SipNotifications;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.MyArray;
import com.velnenia.widgets.CSSListFragment;

import java.util.ArrayList;
import java.util.List;

public class ConversationsListFragment extends CSSListFragment implements SipHome.ViewPagerVisibilityListener {
	
	public static final int MENU_COMPOSE_NEW = 0;

	/**
	 * Context menu item ids: MENU_VIEW and MENU_DELETE are the two ids onContextItemSelected
	 * switches on for every row, and MENU_ADD and MENU_EXISTING are added only for numbers not yet
	 * in the contacts.
	 */
	public static final int MENU_DELETE = 0;
	public static final int MENU_DELETE_ALL = 1;
	public static final int MENU_ADD = 2;
	public static final int MENU_EXISTING = 3;
	public static final int MENU_VIEW = 1;
	/**
	 * Shared static cursor that VisiablityMethod and onVisibilityChanged hand to a new
	 * ConversationsAdapter when the page becomes visible before any adapter exists.
	 */
	public static Cursor cursorconvrsation;
	public static String typingnumber="";
	public static String typingmessage="";
	
	/**
	 * Set from outside this class; when the page next becomes visible with an adapter in place,
	 * VisiablityMethod restarts loader 0 and clears this flag so the reload happens once.
	 */
	public static boolean isConversationReload=false;
	public static boolean chatstart=false;
	/**
	 * Trimmed search text, reset to null by the watcher when the search box is emptied.
	 */
	public  static String Search_text =null;

	private SipNotifications notifications;
	public ConversationsAdapter mAdapter;
	/**
	 * Mirrors the last SipHome visibility callback; setNoRecorView only hides the list while this
	 * is true.
	 */
	boolean isVisible=false;
	EditText AutoEdit;
	AlertDialog alert;
	private TextView networkText;
	private TextView noRecord;
	private View mHeaderView;
	private boolean mDualPane;
	String selectionArgs =null;
	
	/**
	 * Selection arguments for the thread query: null or empty means no filter, otherwise pairs of
	 * matched number and search text, or the search text alone when nothing matched.
	 */
	private List<String> CONVERSATION_SEARCHLIST = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       notifications = new SipNotifications(getActivity());
       SipHome.createtracker(getActivity());
        
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onStart() {
		super.onStart();
		// The tracker is started only when SipHome is not on its first page.
		if (SipHome.currentPage != 0) {
			SipHome.trackestart(getActivity());
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registerReceiver call in onCreateView, so the receiver lives only while
		// the view exists.
		if (updateContactReciever != null)
			getActivity().unregisterReceiver(updateContactReciever);
		isVisible=false;
		
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
       
        
        final ListView lv = getListView();
        // Only the first call attaches an adapter; later activity re-creations keep the one
        // already set.
        if(getListAdapter()==null){
        	attachAdapter();
        }
        lv.setOnCreateContextMenuListener(this);
    }
	private void attachAdapter() {

		if (mAdapter == null) {
			Utils.e("", "----------------attachAdapter---------------");

			// Starts with a null cursor, so the list stays empty until changeCursor delivers
			// loader results.
			mAdapter = new ConversationsAdapter(getActivity(), null, false);

			setListAdapter(mAdapter);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {

	final View v=inflater.inflate(R.layout.message_list_fragment, container, false);
	new Utils(getActivity());
	
	networkText=((TextView)v.findViewById(R.id.networkTextview));
	noRecord = (TextView) v.findViewById(R.id.no_record);

	AutoEdit = (EditText) v.findViewById(R.id.edit_Auto);
	AutoEdit.addTextChangedListener(watcher);

	initView();
	
	
	// One receiver handles presence refreshes, typing notices and received messages; the contact
	// update action is registered but onReceive does not branch on it.
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.velneniaAPP.update_contacts");
	filter.addAction("com.velneniaAPP.REFRESH_PRESENCE");
	filter.addAction("com.velnenia.TYPING_Broadcast####");

	filter.addAction("com.velnenia.service.MESSAGE_RECEIVED");
	getActivity().registerReceiver(updateContactReciever, filter);
	
	View.OnClickListener addClickButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing remoteFrom first means the new-message view opens without a preselected
			// sender.
			MessageFragment.remoteFrom = null;
			onClickAddMessage();
		}
	};
	Button btn = ((Button) v.findViewById(R.id.empty_btn));
	btn.setOnClickListener(addClickButtonListener);
	Utils.setFontStyle(getActivity(), btn);
	AutoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				AutoEdit.setHint(""); 
			} else {
				AutoEdit.setHint(R.string.type_name_to_search);
			}
		}
	});
	networkicon();
	
	return v;
	}
	
	/**
	 * Guards initLoader so loader 0 is initialised only once per fragment instance; later reloads
	 * go through restartLoader.
	 */
	boolean alreadyLoaded=false;


	 /**
	  * true shows the no-record text in place of the list, false does the reverse; each switch
	  * happens only if the list is currently in the opposite state, and hiding also needs the page
	  * to be visible.
	  */
	 public void setNoRecorView(Boolean bool)
	{
		if (noRecord != null){
			if (bool) {
				if (isVisible && getListView() != null && getListView().getVisibility() == View.VISIBLE) {
					getListView().setVisibility(View.GONE);
					noRecord.setVisibility(View.VISIBLE);
				}
			} else {
				if (getListView() != null && getListView().getVisibility() == View.GONE) {
					getListView().setVisibility(View.VISIBLE);
					noRecord.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Restarting loader 0 makes the LoaderManager call onCreateLoader again, which reads the
	 * current CONVERSATION_SEARCHLIST; the direct onCreateLoader call before it only builds a
	 * loader that is not kept.
	 */
	void searchLoader(){
		   onCreateLoader(0,null);
		   getLoaderManager().restartLoader(0, this.getArguments(), this);
	 }

   private TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// name is the lower-cased untrimmed text used for matching, while Search_text
				// keeps the trimmed original case.
				String name=AutoEdit.getText().toString().toLowerCase();
					 Search_text = AutoEdit.getText().toString().trim();	
				try {
					
				if(NGNContacts.AllNGNContact!=null && name!=null){
					
					// An empty or all-space box drops the filter; for an all-space box the loader
					// is not restarted here, because the finally block only reloads when the raw
					// text length is zero.
					if(name.toString().trim().length()<=0){
						setNoRecorView(false);
						if(CONVERSATION_SEARCHLIST!=null)
							CONVERSATION_SEARCHLIST.clear();
						CONVERSATION_SEARCHLIST = null;
						selectionArgs=null;
						Search_text =null;
					}
					else if(name.length()>1)
					{
						if(CONVERSATION_SEARCHLIST!=null)
							CONVERSATION_SEARCHLIST.clear();
						else
							CONVERSATION_SEARCHLIST = new ArrayList<String>();
						for(NgnContact contact :NGNContacts.AllNGNContact ){
							String contactName=contact.getmDisplayName()!=null ? contact.getmDisplayName().toLowerCase() : "";
							String contactNumber=contact.getmFirstnumber()!=null ? contact.getmFirstnumber().toLowerCase() : "";
						
									// Example: typing "an" against a contact named "Anna" with
									// first number "1234" adds "1234" and then "an", so each match
									// contributes two arguments.
									if(contactName.contains(name)||contactNumber.contains(name))
									{
										CONVERSATION_SEARCHLIST.add(contactNumber.trim());
										CONVERSATION_SEARCHLIST.add(name.trim());
									}
							}
						
						if(CONVERSATION_SEARCHLIST.size()>0)
							setNoRecorView(false);
						else
							setNoRecorView(true);
						// With no match the list holds just the search text, so the query still
						// runs with a filter while the no-record view is shown.
						if(CONVERSATION_SEARCHLIST.size()==0){
							CONVERSATION_SEARCHLIST.add(name.trim());
						}
						searchLoader();
					}
				}else{
					// Without a loaded contact list, no search can run and the no-record view is
					// shown.
					setNoRecorView(true);
				}
				
				} catch (Exception e) {
					// search failures are ignored; the empty-text reload below still runs
				}finally{
					// Runs even when the search above throws, so emptying the box always reloads
					// the unfiltered thread list.
					if(name.length()==0){
						searchLoader();
					}
				}
			}
		};
	
	void networkicon(){
		// Skipped when the view is not yet inflated or no network type has been recorded.
		if(networkText!=null && Settings.NETWORK_TYPE!=null){
			networkText.setText(Settings.NETWORK_TYPE);
			networkText.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getNetworkicon(getActivity()), null, null);
			Utils.setNetworktxtFont(networkText);
		}
	}
	BroadcastReceiver updateContactReciever = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.velneniaAPP.REFRESH_PRESENCE")){
				// Presence changes only redraw the existing rows; the cursor is not reloaded.
				if(mAdapter!=null && getListAdapter()!=null && getListView()!=null && isVisible()){
					 Utils.e("", "------------ chat search refresh---------");
					mAdapter.notifyDataSetChanged();
					getListView().refreshDrawableState();
				}
			}
			else if(intent.getAction().equals("com.velnenia.service.MESSAGE_RECEIVED")){

				// A new message ends any typing indicator, so the typing list is emptied before
				// the rows are redrawn.
				if(MyArray.Typinglist!=null)
					  MyArray.Typinglist.clear();
					
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
					getListView().refreshDrawableState();
				}
				
			}else if(intent.getAction().equals("com.velnenia.TYPING_Broadcast####")){
					// Typing notices redraw rows only while this page is showing; each notice
					// starts its own timer, so several notices in a row each clear the list when
					// their own timer ends.
					if(mAdapter!=null && getListAdapter()!=null && getListView()!=null && isVisible()){
						mAdapter.notifyDataSetChanged();
						getListView().refreshDrawableState();
					
						// clear the typing indicators after 8 seconds
						new CountDownTimer(8000, 1000) {
							
							@Override
							public void onTick(long millisUntilFinished) {
								}
							
							
							@Override
							public void onFinish() {
								if(MyArray.Typinglist!=null)
									  MyArray.Typinglist.clear();
								
								if(mAdapter!=null){
									mAdapter.notifyDataSetChanged();
									// The row drawables are only refreshed when SipHome.currentPage
									// is 1. The adapter is notified either way.
									if(SipHome.currentPage==1 && getView()!=null)
										getListView().refreshDrawableState();
								}
							}
						}.start();
					}
			}
		}
	};
	
	/**
	 * mHeaderView is never assigned here, so this styling runs only if a header view has been set.
	 */
	private void initView() {
		if (mHeaderView != null) {
			((RelativeLayout) mHeaderView.findViewById(R.id.relOut))
					.setBackgroundColor(Color.parseColor("#26FFFFFF"));
			((ImageView) mHeaderView.findViewById(R.id.attachment))
					.setVisibility(View.GONE);
			mHeaderView.findViewById(R.id.quick_contact_photo).setVisibility(
					View.GONE);
		}
	}
	private void onClickAddMessage() {
		// Uses minus the header count as the position and passes no row, so number, sender and
		// contact name all stay null and a blank conversation opens.
		viewDetails(-getListView().getHeaderViewsCount(), null);
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The boolean resource picks the layout mode: single choice lets the open thread stay
		// checked beside its details, while no choice mode lets row children take focus.
		mDualPane = getResources().getBoolean(R.bool.use_dual_panes);
		final ListView lv = getListView();
		lv.setVerticalFadingEdgeEnabled(true);

		if (mDualPane) {
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setItemsCanFocus(false);
		} else {
			lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
			lv.setItemsCanFocus(true);
		}
		
	}



	@Override
	public void onResume() {
		super.onResume();
		// Opening the list dismisses message notifications, rebuilds the options menu so the
		// delete-all item matches the current row count, and refreshes the unread badge.
		SipNotifications nManager = new SipNotifications(getActivity());
		nManager.cancelMessages();
		getActivity().supportInvalidateOptionsMenu();
		SipHome.showUnreadMessagesBadge(getActivity());
	}


	public void viewDetails(int position, ConversationsAdapter.ConversationListItemViews cri){
		String number = null;
		String fromFull = null;
		String contactName = null;
		
			// A null row, as from the add button, leaves number, sender and contact name null.
			if(cri!=null)
			{
				number = cri.getRemoteNumber();
				fromFull = cri.fromFull;
				contactName=cri.contactTo;
				 MessageFragment.remoteFrom = cri.fromFull;
			}
			// Clear the search box before opening the conversation
			if (AutoEdit != null && AutoEdit.getText().length() > 0) {
				AutoEdit.getText().clear();
			}
		 viewDetails(position,number,fromFull,contactName);
	}

	/**
	 * In dual-pane mode the details pane is replaced by a new MessageFragment and the row is
	 * marked checked, which VisiablityMethod later reads to reopen it; otherwise MessageActivity
	 * is started with the same argument bundle.
	 */
	public void viewDetails(int position, String number, final String fromFull, final String contactName) {
		 Utils.e("**WG*","sendn vals"+ number+ "fullf rom::  "+fromFull);
		final Bundle b = MessageFragment.getArguments(number,fromFull,contactName);
		if (mDualPane) {
			MessageFragment df = new MessageFragment();
			df.setArguments(b);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.details, df, null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();	
			getListView().setItemChecked(position, true);
		} else {
	
	    	Intent it = new Intent(getActivity(), MessageActivity.class);
		        it.putExtras(b);
		        startActivity(it);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
			// Mark-all-read is always offered; it marks every message read through SipChatManage
			// and refreshes the unread badge.
			MenuItem writeMenu = menu.add(R.string.mark_all_read);
			writeMenu.setIcon(R.drawable.ic_menu_msg_compose_holo_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			
			writeMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					SipChatManage.setReadMessage_ALL(getActivity());
					SipHome.showUnreadMessagesBadge(getActivity());
					return true;
				}
			});
			
			
			// Delete-all appears only when the adapter has rows; passing null to
			// confirmDeleteThread selects deletion of every message.
			if (getListAdapter() != null && getListAdapter().getCount() > 0) {
				MenuItem deleteAllMenu = menu.add(R.string.delete_all_conversations);
				deleteAllMenu.setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				deleteAllMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						confirmDeleteThread(null);
						return true;
					}
				});
			}

		
	}
	
	
	
	 @Override
	    public Loader<Cursor> onCreateLoader(int id, Bundle args) {    
		// Now create and return a CursorLoader that will take care of
	        // creating a Cursor for the data being displayed.
	       
	         Utils.e("", "--------  onCreate Loader------------"+selectionArgs);
	         CursorLoader loader;
        
	        		 
	         // A non-empty search list is passed as selection arguments with "sender" as the
	         // selection; if building the loader throws, the query falls back to all threads.
	         if(CONVERSATION_SEARCHLIST!=null && CONVERSATION_SEARCHLIST.size()>0){
	        	 	String[] temp = CONVERSATION_SEARCHLIST.toArray(new String[CONVERSATION_SEARCHLIST.size()]);
		     		try {
		     		loader =  new CursorLoader(getActivity(), SipMessage.THREAD_URI, null, "sender", temp, null);
		     		} catch (Exception e) {
		     		loader =  new CursorLoader(getActivity(), SipMessage.THREAD_URI, null, null, null, null);
		     		}
	         }else{
	        	 loader =  new CursorLoader(getActivity(), SipMessage.THREAD_URI, null, null, null, null);
	         }	        	 
	        return loader;
	    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Negative positions, such as header rows, get no menu.
		if (info.position >= 0) {
			menu.add(0, MENU_VIEW, 0, R.string.menu_view);
			menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
			ConversationsAdapter.ConversationListItemViews cri = (ConversationsAdapter.ConversationListItemViews) info.targetView.getTag();
			// The add-to-contacts items are considered only when Utils.isAlphaNumeric rejects the
			// remote number.
			if(!Utils.isAlphaNumeric(cri.getRemoteNumber())){
				NgnContact BigCache = NGNContacts.getfromALLNgnContact(cri.getRemoteNumber()); 
				// offer to save numbers that are not yet in the contacts
				if (BigCache==null) {
					menu.add(0, MENU_ADD, 0, R.string.add_to_contacts);
					menu.add(0, MENU_EXISTING, 0, R.string.add_to_existing_contact);
				}	
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The menu info is re-read from the item so the action applies to the row that was
		// long-pressed.
		if (info.position >= 0) {
			ConversationsAdapter.ConversationListItemViews cri = (ConversationsAdapter.ConversationListItemViews) info.targetView.getTag();
			if (cri != null) {
				switch (item.getItemId()) {
				case MENU_VIEW:
					viewDetails(info.position, cri);
					break;

				case MENU_DELETE:
					confirmDeleteThread(cri.getRemoteNumber());
					break;

				case MENU_ADD: {
					if (cri != null) {
						Intent intent = new Intent(Intent.ACTION_INSERT);
						intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
						intent.putExtra(ContactsContract.Intents.Insert.PHONE,cri.getRemoteNumber());
						startActivity(intent);
					}
					break;
				}

				case MENU_EXISTING: {
					if (cri != null) {
						Intent intent;
						intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
						intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
						intent.putExtra(ContactsContract.Intents.Insert.PHONE,cri.getRemoteNumber());
						startActivity(intent);
					}
					break;

				}
				}
			}
		}
		// Every path ends in the superclass result, including after a handled item.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ConversationsAdapter.ConversationListItemViews cri = (ConversationsAdapter.ConversationListItemViews) v.getTag();
		viewDetails(position, cri);

	}
	
	/**
	 * A null or empty from asks to delete every conversation; a value deletes only that thread.
	 * The dialog is kept in alert so either button can close it.
	 */
	private void confirmDeleteThread(final String from){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		final View dialoglayout = getActivity().getLayoutInflater().inflate(
							R.layout.alert_dialog, null);
		
		TextView textView = (TextView) dialoglayout.findViewById(R.id.desc);
	
		final Button buttonok = (Button) dialoglayout.findViewById(R.id.buttonOk);
		final Button buttoncancel = (Button) dialoglayout
								.findViewById(R.id.buttonCancel);
		
		ImageView imageview=(ImageView) dialoglayout.findViewById(R.id.imageView);

		imageview.setVisibility(View.GONE);
		buttoncancel.setVisibility(View.VISIBLE);

		Utils.setFontStyle(getActivity(), buttonok);
		Utils.setFontStyle(getActivity(), buttoncancel);

		textView.setText(TextUtils.isEmpty(from) ? R.string.delete_all_conversations_msg
								 : R.string.confirm_delete_conversation);
		buttonok.setText(R.string.delete);
		buttoncancel.setText(R.string.no);
		
		buttonok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					if (TextUtils.isEmpty(from)) {
						// Deleting through MESSAGE_URI with no selection removes every stored
						// message.
						getActivity().getContentResolver().delete(SipMessage.MESSAGE_URI, null, null);
					} else {
					
						// The thread address is appended as an already-encoded path segment to the
						// thread base URI.
						final Uri.Builder threadUriBuilder = SipMessage.THREAD_ID_URI_BASE.buildUpon();
						threadUriBuilder.appendEncodedPath(from);
						getActivity().getContentResolver().delete(threadUriBuilder.build(), null, null);
					}
				} catch (Exception e) {
				} finally {
					Intent broadcast = new Intent();
					broadcast.setAction("@@ACK##RE@@##AD##EDG@@");
					getActivity().sendBroadcast(broadcast);
						notifications.setViewingMessageFrom(from);
						notifications.cancelMessages();
						SipHome.showUnreadMessagesBadge(getActivity());
						if(alert != null){
							alert.cancel();
							alert=null;
						}
				}
			}
		});

		buttoncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alert != null){
					alert.cancel();
					alert = null;
				}
			}
		});

		builder.setView(dialoglayout);
		alert = builder.create();
		alert.show();
		
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		// isVisible is updated before VisiablityMethod runs, so setNoRecorView calls made during
		// it see the new state.
		isVisible=visible; 
		VisiablityMethod(visible);
	if(SipHome.currentPage!=0 && visible && mAdapter==null && cursorconvrsation!=null && !cursorconvrsation.isClosed()){
		mAdapter = new ConversationsAdapter(getActivity(), cursorconvrsation, false);
		setListAdapter(mAdapter);
	}
		
		// Resets the shared image flag on every visibility change, shown or hidden.
		Settings.IMAGE_SET="NO";
		}
	
	/**
	 * On show, builds the adapter from the shared cursor if none exists, otherwise restarts the
	 * loader when a reload was requested and initialises it once; on hide, it closes the soft
	 * keyboard for the search box.
	 */
	void VisiablityMethod(boolean visible){
		
		// The stored task does nothing in the background and clears Settings.mAsynTask when done;
		// Utils.runonAsynTask is then invoked.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Settings.mAsynTask=null;
			}
		};
		Utils.runonAsynTask();
		
		
	     if(visible){
	       if(mAdapter==null)
	    	   {
	    	   	mAdapter = new ConversationsAdapter(getActivity(), cursorconvrsation, false);
		    	setListAdapter(mAdapter);
	    	   }else{
	    	   if(isConversationReload){
	    		   getLoaderManager().restartLoader(0, null, this);													
	    		    isConversationReload=false;
	    	   }
	    	   
	    	   if(!alreadyLoaded){
	    	   getLoaderManager().initLoader(0, null, this);
	    	   alreadyLoaded=true;
	    	   }
	    	   }
	    	    
		}else{
			InputMethodManager imPharamcy = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imPharamcy.hideSoftInputFromWindow(AutoEdit.getWindowToken(), 0);
		} 
	     
	     // getCheckedItemPosition gives a non-negative position only in single choice mode, so the
	     // checked thread is reopened only in dual-pane layouts.
	     if(visible && isResumed()){
	    	 final ListView lv = getListView();
	    	if(lv!=null && mAdapter !=null){
	    	 final int checkedPos = lv.getCheckedItemPosition();
	    	 Utils.e("","Checked item postion  :: "+checkedPos);
	    	 if(checkedPos>=0){ 
		    	 // The checked row's cursor is read on the UI thread, where the adapter also moves
		    	 // it, and viewDetails is then run through runOnUiThread.
		    	 Runnable t=new Runnable(){
		    		 public void run() {
		    			 Cursor c = (Cursor) mAdapter.getItem(checkedPos);
		    			 if  (c != null) {
		    				   // The row's cursor supplies the contact name, sender, receiver,
		    				   // full sender and body columns for the checked thread.
		    				   final String conttt = c.getString(c.getColumnIndex("contact"));
		    			         String from = c.getString(c.getColumnIndex("sender"));
		    			         String to = c.getString(c.getColumnIndex("receiver"));
		    			         final String nbr;
		    			         final String fromFull = c.getString(c.getColumnIndex("full_sender"));
		    			         String body = c.getString(c.getColumnIndex("body"));
		    			         Utils.e("onConversation list thread", ">>>>>> body ------ "+body);
		    			         // outgoing messages show the receiver as the remote number
		    			         if (!"SELF".equals(from)) {
		    			        	 nbr = from;
		    			         }else{
		    			        	 nbr = to;
		    			         }
		    			         getActivity().runOnUiThread(new Runnable(){
		    			        	 public void run() {
		    			    			viewDetails(checkedPos, nbr,fromFull,conttt);
		    			    		 }  
		    			         });
		    	        }
		    		 }  
		    	 };
		    	 t.run();
	    	  }
	    	}
	     }
	}
	
	/**
	 * Swaps the loader's cursor into the adapter and shows the no-record view for a null or empty
	 * cursor; nothing happens before an adapter exists.
	 */
	@Override
		public void changeCursor(Cursor c) {
		if (mAdapter != null) {
			
			mAdapter.changeCursor(c);
			mAdapter.notifyDataSetChanged();
			
			if(c!=null && c.getCount()>0)
				setNoRecorView(false);
			else
				setNoRecorView(true);
		}
	}
	
}
