/*
 * Replaces the local call log with the account's call history from the server. onCreate starts
 * getCallHistory, which posts the stored SIP user id, password and a generated key on a background
 * task. When JsonHelper turns the reply into a JSONArray, every row under SipManager.CALLLOG_URI
 * is deleted and resultSpiliter passes each entry to getMap, which inserts one row. A null array
 * leaves the existing log untouched.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.velnenia.R;
import com.velnenia.api.SipManager;
import com.velnenia.models.CallerInfo;
import com.velnenia.pjsip.PjSipService;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallConfigure  extends Activity{
	
	Intent intent;
	Context context =this;
	private PjSipService pjService;
	
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.call_configure);
	
	
	getCallHistory();
	

	
	
}
   
   
   
	public void getCallHistory()
	{
			Settings.mAsynTask = new AsyncTask<String, Void, String>()
			{ 
			    @Override
			    protected void onPreExecute() {
			    	super.onPreExecute();
			    }
	
			    @Override
				protected  String doInBackground(String... params){
					String result  = null;				
					try{
						
						 Map<String,Object> nameValuePairs = new HashMap<String,Object>();
						 nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
						 nameValuePairs.put("username", Settings.SIP_USER_ID);
						 nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
						 Utils.e("","name value "+nameValuePairs.keySet());
						 result = Utils.RunAPI("https://www.voipservice.example/API-JSON/load_recents.php",nameValuePairs);
					}
					catch(Exception ex){Utils.e("","load recents failed "+ex);}finally{}

					return result;
				}

	 			
			 @Override
			 protected void onPostExecute(String result) {
			  super.onPostExecute(result);
			
			  try{
				  Utils.e("","resultt----0---- "+result);	  
				  JSONArray calllog =JsonHelper.getCallHistory(result, CallConfigure.this);
				  if(calllog != null)
				  {
				   
					  Utils.e("","resultt----1---- "+result);
					  // Deleting first keeps the log a copy of the server list, instead of adding
					  // the same calls again each time the screen opens.
					  getContentResolver().delete(SipManager.CALLLOG_URI, null, null);
					  resultSpiliter(calllog); 
			      }
				 }catch(Exception ex){}finally
				 {
					Settings.mAsynTask = null;
				}
			 }
			};
			Utils.runonAsynTask();	
	}
	
	
	
	private  void resultSpiliter(JSONArray arr){
		if(arr != null){
			Utils.e("", "result -- arr length "+arr.length());
			try {
				 Utils.e("", "\n result -- ARRAY zero " +(arr.length()-1));
				
				 // An entry that cannot be read as an object ends the loop, while errors inside
				 // getMap are caught there, so a bad field skips only its own entry.
				 for(int i=0;i<arr.length();i++){
					 Utils.e("","------ callog modifiy inside zero");
			    	 JSONObject ressult =  arr.getJSONObject(i);
			    	 Utils.e("", "\n result -- ARRAY " + ressult);
			    	 getMap(ressult);
			    }
			    
			 
			}catch(Exception ex){
			}
		}
	}
	
	 public final TreeMap<String, Object> getMap(JSONObject result){
			TreeMap<String, Object> hmap =new TreeMap<String, Object>();
			SimpleDateFormat dateFormat1;
			dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try{
			    String dd = result.getString("CallDate");
		        String calltype = result.get("Status").toString();
		        String CALLTYPE = result.get("CallType").toString();
		        
				// "I-MISSED" gives type 3 with code 180 and "I-ANSWERED" type 1 with 200; outgoing
				// and unrecognised values use type 2, with 200 for "O-ANSWERED" and 487 for
				// everything else.
				int type = 2;
				
				int status_code =0;
				
				String status_text = "";
				
				// map the server call status to the local call log type and SIP status
				if(calltype.equalsIgnoreCase("I-MISSED")){				 
				   type =3;
				   status_text = "No Answer";
				   status_code=180;
				 }

				else if(calltype.equalsIgnoreCase("I-ANSWERED")){
				          	type =1;
				          	 status_text = "Answer";
				          	status_code=200;
			    }
				
				else if(calltype.equalsIgnoreCase("O-DIALED")){
				    type =2;	
					status_text = "Request Terminated";
					status_code=487;
				}

				else if(calltype.equalsIgnoreCase("O-ANSWERED")){
				    	type =2;	
				    	status_text = "Answer";
						status_code=200;
				}
				
				else{
					type =2;
					status_text = "Request Terminated";
					status_code=487;
				}
				
				// Every imported row gets account id "1", and "new" is false for all of them.
				String accound_id ="1";
				ContentValues cv = new ContentValues();
				// Appending "000" multiplies a numeric CallDate by 1000, so "1500" is stored as
				// "1500000".
				cv.put("date", dd+"000");
				cv.put("number", result.get("DestNumber").toString());
				cv.put("type",type);
				cv.put("new",false);
				cv.put("duration", result.get("Duration").toString());
				
				cv.put("account_id", accound_id);
				cv.put("status_code",status_code);
				cv.put("status_text",status_text);
				// When the destination number resolves to a caller, the name, label and number
				// type are stored as well; otherwise those columns are left unset.
				CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(this,result.get("DestNumber").toString());
				if(callerInfo != null){
					cv.put("name",callerInfo.name);
					cv.put("numberlabel",callerInfo.numberLabel);
					cv.put("numbertype",callerInfo.numberType);
				}
				getContentResolver().insert(SipManager.CALLLOG_URI, cv);
			    
			} catch (Exception ex) {
				}
			return hmap;
	}

}
