package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockListFragment;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MessageFragment extends SherlockListFragment implements  LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
   
	public static String remoteFrom;
    public static MessageAdapter mAdapter;
	private static ProgressBar progressBar;
	public static LinearLayout load_more_block,progress_more_block;

	private static String Gen_Filename = "";

	String abcd;
	DownloadTask downloadTask;
	DownloadTaskVideo downloadTaskV;

	Intent i;
	UploadToNetwork uploadToNetwork;
	File video;
	String time="";public static UploadToNetworkVideo uploadToNetworkVideo;
	String uid = ""; /*=============================================================================*/
	/*  Only for single chat, parse one message received from the server and store it */
	/*===============================================================================*/
	
	public final  TreeMap<String, Object> getmessagesingle(JSONObject jobject) {
		String messageid = "";
		try {
			ContentValues values = new ContentValues();

			String msgId = jobject.getString("MessageID").toString();
			String date = jobject.get("Date").toString();
			String name = jobject.get("Name").toString();
			String owner = jobject.get("Owner").toString();
			String from = jobject.get("From").toString();
			String to = jobject.get("To").toString();
			String message = jobject.get("Message").toString();
			String status = jobject.get("Status").toString();
			messageid = msgId;
			

			to = to.replaceAll("-", "");
            String [] tempspilt=message.split("@@I#@@#N#@@#F#@@#O@@");
            String abcd;
           
		  if (to.contains(NGNContacts.getlast8digitNumber(Settings.SIP_USER_ID)))
			{
				
				 abcd=remoteFrom;
			}
			else
			{
				 abcd="SELF";
			}
			long smstime= Long.parseLong(date+"000");
           
			SipMessage msg = new SipMessage(remoteFrom, remoteFrom, name, tempspilt[0], "text/plain", smstime, 6, abcd, msgId,3, message, "", 0);
			getActivity().getContentResolver().insert(SipMessage.MESSAGE_URI,msg.getContentValues());

		} catch (Exception e) {
			return null;
		}
		finally{
			SipChatManage.setReadMessage(getActivity(), remoteFrom, messageid);
		}

		return null;
	}
	
	public void getgroupchathistory() {
		load_more_block.setVisibility(View.GONE);
		progress_more_block.setVisibility(View.VISIBLE);
		
			String val = gettimestamp(remoteFrom, getActivity());
		    if(val!=null){
		    	String[] abc=val.split("###"); time=abc[0];
			    if(abc.length>1){ 
			    	uid = abc[1];
			    }
		    }
		
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected String doInBackground(String... urls) {
				String response = null;
				try {
						Map<String, Object> nameValuePairs = new HashMap<String, Object>();
						nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
						nameValuePairs.put("username", Settings.SIP_USER_ID);
						nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
						nameValuePairs.put("timestamp", time);
						nameValuePairs.put("uniquecode", remoteFrom);
						nameValuePairs.put("message_id", uid);
						
						Utils.e("","name value load message "+nameValuePairs.keySet());
						response =  Utils.RunAPI("http://api.messenger.example/API-JSON/load_more_group_messages.php", nameValuePairs);
				} catch (Exception e) {

				}

				return response;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
		        try{
	        	Utils.e("","resultt----0---- "+result);
			    	JSONArray arr = JsonHelper.getgrouphistory(result,getActivity());	
			    	if(arr!=null ){
				    		Utils.e("","resultt----1---- "+result);
				    		resultSpilitergroup1(arr);
				     }else{
				    	 load_more_block.setVisibility(View.VISIBLE);
							progress_more_block.setVisibility(View.GONE);
				     }	    	
			       }catch(Exception e){
					}finally{
						Settings.mAsynTask=null;
			    }
				
				
				
			}
		};
		Utils.runonAsynTask();
	}




	    private void resultSpilitergroup1(JSONArray arr) { 
		
		if (arr != null) {
			Utils.e("","result -- arr length "+arr.length());
					try {
						Utils.e("","\n result -- ARRAY zero "+(arr.length()-1));
						for (int i = 0; i < arr.length(); i++) {
							Utils.e("","------ callog modifiy inside zero");
							JSONObject JSON = arr.getJSONObject(i);
							Utils.e("","\n result -- ARRAY "+JSON);
							getmessagegroup(JSON);
						}
					}catch(Exception e){
					}finally{
						// runs once, whether or not parsing failed
						Checklimit(3);checksmsg3();
					}
		}
	}

	public final  TreeMap<String, Object> getmessagegroup(JSONObject jobject) {

		String messageid = "";

		try {
			ContentValues values = new ContentValues();

			String msgId = jobject.getString("MessageID").toString();
			String date = jobject.get("Date").toString();
			String name = jobject.get("Name").toString();
			String owner = jobject.get("Owner").toString();
			String from = jobject.get("From").toString();
			String to = jobject.get("To").toString();
			String message = jobject.get("Message").toString();
			String status = jobject.get("Status").toString();
			messageid = msgId;

			from = from.replaceAll("-", "");
			
			String[] tempspilt= message.split("@@I#@@#N#@@#F#@@#O@@");
			String abcd;
				
				if(from.contains(NGNContacts.getlast8digitNumber(Settings.SIP_USER_ID)))
				{
				abcd="SELF";
				
				}
				else
				{
				abcd=from;
					
				}
				long smstime= Long.parseLong(date+"000");
			
			SipMessage msg = new SipMessage(remoteFrom, remoteFrom, name, tempspilt[0], "text/plain", smstime, 6, abcd, msgId,1, message, "", 0);
		    getActivity().getContentResolver().insert(SipMessage.MESSAGE_URI,msg.getContentValues());
		  
		} catch (Exception e) {

			return null;
		}
		finally{
			
			  SipChatManage.setReadMessage(getActivity(), remoteFrom, messageid);
		}

		return null;
	}

	 private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
			Context mContext = null;
			public DownloadTask(Context context) {
				mContext = context;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			protected Bitmap doInBackground(String... params) {
		        String link = params[0];
				HttpPost httpPost = new HttpPost(link);
				InputStream inputStrem=null;
				Bitmap bitmap=null;
				try {
					URL url = new URL(link);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					inputStrem= con.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputStrem);
					if(bitmap!=null){
						String name= new File(Gen_Filename.split("@@!@!!@!@@")[2].trim()).getName();
						if(name.length() > 0 && !name.equals(".") && !name.equals("..")){
							SipChatManage.saveImage(bitmap,name);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				finally{
					downloadTask = null;
					SipChatManage.loadFolder();
				}
				return bitmap;
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
				progressBar.setVisibility(View.GONE);
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				  mAdapter.notifyDataSetChanged();
				  if(getListView() != null){
			    	   getListView().setAdapter(mAdapter);
			       }
				  progressBar.setVisibility(View.GONE);
				  editText();
			}
		  }

	private class DownloadTaskVideo extends AsyncTask<String, Void, File> {
		Context mContext = null;
		public DownloadTaskVideo(Context context) {
			mContext = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected File doInBackground(String... params) {

			String link = params[0];

			try {
				long times = System.currentTimeMillis();
				downloadVideoFile(link);
				return video;
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				SipChatManage.loadFolder();
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Settings.unique_id32D ="";
			Settings.jumpTimeD = 0;
			downloadTaskV = null;
			Settings.currentDownPath="";
		}
		@Override
		protected void onPostExecute(File result) {
			Utils.e("","on postexcute start==="+(result==null?"null":"not null"));
			try {
				Settings.unique_id32D ="";
				Settings.jumpTimeD = 0;
				Settings.currentDownPath="";
				mAdapter.notifyDataSetChanged();
				getListView().setAdapter(mAdapter);
				editText();
				downloadTaskV = null;
				
			} catch (Exception e) {
			}
		}
	}

	public class UploadToNetwork extends AsyncTask<String, Void, String> {
		Context mContext = null;
		public UploadToNetwork(Context context) {
			mContext = context;
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected void onCancelled(String result) {
			super.onCancelled(result);
			progressBar.setVisibility(View.GONE);
			Utils.showOkDialog(getActivity().getResources().getString(R.string.file_size_is_too_large), getActivity());
		}

		protected String doInBackground(String... params) {
			String response = null;
			try {
				executeMultipartPost(params[0], params[1], params[2]);
			} catch (Exception ex) {

			}
			return response;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					getListView().setAdapter(mAdapter);
				}
				if (progressBar != null) {
					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
			}
			finally {
				if(uploadToNetwork!=null){
					uploadToNetwork = null;
				}
				editText();
				System.gc();
			 }

		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class UploadToNetworkVideo extends AsyncTask<String, Void, String> {
		Context mContext = null;
		public UploadToNetworkVideo(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		protected void onCancelled(String result) {
			super.onCancelled(result);
			if (progressBar != null) {
				Utils.closeProgress(progressBar);
			}
		}

		protected String doInBackground(String... params) {
			String result = null;
			try {
				executeMultipartPostVideo(params[0], params[1],params[2]);
			} catch (Exception ex) {
				Utils.e("catch","Exceptei "+ex.getMessage());
			}
			return result;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressBar != null) {
				Utils.closeProgress(progressBar);
			}
		    Utils.showOkDialog(getActivity().getResources().getString(R.string.file_size_is_too_large), getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (mAdapter != null) {
					if (getListView() != null) {
						mAdapter.notifyDataSetChanged();
						getListView().setAdapter(mAdapter);
					}
				}
				editText();
			} catch (Exception e) {
			} finally {
				Utils.closeProgress(progressBar);
				uploadToNetworkVideo = null;
			}
		}
	}

	public interface OnQuitListener {
        public void onQuit();
    }
}
