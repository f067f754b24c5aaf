package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MessageFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener {
	public static String remoteFrom;
	public static EditText bodyInput;
	private static String fwd = null; 
	private static String Gen_Filepath="";
	private static String Gen_Filename="";
	public static MessageAdapter mAdapter = null;
	/** FileDownload Resources Variables */
	int downloadedSize = 0;	
	int totalSize = 0;		
	File f;
	SipMessage mesg;
	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private String[] option = null;
	private CheckedTextView editChecktxt,editChecktxt1;
	DownloadTask downloadTask;
	DownloadTaskVideo downloadTaskV;
	Intent i;
	
	
	void downloadVideoFile(String fileUrl) {
		String filek = null;
		FileOutputStream fileOutput = null;
		InputStream inputStream = null;
		try {
			File file = new File(fileUrl);
			filek = "https://www.chat-service.example/API-JSON/uploads/" + file.getName();
			Utils.e("", "file url --" + filek);
			URL url = new URL(filek);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			File FolderPath = new File(Utils.getFolderPath());
			if (!FolderPath.exists()) {
				FolderPath.mkdirs();
			}
			String get[]=Gen_Filename.split("@@!@!!@!@@");
			File outputFile = new File(FolderPath, get[2].trim());
			if (!isInsideFolder(FolderPath, outputFile)) {
				throw new IOException("Invalid file name: " + get[2].trim());
			}
			fileOutput = new FileOutputStream(outputFile);
			inputStream = urlConnection.getInputStream();
			totalSize = urlConnection.getContentLength();
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				Settings.jumpTimeD = (int) ((downloadedSize / (float)totalSize) * 100);
			}
			fileOutput.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	void downloadFileV(String fileUrl) {
		URL url = null;
		File file = null;
		String filek = null;

		file = new File(fileUrl);
		filek = "https://www.chat-service.example/API-JSON/uploads/" + file.getName();
		Settings.VideoFile = "https://www.chat-service.example/API-JSON/uploads/"+file.getName();
		Settings.V = file.getName();
		Utils.e("", "file url --" + filek);

		/** switch listview to adapter */
		mAdapter.notifyDataSetChanged();
		getListView().setAdapter(mAdapter);
		editText();

		try {
			url = new URL(filek);

			downloadTaskV = new DownloadTaskVideo(getActivity());
			if (Build.VERSION.SDK_INT >= 11)
			{
				downloadTaskV.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filek);
			} else {
				downloadTaskV.execute(filek);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	private void editText()
	{
		Editable etext = bodyInput.getText();
		Selection.setSelection(etext, bodyInput.getText().toString().length());
		int position = bodyInput.getSelectionStart();
		bodyInput.setSelection(position);
	}

	private synchronized void ImageClickDialog(final SipMessage sms,final MessageAdapter.MessageListItemViews tagView)
	{
		Settings.clearPoplist();
		boolean is_imgexist = SipChatManage.checkFilexist(sms.getBodyContent().trim());
		if (is_imgexist) {
			Settings.Poplist.add(getString(R.string.view_contact));
			Settings.Poplist.add(getString(R.string.forward));
			Settings.Poplist.add(getString(R.string.delete));
			Settings.Poplist.add(getResources().getString(R.string.share_txt));
			if (sms.getStatus() == 2 && sms.isOutgoing()) {
				Settings.Poplist.add(getString(R.string.resend));
			}
			String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
			Gen_Filename=Utils.getFolderPath()+get_imgname[3];
			f = new File(Gen_Filepath);

		}
		else
		{
			Settings.Poplist.add(getString(R.string.message_download));
			Settings.Poplist.add(getString(R.string.forward));
			Settings.Poplist.add(getString(R.string.delete));
			fwd="";
		}

		option = Settings.Poplist
				.toArray(new String[Settings.Poplist.size()]);

		final Dialog dialog = new Dialog(getActivity());
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);

		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);
		Utils.setFontStyle(getActivity(), cancelbtn);
		listview.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_alert_textview, option));
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		dialog.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int pos, long arg3) {
				if (option[pos]
						.contains(getActivity().getString(
								R.string.view))) {
					String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
					String fcontent=Utils.getFolderPath()+get_imgname[3].trim();
					if (fcontent.endsWith(".jpg")||fcontent.endsWith(".JPG")) {
						try {
							File img = new File(fcontent);
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							Utils.le("","image patjh :: "+ Uri.fromFile(img));
							i.setDataAndType(Uri.fromFile(img),"image/jpeg");
							startActivity(i);
						} catch (Exception e) {
						} finally {
							dialog.cancel();
						}
					}
				} else if (option[pos].contains(getActivity().getString(R.string.share_txt))) {
					String get_imgname[] = sms.getBodyContent().split("@@!@!!@!@@");
					String fcontent = Utils.getFolderPath() + get_imgname[3].trim();
					if (fcontent.endsWith(".jpg") || fcontent.endsWith(".JPG")) {
						try {
							File img = new File(fcontent);
							Utils.le("", "image patjh :: " + Uri.fromFile(img));
							final Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("image/jpeg");
							share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img));
							startActivity(Intent.createChooser(share, "Share Image"));
						} catch (Exception e) {
						} finally {
							dialog.cancel();
						}
					}
				}
				else if (option[pos]
						.contains(getActivity().getString(
								R.string.message_download))) {
					try {
						if (downloadTask == null) {
							String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
							Gen_Filename=get_imgname[1]+"@@!@!!@!@@"+get_imgname[2]+"@@!@!!@!@@"+get_imgname[3].trim();
							downloadFile(Gen_Filename);
						} else {
							Utils.showOkDialogwithID(R.string.downloading_in_progress,R.string.ok,getActivity());
						}
					} catch (Exception e) {

					}finally {
						dialog.cancel();
					}
				}
				else if (option[pos].contains(getResources().getString(R.string.delete))) {
					editChecktxt.performClick();
					dialog.cancel();
				}
				else if (option[pos]
						.contains(getActivity().getString(
								R.string.cancel))) {
					dialog.cancel();
				}
				else if (option[pos]
						.contains(getActivity().getString(R.string.forward))) {
					try {
						editChecktxt1.performClick();
						dialog.cancel();
					} catch (Exception e) {
					}
				}
				else if (option[pos].contains(getActivity().getString(R.string.resend))) {
					dialog.cancel();
					String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
					Gen_Filename=get_imgname[1]+"@@!@!!@!@@"+get_imgname[2]+"@@!@!!@!@@"+get_imgname[3].trim();
					String fcontent=Utils.getFolderPath()+get_imgname[3].trim();
					if(sms.getStatus() == 2 && Utils.isNetworkAvailable(getActivity()) && sms.isOutgoing())
					{
						Utils.e("ONclick", "mesg bock click--11111" + sms.getBodyContent());
						tagView.upDownProgress.setVisibility(View.VISIBLE);
						Utils.uploadinMsgCode(fcontent,remoteFrom,get_imgname[2],get_imgname[3].trim(),false,getActivity());
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								MessageAdapter.isAdapterReload=true;
								MessageAdapter.targetPosition=-1;
							}
						}, 300);
						Settings.video_sucess=mesg.getUnique_id().trim();
					}
				}
			}
		});
	}
	
	
	private synchronized void VideoClickDialog(final SipMessage sms,final MessageAdapter.MessageListItemViews tagView)
	{
		Settings.clearPoplist();
		boolean is_imgexist = SipChatManage.checkFilexist(sms.getBodyContent().trim());
		if (is_imgexist) {
			Settings.Poplist.add(getString(R.string.view));
			Settings.Poplist.add(getResources().getString(R.string.forward));
			Settings.Poplist.add(getString(R.string.delete));
			if (sms.getStatus() == 2 && sms.isOutgoing()) {
				Settings.Poplist.add(getString(R.string.resend));
			}
			 String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
			 Gen_Filename=Utils.getFolderPath()+get_imgname[3];
			 Utils.e("", "gen file "+Gen_Filename);
			 f = new File(Gen_Filepath);

		}
		else
		{
			Settings.Poplist.add(getString(R.string.message_download));
			Settings.Poplist.add(getString(R.string.forward));
			Settings.Poplist.add(getString(R.string.delete));

		}

		option = Settings.Poplist
				.toArray(new String[Settings.Poplist.size()]);

		final Dialog dialog = new Dialog(getActivity());
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);

		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);
		Utils.setFontStyle(getActivity(), cancelbtn);
		listview.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_alert_textview, option));
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		dialog.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int pos, long arg3) {
				if (option[pos]
						.contains(getActivity().getString(
								R.string.view))) {
					try {
						String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
						String fcontent=Utils.getFolderPath()+get_imgname[3].trim();
						Utils.e("", "inside more Video field  "+fcontent);
						if (fcontent.endsWith(".mp4")) {
							Utils.i("", "hello click Video");
							File videoFile2Play = new File(fcontent);

							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(videoFile2Play),"video/mp4");

							startActivity(i);
						}
					} catch (Exception e) {
					} finally {
						dialog.cancel();
					}
				}
				else if (option[pos]
						.contains(getActivity().getString(
								R.string.download))) {
					try {
						String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
						Gen_Filename=get_imgname[1]+"@@!@!!@!@@"+get_imgname[2]+"@@!@!!@!@@"+get_imgname[3].trim();
						dialog.cancel();

						Settings.currentDownPath = get_imgname[3];
						Settings.unique_id32D = sms.getUnique_id();
						downloadFileV(Gen_Filename);
					} catch (Exception e) {
					}
					finally {
						dialog.cancel();
					}
				}
				else if (option[pos].contains(getResources().getString(R.string.forward))) {
					editChecktxt1.performClick();
					dialog.cancel();
				}
				else if (option[pos]
						.contains(getResources().getString(
								R.string.delete))) {
					editChecktxt.performClick();
					dialog.cancel();
				}
				else if (option[pos]
						.contains(getActivity().getString(
								R.string.cancel))) {
					dialog.cancel();
				}
				else if (option[pos].contains(getActivity().getString(R.string.resend))) {
					dialog.cancel();
					String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
					Gen_Filename=get_imgname[1]+"@@!@!!@!@@"+get_imgname[2]+"@@!@!!@!@@"+get_imgname[3].trim();
					String fcontent=Utils.getFolderPath()+get_imgname[3].trim();
					if(sms.getStatus() == 2 && Utils.isNetworkAvailable(getActivity()) && sms.isOutgoing())
					{
						Utils.e("ONclick", "mesg bock click--11111" + sms.getBodyContent());
						tagView.upDownProgress.setVisibility(View.VISIBLE);
						Utils.uploadinMsgCode(fcontent,remoteFrom,get_imgname[2],get_imgname[3].trim(),false,getActivity());
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								MessageAdapter.isAdapterReload=true;
								MessageAdapter.targetPosition=-1;
							}
						}, 300);
						Settings.video_sucess=mesg.getUnique_id().trim();
					}
				}
			}
		});
	}




}
