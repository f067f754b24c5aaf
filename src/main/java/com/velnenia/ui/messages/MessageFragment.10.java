package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.LoaderManager;
import android.text.Selection;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.db.DBAdapter;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Ringer;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MessageFragment extends SherlockListFragment  implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener
{
	
	/**
	 * These static fields are shared by every instance of the fragment and are read by the static
	 * timer methods.
	 */
	public static TextView  mFab;
	public static MessageAdapter mAdapter;
	public static String remoteFrom;
	static ListView lviewhelp=null;
	public static List<String> a;
	public static int curend=0 ;
	public static int lviewhelpabc=0;
	public static String  unreadmsg="";
	Intent i;
	Ringer ringer;
	String time="";
	String uid="";
	ProgressDialog dialog;
	boolean isstillTyping=false;
	private static ProgressBar   progressBar ;
	private TextView fromText;
	CheckedTextView chatcall_Image;
	public static LinearLayout progress_more_block,load_more_block;
	private DBAdapter.DatabaseHelper databaseHelper ;
	public static EditText bodyInput;
	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	public static int c=0;
	LinearLayout block;
	private static final SimpleDateFormat date1 = new SimpleDateFormat(
			"dd/MM/yy");
	private String[] option = null ;
	
	private void contactaddexist() 
	{
		// Poplist is shared, so it is cleared both before and after its contents are copied into
		// option.
		Settings.clearPoplist();
		Settings.Poplist.add(getString(R.string.add_to_contacts));
		Settings.Poplist.add(getString(R.string.add_to_existing_contact));
		option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);
		Settings.clearPoplist();
		final Dialog dialog=new Dialog(getActivity());
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);
		Button  cancelbtn = (Button)dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);
		Utils.setFontStyle(getActivity(), cancelbtn);
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.custom_alert_textview, option);
		listview.setAdapter(adapter);
		cancelbtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) { dialog.cancel(); }
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3) 
			{
				
				try {
						switch (arg2) 
						{
							// Positions 0 and 1 follow the order in which the two entries were
							// added above.
							case 0:
								 try {
										Intent intent = new Intent("android.intent.action.INSERT");
										intent.setType("vnd.android.cursor.dir/contact");
										intent.putExtra("phone", remoteFrom);
										startActivity(intent);
										
									} catch(Exception e) {
									}
							break;
						
							case 1:
								try {
										Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
										intent.setType("vnd.android.cursor.item/contact");
										intent.putExtra("phone", remoteFrom);
										startActivity(intent);
										
									} catch(Exception e) {
									}
							break;
							
							default:
							break;
						}
						
					} finally {
						// Runs whether or not startActivity throws. It puts the cursor back at the
						// end of the input and closes the dialog.
						Selection.setSelection(bodyInput.getText(), bodyInput.getText().toString().length());
						dialog.cancel();
					}
			}
		});
		dialog.show();
	}

	void sendBlocklist(final String type, final String number, final String name) 
	{
		Settings.mAsynTask = new AsyncTask<String, Void, String>() 
		{
			protected void onPreExecute() 
			{
				super.onPreExecute();
				Utils.startProgressBar(progressBar);
			}
			protected String doInBackground(String... params) 
			{
				String response = null;
				try {
                    Map<String, Object> nameValuePairs = new HashMap<String, Object>();
                    nameValuePairs.put("key", Encrypkey.myBlockKey(number.toString().trim(),type));
                    nameValuePairs.put("username",Settings.SIP_USER_ID );
                    nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD );
                    nameValuePairs.put("phone",number.toString().trim());
                    nameValuePairs.put("name",name.toString().trim());
                    nameValuePairs.put("action", type);

                    response = Utils.RunAPI("https://api.service.example/API-JSON/manage_user.php", nameValuePairs);
				} catch (Exception e) {
				}
				return response;
			}
			
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);
				if(result!=null)
				{
				Utils.stopProgressBar(progressBar);
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.cancel();
					dialog = null;
				}
				// The reply is "text@@status": index 0 is shown to the user and status "1" means
				// success.
				String[] responses=JsonHelper.setUpdateProfile(result, getActivity()).split("@@");
				if(responses[1].equalsIgnoreCase("1"))
				{
					// On success the block list is refetched before the confirmation dialog is
					// shown.
					getBlockList();
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.alert_dialog);
					TextView  title = (TextView) dialog.findViewById(R.id.title);
					TextView  desc = (TextView) dialog.findViewById(R.id.desc);
					Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
					Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
					ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
					imageView.setVisibility(View.GONE);
					desc.setText(responses[0]);
					buttoncancel.setVisibility(View.GONE);
					Utils.setFontStyle(getActivity(), buttonok);
					buttonok.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) { 
							try {
									block.setVisibility(View.GONE);
								} catch (Exception e) {
								} finally {
									dialog.cancel(); }
							}
				   });
				   dialog.show();
				  }
				}
			}
		};
		// The task reaches execution only through Settings.mAsynTask, so it must be assigned
		// before this call. A later assignment in getBlockList replaces it.
		if(Utils.isNetworkAvailable(getActivity()))
		{
			Utils.runonAsynTask();
		}
		else
		{
			Utils.showInternetErrorMessage(getActivity());
		}
	}
	
	/**
	 * get user block list  . 
	 */
	void getBlockList() {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() 
		{
			protected void onPreExecute() 
			{
				super.onPreExecute();
				Utils.startProgressBar(progressBar);
			}
			protected String doInBackground(String... params) 
			{
				String response = null;
				try {
                    Map<String, Object> nameValuePairs = new HashMap<String, Object>();
                    nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
                    nameValuePairs.put("username",Settings.SIP_USER_ID);
                    nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD );
                    response = Utils.RunAPI("https://api.service.example/API-JSON/blocked_list.php", nameValuePairs);
				} catch (Exception e) {
				}
				return response;
			}
			
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);
				try
				 {
					String jresult = JsonHelper.getBlockUserlist(result,getActivity());
			        if(jresult!=null)
			        {
			        	 if(jresult.contains("success"))
						  {
			        	
						  }
			         }
				}catch(Exception ex){} finally{
				Utils.stopProgressBar(progressBar);
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.cancel();
					dialog = null;
				}
				// Clears the shared slot so a finished task is not started again.
				Settings.mAsynTask = null;
			  }
		     }
		};
		if(Utils.isNetworkAvailable(getActivity()))
		{
			Utils.runonAsynTask();
		}
		else
		{
			Utils.showInternetErrorMessage(getActivity());
		}
	}
	
	public void getGroupChatDetailAPI(final String unique)
	{
		Settings.mAsynTask = new AsyncTask<String, Void, String>() 
		{
			protected void onPreExecute() { super.onPreExecute(); }
			protected String doInBackground(String... params) 
			{
				String response = null;
				try {
                    Map<String, Object> nameValuePairs = new HashMap<String, Object>();
                    nameValuePairs.put("key", Encrypkey.Status_EncryKey(unique));
                    nameValuePairs.put("username",Settings.SIP_USER_ID);
                    nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD );
                    nameValuePairs.put("uniquecode", unique);
                    response = Utils.RunAPI("https://api.service.example/API-JSON/public_group_info_new.php", nameValuePairs);
				} catch (Exception e) {
				}
				return response;
			}
			
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);
				if(result!=null)
				{
				 try
				 {
				     JsonHelper.chatGroup_infoname(result);
				     // chatGroup_infoname fills Settings.GROUPNAMELIST, which is then shown as the
				     // header.
				     fromText.setText(Settings.GROUPNAMELIST);
					 fromText.setVisibility(View.VISIBLE);  
				 }
				 catch(Exception ex){}
				}
			 }
		};
		Utils.runonAsynTask();
	}
	
	public void playsound(String msg)
	{
		try
		{
	   	  Uri soundUri=null;
		  String ringtoneUri;
		  // A message containing "STICKER" gets its own sound. Otherwise the sound depends on
		  // whether this sender has any stored messages.
		  if(msg.contains("STICKER"))
		  {
			  soundUri=Uri.parse("android.resource://"+getActivity().getPackageName()+"/2131099652");
		  }
		  else
		  {
			  int msgcount=SipChatManage.getcountallmsg(getActivity(),remoteFrom);
			  
			  if(msgcount==0)
			  {
				 soundUri=Uri.parse("android.resource://"+getActivity().getPackageName()+"/2131099649");
			  }
			  else
			  {
				 soundUri=Uri.parse("android.resource://"+getActivity().getPackageName()+"/2131099650");
			  }
		  }
		  ringtoneUri = soundUri.toString();
		  // A sound that is already playing is left alone rather than restarted.
		  if (!ringer.isRinging()) {
				ringer.ring(remoteFrom, ringtoneUri);
			} else {
				Log.d("ComposeMessage", "Already ringing ....");
			}
		}catch(Exception ex){}
		finally 
		{
			// Runs even after an exception and stops any ringing after 100 ms.
			new CountDownTimer(100, 100) {
				public void onTick(long millisUntilFinished){}
				public void onFinish(){
					if (ringer.isRinging()) {
						ringer.stopRing();
					}
				}
			}.start();
		}
	}
	
		/**
		 * After 10 seconds clears the unread marker and redraws the list.
		 */
		public static void checksmsg(){
			
			new CountDownTimer(10000, 1000) {
				public void onTick(long millisUntilFinished) {
					
				}

				public void onFinish() {
					unreadmsg="";
					if(mAdapter!=null)
					mAdapter.notifyDataSetChanged();
				}
			}.start();
		}
		
		/**
		 * Records the first visible list position each second and hides mFab after 6 seconds.
		 * lviewhelp and mFab must be set before this is called.
		 */
		public static void  checksmsg1(){
			new CountDownTimer(6000, 1000) {
				public void onTick(long millisUntilFinished) {
					lviewhelpabc=lviewhelp.getFirstVisiblePosition();
				}
				public void onFinish() {
					mFab.setVisibility(View.GONE);
				}
			}.start();
		}
		public final List<String>  getdateid(final Context context, String usercode) 
		{
		     SQLiteDatabase db = databaseHelper.getReadableDatabase();
			  String selectQuery;
			  String olddate="";
			  String date="";
			  List<String> date_list = null;
			  // A null context returns null rather than an empty list.
			  if (context == null) 
			    {
				   date_list = null;
			    }
			  else
			    {
				    Cursor cursor=null;
				    date_list = new ArrayList<String>();
				    try 
				    {
					     // Rows come in ascending date order, so each day's first row is the
					     // earliest message of that day. Because of LIKE, a usercode holding % or
					     // _ matches as a pattern.
					     selectQuery = "Select  date,unique_id from messages where sender like ?   ORDER BY date ASC";
					     cursor = db.rawQuery(selectQuery, new String[] { usercode });
					     if ((cursor != null)) 
					     {
						    // On an empty result the first getString throws, the catch logs it,
						    // and an empty list is returned.
						    cursor.moveToFirst();
						    int cnt = cursor.getCount();
						    do 
						    {
						      String dateval = cursor.getString(cursor.getColumnIndex("date"));
						      Long curtimes = Long.parseLong(dateval);
						      date= getDate(curtimes);
						      // keep the first message id of each new day
						      if (!olddate.equals(date))
						      {
							      String str = cursor.getString(cursor.getColumnIndex("unique_id"));
							      date_list.add(str);
						      }
						      olddate = date;
						    }
						    while (cursor.moveToNext());
						    Utils.le("", "badge count -- " + cnt);
					     }
				    }
				    catch (Exception ex) 
				    {
					    Utils.e("", "On getBadgecount Catch Exception " + ex.getMessage());
				    }
				    finally 
				    {
					    if (cursor != null) 
					    {
						  cursor.close();
					    }
				    }
				      // Stores the list's string form, for example "[a1, b7]".
				      Settings.checkvaldate=        date_list+"";
			    }
			  return date_list;
		}	
		
		/**
		 * Formats in the device's default time zone, so messages at 23:59 and 00:01 local time
		 * count as two different days.
		 */
		private String getDate(long timeStamp){
			Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(timeStamp);
            String date = DateFormat.format("dd-MM-yyyy", cal).toString();
            return date;
		}

		/**
		 * The typing flag resets 8 seconds after the last call.
		 */
		public void checksmsg2() {
			new CountDownTimer(8000, 1000) {
				public void onTick(long millisUntilFinished) {}
				
				public void onFinish() {
					isstillTyping=false;
				}
			}.start();
		}
		
		/**
		 * After 3 seconds reloads the messages and swaps the progress row back for the load-more
		 * row.
		 */
		public void checksmsg3() {
			
			new CountDownTimer(3000, 1000) {
				public void onTick(long millisUntilFinished) {
					
				}

				public void onFinish() {
					loadMessageContent();
					progress_more_block.setVisibility(View.GONE);
					load_more_block.setVisibility(View.VISIBLE);
					
				}
			}.start();
		}
		
		
		
		 /**
		  * Only re-enables the call control after 4 seconds. The caller is expected to have made
		  * it unclickable.
		  */
		 public void callbuttondisable(){
	    	  new CountDownTimer(4000, 1000) {
		          public void onTick(long millisUntilFinished) {}
		          public void onFinish() 
		          {
		        	  chatcall_Image.setClickable(true);
		          }
		       }.start();
		 }
		 /**
		  * Reads the newest curend messages from this sender and moves to the last row, so it
		  * returns the oldest of them as "millis###unique_id". With curend 20 that is the
		  * 20th-newest message. With no rows, or with curend 0 (LIMIT 0), the result is "0###".
		  */
		 public static final String gettimestamp(String address, Context context) {
			 long msgtime=0;
			 String uid="";
			 Cursor cursor = null;
			 try {
				    cursor = context.getContentResolver().query(
			        SipMessage.MESSAGE_URI,
			        new String[] { "date", "unique_id" },
			        "sender=?",
			        new String[] { address.trim() },
			        "date DESC LIMIT " + curend);
			 if (cursor != null && cursor.getCount() > 0) 
			 {
				 cursor.moveToLast();
				 msgtime =cursor.getLong(cursor.getColumnIndex("date"));
				 uid=cursor.getString(cursor.getColumnIndex("unique_id"));
			 	}	 
			 } catch(Exception ex) {
					Utils.e("", "exception:  " + ex.getLocalizedMessage()); 
					}
			 finally {if (cursor != null)cursor.close();}
              String valtime=msgtime+"###"+uid;
              return valtime;
		 }
		 
		 
		public void getsinglechathistory() 
		{
			 // The progress row replaces the load-more row until the reply is handled.
			 load_more_block.setVisibility(View.GONE);
			 progress_more_block.setVisibility(View.VISIBLE);
			 String val=gettimestamp(remoteFrom,getActivity());
			 if(val!=null)
			 {
				// "0###".split("###") drops the trailing empty string and gives one element, so
				// uid then keeps its previous value.
				String[] abc=val.split("###");
				time=abc[0];
				if(abc.length>1)
				{
					uid=abc[1];
				}
			 }
			 
			 Settings.mAsynTask = new AsyncTask<String, Void, String>() 
			 {
			 	protected void onPreExecute() { super.onPreExecute();}
				protected String doInBackground(String... params) 
			 	{
				     String response = null;
				     try {
                        
					 Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					 nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					 nameValuePairs.put("username",Settings.SIP_USER_ID );
					 nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD );
					 // The timestamp and id of the oldest loaded message tell the server which
					 // older page to return.
					 nameValuePairs.put("timestamp",time);
					 nameValuePairs.put("phone",remoteFrom);
					 nameValuePairs.put("message_id",uid);
					 Utils.e("", "name value load message "+ nameValuePairs.keySet());
					 response = Utils.RunAPI("https://api.service.example/API-JSON/load_more_messages.php", nameValuePairs);
			        } catch (Exception e) { }
			        return response; 
			 	}
			 protected void onPostExecute(String result) 
			 {
				 super.onPostExecute(result);
				 try 
				 {
				      Utils.e("", "resultt----0---- "+result);
				      
					  JSONArray jsonArray=JsonHelper.getgrouphistory(result,getActivity());
					 if(jsonArray!=null)
					 {
						 Utils.e("", "resultt----1---- "+result);
						 resultSpilitergroup(jsonArray);
					 }
					 else
					 {
						 load_more_block.setVisibility(View.VISIBLE);
						 progress_more_block.setVisibility(View.GONE);
					 }
					 }
				catch(Exception ex){} finally {
					 Settings.mAsynTask=null;
				   }
				}
			};
			Utils.runonAsynTask();
		}
		private void resultSpilitergroup(JSONArray result) 
		{
		 if(result!=null)
		 {
			  Utils.e("", "result -- arr length "+result.length());
			  try
			  {
				  Utils.e("", "\n result -- ARRAY zero "+(result.length()-1));
				  for (int i = 0; i < result.length(); i++) 
				  {
					{
						    Utils.e("", "------ callog modifiy inside zero");
							JSONObject jObject = result.getJSONObject(i);
							Utils.e("", "\n result -- ARRAY "+(jObject));
							getmessagesingle(jObject);
					}
				 }
			  }catch(Exception ex){ }
			  finally
			  {
				  // Runs even when parsing stops partway, so the reload and the load-more button
				  // always follow.
				  Checklimit(3);
				  checksmsg3();
			  } 
		 }
		}
}
