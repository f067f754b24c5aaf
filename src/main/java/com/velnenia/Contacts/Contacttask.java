/*
 * Builds the user's contact list: reads device contacts into the NGNContacts store, posts
 * credentials and the contact string from Settings.CONTACTS to a remote JSON API, and merges each
 * returned object back into NGNContacts. GetClientContactAsync does the full sync and thumbnail
 * download, while getAppUserStatus only refreshes presence status. When the device is offline or
 * no response arrives, both fall back to the cached JSON from Utils.getOffnetworkContact. The
 * static flag check, set by Starttask and cleared after each task finishes, forces the device
 * contacts to be re-read. Each finished task tells listeners through a broadcast intent.
 */
package com.velnenia.Contacts;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.velnenia.screens.ContactPageFragment;
import com.velnenia.utils.CustomDistribution;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.contacts.ContactsWrapper;
import com.velnenia.utils.json.JsonHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Contacttask {

	/**
	 * Static, so it is shared by every instance and by startpoint. When true, the device contact
	 * cursor is re-read even if contacts are already in memory. Both tasks reset it to false in
	 * onPostExecute.
	 */
	static boolean check=false;
	 private Context context;
	 public Contacttask(Context context) {
		this.context=context;
	}
	 
	   /**
	    * Thumbnail file names collected by setForloopfilter. As an instance field it keeps growing
	    * across calls on the same Contacttask, and its whole text form is what gets stored.
	    */
	   ArrayList<String> mylist=new ArrayList<String>();
	    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void Starttask(boolean f){
		
	        // Assigned before the task is built so doInBackground sees the requested value. The
	        // thread pool executor lets this sync run alongside other AsyncTasks instead of
	        // waiting on the default serial executor.
	        check=f;
	        GetClientContactAsync refreshTask = new GetClientContactAsync();

		    try {
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    		refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
		    	else
		    		refreshTask.execute(new String[0]);
		       
		    } catch (Exception ex) { }
	 
	}

	public void getAppUserStatus() {
		// Kept in Settings.mAsynTask while it runs, and onPostExecute sets it back to null. It is
		// started with execute(), so it uses the default serial executor.
		Settings.mAsynTask=new AsyncTask<String , Void, String>() {

		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		     Utils.getLoginCredentials(context);
		    }

		    @Override
		    protected String doInBackground(String... params) {
		    	String jresul=null;
		        try {
		        	// Unlike GetClientContactAsync, this path reads only phone numbers from the
		        	// cursor and calls neither favoriteInitial nor getContactbyCursor.
		        	if((NGNContacts.AllNGNContact == null || NGNContacts.AllNGNContact.size()<= 0) ||(Settings.CONTACTS == null) || check){
			        	final Cursor c=ContactsWrapper.getInstance().getContactsPhones(context);
			        	NGNContacts.getContactPhones(c,context);
			        
		        	}else{
		        		NGNContacts.getClientNumberString();
		        	}
		           
		        	Map<String, Object> nameValuePairs = new HashMap<String, Object>();
		        	nameValuePairs.put("key",Encrypkey.myProfileinfoKey() );
					nameValuePairs.put("username",Settings.SIP_USER_ID.trim());
					nameValuePairs.put("passwd", Settings.PASSWORD.trim());
					nameValuePairs.put("version",CustomDistribution.getUserAgent());
					nameValuePairs.put("contact",Settings.CONTACTS );
						 
					jresul = Utils.RunAPI("https://www.contacts-service.example/API-JSON/contacts.php",nameValuePairs);
		 			
		 			// Each non-empty object only updates presence through setStatusContactMgt.
		 			// Thumbnails are not downloaded here, except in the fallback below.
		 			JSONArray j = JsonHelper.setNGNContactslist(jresul);
  			     	if(j!=null){
  			     		for(int i =0;i<j.length();++i){
  	 			   	     	JSONObject jobj=j.getJSONObject(i);
  	 			   	     	if(jobj!=null && jobj.length()>0)
  	 			   	     		NGNContacts.setStatusContactMgt(jobj);
  			     		}
  			     	}
  			     	
		        }
		        	catch (Exception e) {
		        		Utils.e("","Exception--Contacttask-"+e.getLocalizedMessage());
		        		return null;
		        	} finally{
		        	// fall back to the cached contact list when offline or the request failed
		        	if(!Utils.isNetworkAvailable(context)||jresul == null){
		        	String	resltone=Utils.getOffnetworkContact(context);
		 			     	JSONArray j = JsonHelper.setNGNContactslist(resltone);		
		 			     	if(j!=null){
		 					setForloopfilter(j);
		 		
		 			     	}
		        	}
		        	}
		        	
		        return jresul;
		    }

		    @Override
		    protected void onPostExecute(String result) {
		        super.onPostExecute(result);

		        try {
		        	
		        	// The finally block makes sure the refresh broadcast is sent and mAsynTask is
		        	// cleared even if these assignments throw.
		        	check=false;
					ContactPageFragment.isBroadcast=true;

		        }finally {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.velneniaAPP.REFRESH_PRESENCE");
				context.sendBroadcast(broadcastIntent);
		      	  Settings.mAsynTask=null;	
			}
		        
		    }
		};
		
		 Settings.mAsynTask.execute(new String[1]);
         
	
	}
  public  String value=null;
   /**
    * Synchronized on the instance because both tasks can run at once and share mylist. value holds
    * the names already recorded by an earlier call.
    */
   synchronized void  setForloopfilter(JSONArray j)
 {
	value=	Utils.getdownloadpic(Global.getAppContext());	 
 if(j!=null){
	for(int i = 0;i<j.length();++i){
		try{
		
		JSONObject object = j.getJSONObject(i);
		if(object!=null && object.length()>0){
			Utils.e("", " add me "+object);
			NGNContacts.ContactMagt(object);
		
			 // Example: a Thumbnail of ".../thumbnails/a.jpg" gives arr[1] = "a.jpg" and the file
			 // <folder>/Thumbnaila.jpg.
			 if(!object.getString("Thumbnail").equalsIgnoreCase("No")){
					String[] arr= object.getString("Thumbnail").split("thumbnails/");
	
				File storagePath = new File(Utils.getFolderPath());
				File file1 = new File(storagePath+"/Thumbnail"+arr[1]);
				
				// reuse a thumbnail already on disk, otherwise download it
				if(value.contains(arr[1]) && file1.exists()){
				
			    	// The download is skipped only when the name appears in the stored text and
			    	// the file also exists on disk. contains is a plain substring test on text
			    	// like "[a.jpg, b.jpg]".
			    	mylist.add(arr[1]);
			    	
			        }else{
			         
			        	// The download is asynchronous, so the name is recorded before the file
			        	// has been written.
			        	downloadFile(object.getString("Thumbnail"));
			        	mylist.add(arr[1]);
			         	
			      }
		 		  
			
	  	   }
		}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Concatenating with "" stores ArrayList.toString, such as "[a.jpg, b.jpg]", and the next call
	// reads that text back as value.
	Utils.setdownloadpic(mylist+"",Global.getAppContext());
}
}
 

DownloadTask downloadTask;

/**
 * Returns false for null, for empty names and for any name with a ".." segment split on / or \.
 * For example, "a.jpg" gives true and "x/../y.png" gives false.
 */
private static boolean isRelativeName(String name) {
	if (name == null || name.length() == 0)
		return false;
	for (String part : name.split("[/\\\\]")) {
		if (part.equals(".."))
			return false;
	}
	return true;
}

 /**
  * Each call replaces the downloadTask field. On the thread pool, several thumbnails can download
  * at once.
  */
 void downloadFile(String link) {
	File file = new File(link);
	
	try {
		downloadTask = new DownloadTask(context);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{link});
		else
			downloadTask.execute(link);
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	
}
private class DownloadTask extends AsyncTask<String, Void, Bitmap> {

    Context mContext = null;

    public DownloadTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        
    }

    @Override
    protected Bitmap doInBackground(String... params) {
    
    	// Opens a plain URL connection on the link and decodes the body directly into a Bitmap.
    	// The result is null if the body is not an image or an IOException occurs.
    	String link=  params[0];
    HttpPost httppost = new HttpPost(link);
    Bitmap bitmap = null;
    InputStream inputStrem = null;
    HttpURLConnection con = null;
    try {
    	URL url = new URL(link);
    	
	con = (HttpURLConnection) url.openConnection();
	
	inputStrem = con.getInputStream();
	bitmap = BitmapFactory.decodeStream(inputStrem);
	
    if(bitmap !=null)
    {
    // Only the text after "thumbnails/" is used as the file name, and only if it passes
    // isRelativeName. A link ending in "thumbnails/../x.png" is decoded but never saved.
    if (link.contains("thumbnails/")) {
    String name = link.split("thumbnails/")[1].trim();
    if (isRelativeName(name))
    SipChatManage.saveImage1(bitmap, name);
    }
    
    }
    
} catch (IOException e) {
	e.printStackTrace();
	return null;
} finally{
	 // Runs on every outcome: it clears the field, closes the stream, disconnects and reloads the
	 // image folder.
	 downloadTask = null;
	 Utils.closeQuietly(inputStrem);
	 if (con != null)
		 con.disconnect();
	 SipChatManage.loadFolder();	
}
			return bitmap;
			}

    @Override
    protected void onCancelled() {
        super.onCancelled();
        
    }
    @Override
    protected void onPostExecute(Bitmap result) {
      
    }
}
/**
 * Full sync: it loads favorites and device contacts, sends them to the API, merges the response
 * and downloads thumbnails, then broadcasts update_contacts.
 */
private class GetClientContactAsync extends AsyncTask<String , Void, String> {
    private ProgressDialog pdialog = null;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
     Utils.getLoginCredentials(context);
       
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (pdialog != null) {
            pdialog.dismiss();
            pdialog = null;
        }
    }

    @Override
    protected String doInBackground(String... params) {
    	String jresul=null;
        try {
            NGNContacts.favoriteInitial();
            
		        	// The same cursor is passed first to getContactbyCursor and then to
		        	// getContactPhones.
		        	if((NGNContacts.AllNGNContact == null || NGNContacts.AllNGNContact.size() <= 0) || (Settings.CONTACTS == null) || check){
			        	final Cursor c=ContactsWrapper.getInstance().getContactsPhones(context);
			        	NGNContacts.getContactbyCursor(c,context);
			        	NGNContacts.getContactPhones(c,context);
	
		        	}
        	        	
            Map<String, Object> nameValuePairs = new HashMap<String, Object>();
            nameValuePairs.put("key",Encrypkey.myProfileinfoKey());
            nameValuePairs.put("username", Settings.SIP_USER_ID.trim());
            nameValuePairs.put("passwd", Settings.PASSWORD.trim());
            nameValuePairs.put("contact",Settings.CONTACTS);
            nameValuePairs.put("version",CustomDistribution.getUserAgent());
           
    		
           Log.e("", "main contact result====>"+nameValuePairs.keySet());
            jresul = Utils.RunAPI("https://www.contacts-service.example/API-JSON/contacts.php", nameValuePairs);
 	     	JSONArray j = JsonHelper.setNGNContactslist(jresul);
 	     	
 	     	
 	     	
 	     	// ClientContactMgt runs only after every object has been merged by setForloopfilter,
 	     	// both here and in the fallback.
 	     	if(j!=null){
 	     		setForloopfilter(j);  		        
 	     		NGNContacts.ClientContactMgt();
 	     		     	}

            
        }catch(Exception e){
        	Utils.e("","Exception--Contacttask-"+e.getLocalizedMessage());
        	return null;
        }finally{
        	// fall back to the cached contact list when offline or the request failed
        	if(!Utils.isNetworkAvailable(context)||jresul == null){
        	String	resltone=Utils.getOffnetworkContact(context);
 			     	JSONArray j = JsonHelper.setNGNContactslist(resltone);		
 			     	if(j!=null){
 					setForloopfilter(j);
 		
 		       		  NGNContacts.ClientContactMgt();
 			     	}
        	}
        	}
        return jresul;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
        	// Resetting check lets the next run reuse the in-memory contacts unless a caller
        	// forces a reload again.
        	check=false;
			ContactPageFragment.isBroadcast=true;

        }finally {
    		Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.velneniaAPP.update_contacts");
            context.sendBroadcast(broadcastIntent);

		}
        
         }
}

/**
 * Runs synchronously on the caller's thread with no network request. It merges the cached JSON
 * through setForloopfilter1, so no thumbnails are downloaded.
 */
public static void startpoint(Context context){
	
 NGNContacts.favoriteInitial();

	if((NGNContacts.AllNGNContact == null || NGNContacts.AllNGNContact.size() <= 0) || (Settings.CONTACTS == null) || check){
	  
 final Cursor c =ContactsWrapper.getInstance().getContactsPhones(context);
 	NGNContacts.getContactbyCursor(c,context);
	}

   String	resltone=Utils.getOffnetworkContact(context);
 
	     	JSONArray j = JsonHelper.setNGNContactslist(resltone);		
		       if(j!=null)
		    	   setForloopfilter1(j);
		
		       
}
 

 /**
  * Static and synchronized on the class. A JSONException on one element is logged and the loop
  * moves on to the next one.
  */
 static synchronized void  setForloopfilter1(JSONArray j)
 {
	if(j!=null){
	for(int i = 0;i<j.length();++i){
		try{
		
		JSONObject object = j.getJSONObject(i);
		if(object!=null && object.length()>0){
		
			NGNContacts.ContactMagt(object);
			
	
	  	   }
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
}
 
 
}
