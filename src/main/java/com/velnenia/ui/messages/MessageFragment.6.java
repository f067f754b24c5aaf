package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.db.DBAdapter;
import com.velnenia.screens.SelectImage;
import com.velnenia.service.SipService;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MessageFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static String remoteFrom;


    public static Boolean visi =true;

    List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    private String mUnicode = "";

    private String mfilename = "";



    private String selectedImagePath;

    public static UploadToNetworkVideo uploadToNetworkVideo;

    UploadToNetwork uploadToNetwork;

    DownloadTask downloadTask;


    private static String Gen_Filename = "";

    File video;


    private String[] option = null;

    public static EditText bodyInput;
 
    public static TextView fullFromText;

    private DBAdapter.DatabaseHelper databaseHelper;
    Intent i;
 

    /**
     * Names the capture file by the current time in milliseconds, so 1234 gives "1234.mp4". The
     * name goes into Settings.VRan and Gen_Filename, and the upload later rebuilds the path from
     * Settings.VRan, so this must run before the capture is uploaded.
     */
    File getVideopath() {

        mUnicode = String.format("%s",SipChatManage.generateRandom(12));
        mfilename = String.format("%s",System.currentTimeMillis());

        Settings.VRan = mfilename.concat(".mp4");

        Gen_Filename = mfilename.concat(".mp4");


        // Creates the media folder on first use so the camera has a place to write EXTRA_OUTPUT.
        File mFolder = new File(Utils.getFolderPath());

        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }


        File mediaFile = new File(mFolder , Settings.VRan );


        return mediaFile;

    }



    /**
     * Shows an Image/Video chooser. With isfromGallery it picks existing media; otherwise it opens
     * the camera.
     */
    private void photovideoOption(boolean isfromGallery) {

        // Poplist is a shared static list. It is cleared before filling and again after copying,
        // so no entries leak into or out of this dialog.
        Settings.clearPoplist();
        Settings.Poplist.add(getString(R.string.image));
        Settings.Poplist.add(getString(R.string.video));

        option = Settings.Poplist
                .toArray(new String[Settings.Poplist.size()]);

        Settings.clearPoplist();

        final Dialog dialog_recipt = new Dialog(getActivity());

        dialog_recipt.setCancelable(true);

        dialog_recipt.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog_recipt.setContentView(R.layout.alert_customdialog);

        Button cancelbtn = (Button) dialog_recipt
                .findViewById(R.id.btn_cancel);

        ListView lv = (ListView) dialog_recipt.findViewById(R.id.list);

        Utils.setFontStyle(getActivity(), cancelbtn);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.custom_alert_textview,
                option);
        lv.setAdapter(adapter);

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_recipt.cancel();

            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

                try {


                    // Positions follow the order of the Poplist additions above: 0 is image, 1 is
                    // video.
                    switch (arg2) {
                        case 0:

                            if(isfromGallery) {
                                Settings.mulnum = remoteFrom;
                                Settings.mulname = fullFromText.getText().toString();
                                Intent SelectImageintent = new Intent(
                                        getActivity(),
                                        SelectImage.class);
                                startActivity(SelectImageintent);

                            }else{
                                // A running image upload blocks a new camera shot; only a notice
                                // is shown.
                                if(uploadToNetwork!=null){

                                    Utils.showOkDialogwithID(R.string.uploading_in_progress, R.string.ok,getActivity());

                                }else{
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);

                                    mfilename = String.format("%s",System.currentTimeMillis());
                                    selectedImagePath = Utils.getFolderPath() +  mfilename.concat(".jpg");
                                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile( new File(selectedImagePath) ));

                                    // Request code 3 marks an image capture when the result comes
                                    // back.
                                    startActivityForResult(intent, 3);

                                }
                            }

                            break;
                        case 1:

                            if(isfromGallery) {
                                // The field i is set to null after the launch so no stale intent
                                // is kept.
                                i = new Intent();
                                i.setType("video/*");
                                i.setAction(Intent.ACTION_GET_CONTENT);
                                // Request code 4444 marks a video picked from the gallery; 2503
                                // marks a camera recording.
                                startActivityForResult(
                                        Intent.createChooser(i, "Select Video"),
                                        4444);

                                i = null;

                            }else{

                                i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                // The recording is capped at 90 seconds and 54915200 bytes (about
                                // 52.4 MB), with quality 1 (high).
                                i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 90);
                                i.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 54915200L);
                                i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                Uri videoUri = Uri.fromFile(getVideopath());
                                i.putExtra(MediaStore.EXTRA_OUTPUT, videoUri );
                                //Fire cam
                                startActivityForResult(i, 2503);

                                i = null;

                            }

                            break;

                    }
                } catch (Exception e) {
                    // ignored; the cursor is reset and the dialog closed below
                } finally {
                    // Runs even when a launch throws: the cursor moves to the end of the message
                    // text and the dialog closes.
                    MessageFragment.bodyInput.setSelection(
                            (MessageFragment.bodyInput.getText().toString())
                                    .length(),
                            MessageFragment.bodyInput.getText().toString()
                                    .length()
                    );
                    dialog_recipt.cancel();
                }
            }
        });

        dialog_recipt.show();

    }




    /**
     * Stores the SIP service binder in the static field and clears it when the service
     * disconnects.
     */
    private ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            MessageFragment.service = ISipService.Stub.asInterface(service);

        }

        public void onServiceDisconnected(ComponentName className) {
            MessageFragment.service = null;

        }
    };

    @Override
    public void onStart() {
        super.onStart();

        visi = false;


        // Alphanumeric peers are treated as groups and trigger a group detail lookup.
        if(Utils.isAlphaNumeric(remoteFrom)){
            getGroupChatDetailAPI(remoteFrom);
        }

        databaseHelper = new DBAdapter.DatabaseHelper(getActivity());




        // The photo and date lookups run only when a peer is set.
        if(remoteFrom!=null) getPhoto(Utils.getGroupimagelink(remoteFrom));


        if(remoteFrom!=null) {
            getdateid(getActivity(),remoteFrom);
        }

        Utils.startServ();


    }


    /**
     * Returns null when the resolver gives no cursor. Otherwise it reads the DATA column of the
     * first row.
     */
    public String getPath(Uri uri) {
        Cursor cursor = null;
        String filePath = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        cursor =  getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
        }
        return filePath;
    }


    public String executeMultipartPost(String filePath, String uname, String unicode) throws Exception {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost postRequest = new HttpPost("https://media.example/API-JSON/uploads_new.php");

            String mediaPath = filePath;

            File file= new File(mediaPath);
            // Two integer divisions turn bytes into whole megabytes, so 65011712 bytes becomes 62
            // and a 60.9 MB file counts as 60. Only values above 60 cancel the task and show the
            // size notice.
            long length = file.length();
            length = length/1024;
            length = length/1024;

            if(length > 60){
                uploadToNetwork.cancel(true);

                Utils.showOkDialog(getActivity().getResources().getString(R.string.file_size_is_too_large),getActivity());

            }

            ContentBody cbFile = new FileBody(file, "image/jpg");

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE );

            reqEntity.isChunked();

            // The server reads three form parts: file, username and unicode.
            reqEntity.addPart("file", cbFile);
            FormBodyPart fbp  = new FormBodyPart("username",new StringBody(
                    uname));
            reqEntity.addPart(fbp);
            FormBodyPart fbp1  = new FormBodyPart("unicode",new StringBody(
                    unicode));
            reqEntity.addPart(fbp1);

            postRequest.setEntity(reqEntity);


            HttpResponse response = httpClient.execute(postRequest);

            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = null;

            // Only the last response line is kept in mUnicode and parsed. The method returns null
            // after a normal read, because the loop ends only on a null line.
            while ((line = reader.readLine()) != null) {

                System.out.println(line);
                mUnicode = line;


            }


            if(JsonHelper.getchatpic(mUnicode , Global.getAppContext() ).contains("success")){

                // The message fields are positional, joined by the "@@!@!!@!@@" separator: type,
                // user, unicode, file name, size and duration. Keep this order.
                final String result= "ImageFile@@!@!!@!@@"+uname+"@@!@!!@!@@"+unicode+"@@!@!!@!@@"+Gen_Filename+"@@!@!!@!@@"+Settings.FILESIZE +"@@!@!!@!@@"+Settings.FILEEDURATION;

                // sendMessage is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        sendMessage(result);
                    }
                });


            }

            return line;

        } catch (Exception e) {


            throw e;
        }finally{

            // The folder reload runs whether the upload succeeded or threw.
            System.gc();

            SipChatManage.loadFolder();

        }

    }


    public String executeMultipartPostVideo(String sourceFileUri, String uname, String unicode) throws Exception {

        BufferedReader reader =  null;

        try {

            HttpClient httpClient = new DefaultHttpClient();

        	HttpPost postRequest = new HttpPost("https://media.example/API-JSON/uploads_new.php");

            // The file path is built from Settings.VRan, not from sourceFileUri.
            File file= new File(Utils.getFolderPath() + Settings.VRan);

            long length = file.length();

            length = length/1024;

            length = length/1024;

            if(length > 60){

                uploadToNetworkVideo.cancel(true) ;

                Utils.showOkDialog(getActivity().getResources().getString(R.string.file_size_is_too_large), getActivity());

            }

            ContentBody cbFile = null;

			
			// The MIME type follows the extension in Settings.VRan. With neither .mp4 nor .3gp,
			// cbFile stays null.
			if(Settings.VRan.contains(".mp4"))
			{

                cbFile =	new FileBody(file, "video/mp4");

			}
			else if(Settings.VRan.contains(".3gp"))
			{

				 cbFile =	new FileBody(file, "audio/3gp");
			}

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE );

            reqEntity.isChunked();

            reqEntity.addPart("file", cbFile);

            FormBodyPart fbp  = new FormBodyPart("username",new StringBody(uname));

            reqEntity.addPart(fbp);

            FormBodyPart fbp1  = new FormBodyPart("unicode",new StringBody(
                    unicode));

            reqEntity.addPart(fbp1);



            Utils.e("***DFDF","request enity" + reqEntity) ;
            postRequest.setEntity(reqEntity);

            HttpResponse response = httpClient.execute(postRequest);

            reader = new BufferedReader(new InputStreamReader(response .getEntity().getContent()));

            String line = null;



            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                mUnicode = line;
            }

            Utils.e("","result line "+mUnicode) ;

            String responseJson =  JsonHelper.getchatpic(mUnicode , Global.getAppContext());


            if(responseJson.contains("success")){

            	// An unknown extension makes the type field the text "null". The UI branch below
            	// skips any result that starts with "null".
            	final String result=(Settings.VRan.contains(".mp4") ? "VideoFile" : (Settings.VRan.contains(".3gp") ? "AudioFile":null))+"@@!@!!@!@@"+uname+"@@!@!!@!@@"+unicode+"@@!@!!@!@@"+Gen_Filename+"@@!@!!@!@@"+Settings.FILESIZE +"@@!@!!@!@@"+Settings.FILEEDURATION;

                Utils.e("","result line "+result) ;


            	// Cleared only after the result string has captured them, so the next capture
            	// starts with empty names.
            	Settings.VRan = "";
            	Gen_Filename = "";

                // With no activity attached, the service is bound through Utils.context and the
                // send goes through Utils.
                if(getActivity() == null) {
                    Utils.e("","Video app context") ;
                    // No activity: bind the SIP service and send through Utils
                    try {
                        Utils.context.bindService(new Intent(Utils.context, SipService.class),
                                Utils.connection, Context.BIND_AUTO_CREATE);
                    } catch (Exception ex) {
                        Utils.e("", "Video Exception--" + ex);
                    } finally {
                        // Sits in finally, so the send is tried even if binding throws.
                        Utils.sendMessage(result, uname);
                    }
                }
                else{
                    Utils.e("","Video getActivity()") ;

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(result!=null && result.startsWith("null")==false){
                                sendMessage(result);
                            }
                        }
                    });
                }



            }
            
            return line;

        } catch (Exception e){

            throw e;

        } finally {

            // The reader is closed on both success and failure paths.
            if(reader!=null){
                reader.close();
            }
            System.gc();

            SipChatManage.loadFolder();

        }

    }






    void downloadFile(String path) {

        File file = new File(path);
        // The download URL uses only the local file's name, so the same name must exist on the
        // server.
        String fileURL ="https://media.example/API-JSON/uploads/"+file.getName();
        try {
            downloadTask = new MessageFragment.DownloadTask(getActivity());
            // From Honeycomb on, plain execute() runs tasks one at a time; the thread pool lets
            // downloads run alongside other tasks.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileURL);
            else
                downloadTask.execute(fileURL);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
