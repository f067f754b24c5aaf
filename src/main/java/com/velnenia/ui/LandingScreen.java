/*
 * Runs the home screen of a SIP calling app and shows three lists: recent calls from a call-log
 * content provider, message threads from a thread provider, and scheduled calls held in the static
 * MyArray.schdulehistorylist. onCreate only sets the layout. onResume does the rest: it binds
 * views, shows the missed-call badge and reads an offline schedule, then in its finally block
 * reloads the lists, registers the message receiver, sets up the shared image loader and starts
 * the SIP service on a background thread. Server requests share one static task slot,
 * Settings.mAsynTask. Static lists on CallLogModifyFragment carry call history between this screen
 * and others.
 */
package com.velnenia.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.velnenia.Contacts.ContactQuery;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.SipConfigManager;
import com.velnenia.api.SipManager;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipProfile;
import com.velnenia.api.SipUri;
import com.velnenia.db.DBAdapter;
import com.velnenia.screens.CallLogModifyFragment;
import com.velnenia.screens.ContactDetailFragActivity;
import com.velnenia.screens.ContactDetailFragment;
import com.velnenia.screens.ScheduleCall_list;
import com.velnenia.screens.Schedulecall_page;
import com.velnenia.ui.calllog.CallLogAdapter;
import com.velnenia.ui.calllog.CallLogDetailsActivity;
import com.velnenia.ui.calllog.CallLogDetailsFragment;
import com.velnenia.ui.messages.ConversationsAdapter1;
import com.velnenia.ui.messages.MessageActivity;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.PreferencesProviderWrapper;
import com.velnenia.utils.PreferencesWrapper;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;
import com.google.android.gms.maps.MapView;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the CallLogAdapter callbacks so the call-log rows can ask this activity to reload
 * (fetchCalls), open details (viewDetails) or dial (placeCall).
 */
public class LandingScreen extends ListActivity implements View.OnClickListener, CallLogAdapter.CallFetcher, CallLogAdapter.OnCallLogAction{

	String TAG = "MapScreen";
	Context context = this;
	
	TextView  userName;
	/**
	 * Static so the static showMissedCallsBadge can reach it; it holds whatever view the latest
	 * init call found, so the badge works only after init has run.
	 */
	static TextView  countMessgText;
	
	/**
	 * Opened in onStart and closed either when the call-log loader delivers a cursor or in
	 * setAdapter, whichever comes first.
	 */
	private ProgressDialog progDlg = null;
	Activity act;
	ListView   listviewcalllog;
	HorizontalListView listviewChatlog;
	ListView   listviewSchedule;
	SimpleAdapter simpleAdapter;
	
	ConversationsAdapter1 conversationsAdapter;
	
    /**
     * Non-null only while a delayed schedule fetch is queued; onStartlisting checks it so repeated
     * resumes within the delay don't queue a second fetch.
     */
    Handler handlerApi;
    Handler handlerlocation;
    /**
     * The cursor behind conversationsAdapter; chatAdapter closes it only after a replacement
     * adapter has been set, so the list never draws from a closed cursor.
     */
    Cursor cursorconvrsation;
      
    Intent intent;
    
	ImageView topimgae;
	
	IntentFilter filter;
	/**
	 * Stops onResume from registering the receiver a second time when the activity resumes again.
	 */
	private boolean receiverRegistered;
	MapView mapView;


	public static final String NUMBER = "Number";
	/**
	 * Static, so a loader from an earlier instance can still be here; fetchCalls resets it before
	 * it builds a new one.
	 */
	public static Loader<Cursor> cursorcall ; 
	public static Cursor cursorcall1 ;

	private CallLogAdapter.CallFetcher mCallFetcher;
	private ActionMode mMode;
	private boolean mDualPane;
	private PreferencesProviderWrapper prefProviderWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// View lookups wait for init, which onResume calls, so every resume re-reads the views and
		// re-attaches their listeners.
		setContentView(R.layout.landingscreen);
	}

	void imageload() {
		// configure the image loader, memory cache sized from the available heap
		int memClass = (int) Runtime.getRuntime().maxMemory()/(1024 * 1024);
		// Kept in SipHome's static fields so other screens use the same loader and display
		// options; every image state falls back to the same avatar drawable.
		SipHome.imageLoader = ImageLoader.getInstance();
		SipHome.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_1)
				.showImageForEmptyUri(R.drawable.avatar_1)
				.showImageOnFail(R.drawable.avatar_1)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.build();

		// With memClass 256 the memory cache gets (256/2)*1024*1024 = 134217728 bytes. LIFO order
		// loads the most recently requested images first, and only one size of each image is kept
		// in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.threadPriority(Thread.NORM_PRIORITY)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCacheSize((memClass/2)*1024 * 1024)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Must run before anything that touches the views or the filter. onResume calls it first,
	 * inside the try block, for that reason.
	 */
	void init() {
		userName 	=(TextView) findViewById(R.id.username); 
		topimgae 	= (ImageView)findViewById(R.id.top_logoimage);
		countMessgText = (TextView)findViewById(R.id.countMessg);
		topimgae.setOnClickListener(this);
		findViewById(R.id.callLogs).setOnClickListener(this);
		findViewById(R.id.chat).setOnClickListener(this);
		findViewById(R.id.schedule).setOnClickListener(this);
		
		// actions for the broadcast receiver
		filter = new IntentFilter();
		// Both actions go into the filter, but onReceive acts only on the message action.
		filter.addAction("com.velneniaAPP.UPDATE_LOCATION");
		filter.addAction("com.velnenia.service.MESSAGE_RECEIVED");
		// android.R.id.list is the ListActivity's own list, so getListView() in viewDetails
		// returns this same call-log list.
		listviewcalllog = (ListView) findViewById(android.R.id.list);
		listviewChatlog = (HorizontalListView) findViewById(R.id.listviewchat);
		listviewSchedule = (ListView) findViewById(R.id.listviewSchedule);
		
		// A temporary listener: setAdapter replaces it with itemclicklistner once server call
		// history has been merged.
		listviewcalllog.setOnItemClickListener(historylistener);
		listviewChatlog.setOnItemClickListener(chatlistener);
		listviewSchedule.setOnItemClickListener(schedulelistener);
	
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		Utils.le("", "onStart");
		// Closed once the call log is loaded, and in setAdapter once the call history has been applied.
		progDlg = Utils.startProgress(this, R.string.loading);
		
		// Records in the splash screen's preferences that the dialog was shown; commit() writes
		// synchronously on the UI thread.
		SharedPreferences settings = getSharedPreferences(SplashScreen.PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("dialogShown", true);
		editor.commit();
	
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		 Utils.le("", "onRestart");	
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// There is no catch, so an exception from init, the badge or the schedule parse still
		// propagates, but only after the finally block has run.
		try
		{
		init();
		showMissedCallsBadge(this);
		
		// The cached offline schedule is read only when no schedule list exists yet. A non-null
		// parse result counts as success and redraws the schedule list.
		if(MyArray.schdulehistorylist==null)
		{
			String sccalllist=Utils.getOffnetworkSchedule(this);
			if (sccalllist!=null) {
				String result=JsonHelper.ConferenceCall_list(sccalllist, this);
				if (result!=null) {
					ScheduleAdapter();
				}
			}
		
			
		}
		
		}
		finally{
			// These steps run even if init, the badge or the offline schedule parse throws. The
			// call-log, chat and schedule views are rebuilt on every resume, and the receiver is
			// registered once.
			onStartmethod();
			// onStartmethod loads the profile first so the name label is set before the lists are
			// refreshed.
			onStartlisting();
			if (!receiverRegistered) {
				registerReceiver(receiver,filter);
				receiverRegistered = true;
			}
			imageload();
			// Clears the "has_been_quit" flag each time the screen comes back to the foreground.
			prefProviderWrapper = new PreferencesProviderWrapper(this);
			prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", false);
			Utils.le("", "onRestart");
			// Spawns a new StartSip thread on every resume; postStartSipService is synchronized
			// and guarded by a flag, so repeat runs don't create a second account.
			startSipService();
			SipHome.checkForCrashes(this);
			SipHome.checkForUpdates(this);
			
		}
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Utils.le("", "onStop");
		// Removes the listener that Utils registered for this activity whenever the screen leaves
		// the foreground; onDestroy does the same.
		onStoplocationfind();
	}

void onStoplocationfind() { 
		Utils.removelistener(this);
	
	}
	void onStartmethod() { 

		// getProfilePrf fills the Settings fields, and only after it runs does Settings.FIRST_NAME
		// reflect the saved profile.
		new Utils(this);
		Utils.getProfilePrf(this);
		
		if (userName != null) {
			userName.setText(Settings.FIRST_NAME);
		}
		
	}
	
	/**
	 * Local data is shown at once through the three adapter calls at the end. The server schedule
	 * fetch is queued for 1500 ms later on this thread's handler.
	 */
	void onStartlisting() {
       if (handlerApi == null) {
			handlerApi = new Handler();
			handlerApi.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// Makes sure the shared call-history list exists before anything else
						// reads it, even when the device is offline.
						if (CallLogModifyFragment.Ahistorylist==null) {
							CallLogModifyFragment.Ahistorylist=new ArrayList<>();
						}
					if (Utils.isNetworkAvailable(LandingScreen.this)) {
						getScheduleCallList();
					}
					} catch (Exception e) {
					} finally {
						// Reset in finally, so the next resume can queue a fetch even if this one
						// threw and the error was dropped.
						handlerApi = null;
					}
				}
			}, 1500);
		}
           fetchCalls();
           chatAdapter();
            ScheduleAdapter();  
		
	}

	void chatAdapter() {
		
		if (listviewChatlog!=null) {		

		// The old cursor is kept until the outcome of the new query is known; the empty branch
		// puts it back.
		Cursor previousCursor = cursorconvrsation;
		cursorconvrsation=getContentResolver().query(SipMessage.THREAD_URI, null, null, null, null);
		// Example: on the first call 3 threads come back, so the list is shown and there is no old
		// cursor to close. Later 0 threads come back, so the list is hidden, the empty cursor is
		// closed and the old cursor becomes current again.
		if (cursorconvrsation!=null && cursorconvrsation.getCount()>0) {
			if (listviewChatlog.getVisibility()==View.GONE) {
				listviewChatlog.setVisibility(View.VISIBLE);
			}
			Utils.e("", "conversation size "+cursorconvrsation.getCount());
			conversationsAdapter = new ConversationsAdapter1(this, cursorconvrsation,true);
			listviewChatlog.setAdapter(conversationsAdapter);
			listviewChatlog.setClickable(true);
			listviewChatlog.setLongClickable(true);
			listviewChatlog.setOnItemClickListener(chatlistener);
			if (previousCursor != null) {
				previousCursor.close();
			}
		
		}else {
			listviewChatlog.setVisibility(View.GONE);
			if (cursorconvrsation != null) {
				cursorconvrsation.close();
			}
			cursorconvrsation = previousCursor;
		}
	}
	}
	
	
	void ScheduleAdapter() {
	
		if(listviewSchedule!=null)
		{
		if(simpleAdapter!=null){
			simpleAdapter=null;
		}
			
			// A null or empty schedule hides the list entirely instead of showing an empty one.
			if (MyArray.schdulehistorylist!=null && MyArray.schdulehistorylist.size()>0) {
				listviewSchedule.setVisibility(View.VISIBLE);
				listviewSchedule.invalidate();
				// MyListAdapter is an inner class, so a ScheduleCall_list instance is created only
				// to serve as its enclosing instance.
				final ScheduleCall_list schL = new ScheduleCall_list();
				ScheduleCall_list.MyListAdapter listAdapter = schL.new MyListAdapter(this, MyArray.schdulehistorylist);
				listviewSchedule.setAdapter(listAdapter);
			}else {
				listviewSchedule.setVisibility(View.GONE);
			}
		
		}
		
	}
	

	 PopupMenu.OnMenuItemClickListener menuItemClickListener = 
				new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Each item opens SipHome as a single-top activity with its own action string and
				// the "showtype" extra set to "No". The exception is did_menu, which opens the
				// schedule page.
				switch (item.getItemId()) {
				case R.id.contacts_menu:
					intent = new Intent(LandingScreen.this, SipHome.class);
					intent.setAction("com.velnenia.phone.action.FAVORITES");
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("showtype", "No");
					startActivity(intent);
					intent = null;
					break;
				case R.id.message_menu:
					intent = new Intent(LandingScreen.this, SipHome.class);
					intent.setAction("com.velnenia.phone.action.MESSAGES");
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("showtype", "No");
					startActivity(intent);
					intent = null;
					break;
				case R.id.recents_menu:
					intent = new Intent(LandingScreen.this, SipHome.class);
					intent.setAction("com.velnenia.phone.action.CALLLOG");
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("showtype", "No");
					startActivity(intent);
					intent = null;
					break;
				case R.id.did_menu:
					intent = new Intent(LandingScreen.this, Schedulecall_page.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("showtype", "No");
					startActivity(intent);
					intent = null;
					break;
				case R.id.morepage_menu:
					intent = new Intent(LandingScreen.this, SipHome.class);
					intent.setAction("com.velnenia.phone.action.MORE");
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("showtype", "No");
					startActivity(intent);		
					intent = null;
					break;
				}
				return false;
			}
		};
		
		
	AdapterView.OnItemClickListener historylistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Utils.e(""," on item click "+position);
			// Sends any row tap to the call-log tab of SipHome, no matter which row was tapped.
			intent = new Intent(LandingScreen.this, SipHome.class);
			intent.setAction("com.velnenia.phone.action.CALLLOG");
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			intent = null;
		}
	};
	
	AdapterView.OnItemClickListener chatlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	
			  // get ui element reference
	        ConversationsAdapter1.ConversationListItemViews cri = (ConversationsAdapter1.ConversationListItemViews) v.getTag();
	        if (cri != null) {
	            // Get infos from the number which is the displayed label
	        	String number = cri.getRemoteNumber();
	        	String fromFull= cri.fromFull;
	        	String contactFrom= cri.contactTo;
	        	MessageFragment.remoteFrom=cri.fromFull;
	        	Bundle b = MessageFragment.getArguments(number, fromFull,contactFrom);
				intent = new Intent(LandingScreen.this, MessageActivity.class);
				intent.putExtras(b);
				startActivity(intent);
				intent = null;
	        }
		}
	};
	
	AdapterView.OnItemClickListener schedulelistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// REORDER_TO_FRONT brings an existing ScheduleCall_list instance to the front instead
			// of stacking a new one.
			intent = new Intent(LandingScreen.this, ScheduleCall_list.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);	
			intent = null;
		}
	};
		
	public void onClick(View v) {
		int id = v.getId();
		// Only the logo and schedule views have cases here. The call-log and chat views registered
		// in init fall to default.
		switch (id) {
		case R.id.top_logoimage:
			// create the popup menu...
			PopupMenu popup = new PopupMenu(this, v);
			// PopupMenu.inflate exists from API 14; older versions inflate through the popup's
			// MenuInflater into its menu.
			if (isApiLevelgearter14()) {
				popup.inflate(R.menu.landing_screen_menu);
			}
			else{
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.landing_screen_menu,  popup.getMenu());
			}
		
			// register a listener for clicks on its items
			popup.setOnMenuItemClickListener(menuItemClickListener); 
            // display it...
			popup.show();
			break;
			
		case R.id.schedule:	
			intent = new Intent(this, Schedulecall_page.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			intent = null;
			break;
			
		default:
			break;
		}	
	}
	
	@Override
	public void onBackPressed() {
		// Sends the user to the home screen instead of finishing, so this activity stays in its
		// task.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is set to null after unregistering, so a second pass through this code does
		// not unregister it again.
		if (receiver!=null) {
			unregisterReceiver(receiver);
			receiver=null;
		}
		Utils.removelistener(this);
		
	}
	boolean isApiLevelgearter14() {
		// ICE_CREAM_SANDWICH is API level 14, which matches the method name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			 return true;
			}
			else{
				return false;
			}
	}
	
	CallLogAdapter historyAdapter;
	
	
	/**
	 * Called from resultSpiliter after server history has been merged. It creates a new
	 * CallLogAdapter, makes itemclicklistner the row-tap handler and closes the loading dialog.
	 */
	void setAdapter() {
		showMissedCallsBadge(this);	
        if (historyAdapter!=null) {
        	historyAdapter=null;
		}

		historyAdapter = new CallLogAdapter(this, this);
		listviewcalllog.setAdapter(historyAdapter);
		listviewcalllog.setClickable(true);
		listviewcalllog.setLongClickable(true);
		listviewcalllog.setOnItemClickListener(itemclicklistner);
		listviewcalllog.setVisibility(View.VISIBLE);
		
		Utils.closeProgress(progDlg);
        
	}
	
	void getScheduleCallList() {

		// The task goes into the shared Settings.mAsynTask slot and is started through
		// Utils.runonAsynTask. onPostExecute empties the slot again, whatever the outcome.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				String _str = null;
				try {
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					// Posts the profile key, the SIP user id and the password to the
					// conference-list endpoint.
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username",Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
				
					_str = Utils.RunAPI("https://www.voipservice.example/API-JSON/conference_list.php",nameValuePairs);

				} catch (Exception err) {
					// A failed request gives a null result, which is still passed to
					// ConferenceCall_list; anything that throws there is dropped.
					_str = null;
				}
				return _str;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {
					String resultt=JsonHelper.ConferenceCall_list(result, LandingScreen.this);
					if (resultt!=null) {
						
						ScheduleAdapter();
					}

				} catch (Exception e) {

				} finally {
					Settings.mAsynTask = null;
				}
			}
		};
		if (Utils.isNetworkAvailable(this)) {
			Utils.runonAsynTask();
		}
	}
	

	
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only new messages refresh the chat strip; a location-update broadcast reaches this
			// receiver but changes nothing.
			if (intent.getAction().equals("com.velnenia.service.MESSAGE_RECEIVED")) {
				chatAdapter();
			}

		}
	};

	//call history coding
	AdapterView.OnItemClickListener itemclicklistner = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped position indexes the static Ahistorylist, so that list must be in the
			// same order as the adapter rows. A number that isn't in the contacts cache does
			// nothing.
			String _number= CallLogModifyFragment.Ahistorylist.get(position).get(NUMBER).toString().trim();
			
				NgnContact BigCache =NGNContacts.getfromALLNgnContact(Utils.getNormalizedNumber(_number));
				if(BigCache != null) {
					addContactAt(BigCache);
				}
			
		}
	};


	//call history call
	
		public void getCallHistory(){
			  // Fetches only newer history. lcid is the id of the first cached entry, or "0" when
			  // nothing is cached; for example, a first entry with id "812" sends lcid 812.
			  Settings.mAsynTask = new AsyncTask<String, Void, String>() {
		
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if (CallLogModifyFragment.Ahistorylist == null || CallLogModifyFragment.Ahistorylist.size() == 0) {
							CallLogModifyFragment.lcid="0";
						}else {
							CallLogModifyFragment.lcid=CallLogModifyFragment.Ahistorylist.get(0).get("id").toString();
							Utils.e("", "lcid landing"+CallLogModifyFragment.lcid);
						}
					}

					@Override
					protected String doInBackground(String... params) {
						String reslts = null;
						try {
							Utils.e("", "Ahistorylist size"+CallLogModifyFragment.Ahistorylist.size());
							Map<String, Object> nameValuePairs = new HashMap<String, Object>();
							nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
							nameValuePairs.put("username", Settings.SIP_USER_ID);
							nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
							nameValuePairs.put("lcid", CallLogModifyFragment.lcid);
							Utils.e("", "name value lcid "+CallLogModifyFragment.lcid);
							reslts = Utils.RunAPI("https://www.voipservice.example/API-JSON/calls.php", nameValuePairs);
						} catch (Exception e) {
							
						} finally {
							// Cleared once the request has been built and sent, so a stale lcid
							// can't reach a later fetch.
							CallLogModifyFragment.lcid = null;
						}	
						return reslts;
					}
		
					@Override
					protected void onPostExecute(String result) {
						
						super.onPostExecute(result);
						try {
							// A non-null parsed array is merged by resultSpiliter, which also
							// rebuilds the adapter; a null array leaves the list as it was.
							JSONArray _jsonCon=JsonHelper.getCallHistory(result,LandingScreen.this);
							if (_jsonCon!=null) {
								Utils.e("", "resultt----1---- "+result);
								LandingScreen.this.resultSpiliter(_jsonCon);					
							}
								
						}catch (Exception e) {
						} finally {
							Settings.mAsynTask = null;
						}	
					}
				};
				Utils.runonAsynTask();	
		  }
				
				
				
			/**
			 * getMap is called once for each JSON object. With an empty cache the array is walked
			 * from last to first; for example, 3 items are read at 2, 1, 0. Otherwise it is walked
			 * from first to last.
			 */
			private void resultSpiliter(JSONArray jsonArray) {
				
				Utils.e("", "Ahistorylist size first====== "+CallLogModifyFragment.Ahistorylist.size());
				if(CallLogModifyFragment.Ahistorylist==null) CallLogModifyFragment.Ahistorylist=new ArrayList<>();
				if(CallLogModifyFragment.Mhistorylist==null) CallLogModifyFragment.Mhistorylist=new ArrayList<>();
			if(jsonArray!=null) {
				Utils.e("", "result -- arr length "+jsonArray.length());
			
				try {
					JSONObject object;
					if(CallLogModifyFragment.Ahistorylist.size()==0) {
						Utils.e("", "\n result -- ARRAY zero "+(jsonArray.length()-1));
						for (int i =jsonArray.length()-1; i >= 0; i--) {
							Utils.e("", "------ callog modifiy inside zero");
							object = jsonArray.getJSONObject(i);
							Utils.e("", "\n result -- ARRAY "+object);
							CallLogModifyFragment.getMap(object);
							
						}
					} else{
						
						Utils.e("", "\n result -- ARRAY greater than zero ");
						for (int i =0; i < jsonArray.length(); i++) {
							Utils.e("", "------ callog modifiy inside not zero");
							object = jsonArray.getJSONObject(i);
							CallLogModifyFragment.getMap(object);
						}

					}
					
				} catch (Exception e) {}
		
			Utils.e("", "Ahistorylist size"+CallLogModifyFragment.Ahistorylist.size());
				
				Utils.e("", "Ahistorylist size"+CallLogModifyFragment.Ahistorylist.size());
				setAdapter();
			}
				
		}

	private void startSipService() {
		// Runs on its own thread so the account database query in postStartSipService stays off
		// the UI thread.
		Thread t = new Thread("StartSip") {
			public void run() {
				// The package is set so the service intent resolves only within this app. The
				// outgoing_activity extra names SipHome.
				Intent serviceIntent = new Intent("com.velnenia.service.SipService").setPackage(getPackageName());
				serviceIntent.putExtra("outgoing_activity", new ComponentName(LandingScreen.this, SipHome.class));
				startService(serviceIntent);
				postStartSipService();
			}
		};
		t.start();
	}
	
	/**
	 * Per instance, so the account check runs at most once for each LandingScreen object.
	 */
	private boolean hasTriedOnceActivateAcc = false;
	
	/**
	 * Synchronized because several StartSip threads can overlap. createDefaultProfile starts
	 * another thread that blocks here until this call returns, and by then the flag is true.
	 */
	private synchronized void postStartSipService() {
		prefProviderWrapper.setPreferenceBooleanValue("has_already_setup", true);
		if (!hasTriedOnceActivateAcc) {
			
			Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] {
					"id"
			}, null, null, null);
			int accountNum = 0;
			if (c != null) {
				try {
					accountNum = c.getCount();
				} catch (Exception e) {
					// nothing
				} finally {
					c.close();
				}
			}
			// Create a default account if there is none yet
			
				if (accountNum == 0) {
					try {
						
						Utils.getLoginCredentials(this);
						createDefaultProfile(Settings.SIP_USER_ID.trim());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			
			hasTriedOnceActivateAcc = true;
		}
	}
	

	/**
	 * Builds the default SipProfile from the given user id. For example, "1001" gives acc_id
	 * "<sip:1001@server>" with the user part URI-encoded, plus a registration URI and single proxy
	 * of the form "sip:server:port".
	 */
	public void createDefaultProfile(String sipuri) throws RemoteException {
		
		String userName =sipuri;
		  String password=Settings.PASSWORD.trim();
		  String ServerIPaddress= "sip.voipservice.example";
		  String ServersipPort= "6070";
		  String reg_url=  "sip:"+ServerIPaddress+":"+ServersipPort;
		  Utils.e("***WG", "createDefaultProfile");
		Settings.defaultProfile = new SipProfile();
		Settings.defaultProfile.display_name = Settings.DEFAULT_PROFILE_NAME.trim();
		Settings.defaultProfile.acc_id = "<sip:" + Uri.encode(userName).trim() + "@" + "sip.voipservice.example" + ">";
		Settings.defaultProfile.reg_uri = reg_url.trim();
		Settings.defaultProfile.proxies = new String[] {
			reg_url.trim()
		};

		Settings.defaultProfile.realm = "*";
		Settings.defaultProfile.username = userName.trim();
		Settings.defaultProfile.data = password;
		Settings.defaultProfile.scheme = "Digest";
		Settings.defaultProfile.use_srtp = 0;
		Settings.defaultProfile.use_zrtp = 0;
		Settings.defaultProfile.datatype = 0;
		Settings.defaultProfile.transport=2;
		new PreferencesWrapper(getApplicationContext());
		Settings.defaultProfile.wizard = "BASIC";
		
		DBAdapter mDbHelper = new DBAdapter(this);
		mDbHelper.open();
		
		// An id of -1 means the profile has no database row yet. It is inserted and the new row id
		// is taken from the returned URI; otherwise the existing row is updated.
		if (Settings.defaultProfile.id == -1L) {
			Utils.e("***Dev", "createDefaultProfile => IN IFFFFFF");
			 Uri uri = getContentResolver().insert(SipProfile.ACCOUNT_URI, Settings.defaultProfile.getDbContentValues());
			 Settings.defaultProfile.id = ContentUris.parseId(uri);
			 Utils.e("****WG", "val at account s "+Settings.defaultProfile.acc_id);
		} else {
			Utils.e("***Dev", "createDefaultProfile => IN ELSE");
			getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, Settings.defaultProfile.id),
					Settings.defaultProfile.getDbContentValues(), null, null);
		}
		
		mDbHelper.close();
		// Broadcasts the restart-request action after the account row is written, then marks setup
		// as done in the SIP config.
		Intent intent = new Intent("com.velnenia.service.ACTION_SIP_REQUEST_RESTART");
		sendBroadcast(intent);
		Utils.e("***Dev", "Back from set registration!!");
		SipConfigManager.setPreferenceBooleanValue(this, "has_already_setup", true);

		// Start service
		startSipService();
	}
	
	
	private synchronized void addContactAt(NgnContact cache) {
		
		try {
			
			// Collects every number and email for the contact id, then passes the contact object
			// to the details screen through the static ContactDetailFragment.contact_obj.
			ArrayList<String> arr=ContactQuery.getUserAllnumber(String.valueOf(cache.getmId()),this);
			ArrayList<String> email=ContactQuery.getUserAllemail(String.valueOf(cache.getmId()),this);
			String Name= cache.getmDisplayName();				
			String number=cache.getmFirstnumber();
			int check=cache.isAppUser() ? 1 : 0;
			Utils.e("","line 482 screentabcontact : "+Name+"\n number"+number+" \n check value"+check);
			// App users are shown by their normalized SIP number instead of their first phone
			// number, and "check" is 1 for them and 0 for everyone else.
			if (cache.isAppUser()) {
				number=Utils.getNormalizedNumber(cache.getMsipNumber());
	        }
			String Pos=String.valueOf(cache.getmId());
			Utils.e("","line 485 screentabcontact : "+Name+"\n number"+number+" \n check value"+check);
			
			ContactDetailFragment.contact_obj=cache;
			Intent i=new Intent(this, ContactDetailFragActivity.class);
			i.putExtra("Name", Name);
			i.putExtra("Number", number);
			i.putExtra("position", Pos);
			i.putExtra("check", check);
			i.putStringArrayListExtra("othernumber", arr);
			i.putStringArrayListExtra("otheremail", email);
	    	startActivity(i);
		
		} catch (Exception e) {
		}
	}

	

public static void showMissedCallsBadge(Context context) {
	// Depends on init having set countMessgText. For example, 3 missed calls shows "3" at 10 sp,
	// and 0 hides the badge.
	int countis = Utils.getmissdcall(context);
	Utils.le("", "number of msg is  ---- "+String.valueOf(countis));
	if (countis!=0) {
		countMessgText.setText(String.valueOf(countis));
		countMessgText.setTextSize(10.0F);
		countMessgText.setVisibility(View.VISIBLE);
	}else {
		countMessgText.setVisibility(View.GONE);
	}	
}


@Override
public void fetchCalls() {

	// Makes sure historyAdapter exists before changeCursor is called on it below.
	attachAdapter();

	// Detaches the old cursor from the adapter before the previous loader is reset.
	if (cursorcall != null) {
		historyAdapter.changeCursor(null);
		cursorcall.reset();
	}
	// The loader asks for the call-log columns newest first. It is driven by hand through
	// registerListener and startLoading, not by a LoaderManager.
	cursorcall =  new CursorLoader(this, SipManager.CALLLOG_URI , new String[] {
			"_id",
			"name",
			"numberlabel",
			"numbertype",
			"duration",
			"date",
			"new",
			"number",
			"type",
			"account_id",
			"status_code",
			"status_text"
	}, null, null, "date DESC");
	// Each loaded cursor goes to the call-log adapter.
	cursorcall.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
		@Override
		public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
			historyAdapter.changeCursor(data);
			Utils.closeProgress(progDlg);
		}
	});

	cursorcall.startLoading();
	// A second pass in case the list still has no adapter; it does nothing when the adapter is
	// already set.
	attachAdapter();
}
 
private void attachAdapter() {
	// The check is against the ListActivity's own adapter. The existing historyAdapter is reused
	// when it exists; a new one is created with this activity as its action listener.
	if (getListAdapter() == null) {

		if ( historyAdapter == null) {
			historyAdapter = new CallLogAdapter(context,this);
			historyAdapter.setOnCallLogActionListener(this);
		}
		listviewcalllog.setAdapter(historyAdapter);

	}
	
}


	
	@Override
	public void viewDetails(int position, long[] callIds) {
		ListView lv = getListView();
		// There are three cases: in action mode a tap toggles the row's checked state; in
		// dual-pane mode a details fragment gets the ids; otherwise CallLogDetailsActivity opens
		// with them.
		if (mMode != null) {
			lv.setItemChecked(position, !lv.isItemChecked(position));
			mMode.invalidate();
		} else if (mDualPane) {
			CallLogDetailsFragment df = new CallLogDetailsFragment();
			Bundle bundle = new Bundle();
			bundle.putLongArray("EXTRA_CALL_LOG_IDS", callIds);
			df.setArguments(bundle);
			getListView().setItemChecked(position, true);
		} else {
			Intent it = new Intent(LandingScreen.this, CallLogDetailsActivity.class);
			it.putExtra("EXTRA_CALL_LOG_IDS",
					callIds);
			startActivity(it);
		}

	}

	@Override
	public void placeCall(String number, Long accountId) {
		// An empty or null number places no call. Otherwise the number becomes a "csip" URI, and
		// the account id is added only when one is given.
		if (!TextUtils.isEmpty(number)) {
			Intent it = new Intent(Intent.ACTION_CALL);
			it.setData(SipUri.forgeSipUri("csip",
					SipUri.getCanonicalSipContact(number, false)));
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (accountId != null) {
				it.putExtra("acc_id", accountId);
			}
			startActivity(it);
		}
	}
}
