package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.velnenia.Contacts.ContactQuery;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.screens.ContactDetailFragActivity;
import com.velnenia.screens.ContactDetailFragment;
import com.velnenia.utils.CustomEmojis;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.StickerGrid;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.MyArray;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(11)
public class MessageFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {


    public static List<String> a;
    // list position to scroll to once the next load has finished
    public static int c;
    public static MessageAdapter mAdapter;
    private static ProgressBar progressBar;




    public static String remoteFrom;

    public static String sortordermessage = "date ASC";

    public static int curfullLength = 0;

    public static int curLength = 0;

    public static int curstart = 0;

    public static int curend = 0;


    CustomEmojis customEmojis;
    private GridView gridView;
    private String mUnicode = "";
    private String mfilename = "";

    private MediaRecorder myAudioRecorder;
    private String outputFile = null;

    long timerEnd;
    int check_time;
    ProgressBar voiceprogressbar;

    private static String Gen_Filename = "";
    private static String Gen_Filepath = "";

    StickerGrid stickerGrid;
    boolean isStickerClick = false;

    String abcd;
    int xyz;
    Intent i;



    static ListView lviewhelp = null;


    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle bnd) {
        // curLength is static and is counted only while it is 0, so the window is set up once and
        // survives later loader creations. An empty conversation leaves the default order in
        // place.
        if (curLength == 0) {
            curLength = SipChatManage.getcountallmsg(getActivity(), remoteFrom);
            if (curLength > 0) {
                Checklimit(1);
            }

        }

        Uri.Builder toLoadUriBuilder = SipMessage.THREAD_ID_URI_BASE.buildUpon().appendEncodedPath(remoteFrom);
        return new CursorLoader(getActivity(), toLoadUriBuilder.build(), null, null, null, "date ASC ");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor mcursor) {
        curfullLength = mcursor.getCount();
        // A full swap normally replaces the adapter's cursor. When a single row is flagged for
        // refresh, the custom swap is used and only the visible target row is rebound.
        if (MessageAdapter.isAdapterReload) {
            mAdapter.swapCursor(mcursor);
        } else {
            mAdapter.swapCursorCustom(mcursor);
            updateCell(mcursor);
        }

        // Posted to the list so the selection runs after the new rows are laid out. c is cleared
        // so it applies once, and a value of 0 means no scroll.
        lviewhelp.post(new Runnable() {
            @Override
            public void run() {
                if (c != 0) {
                    lviewhelp.setSelectionFromTop(c, 0);
                    c = 0;
                }
            }
        });
    }


    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        mAdapter.swapCursor(null);
    }

    /* Computes the LIMIT range of messages to load into the conversation */
    public void Checklimit(int set_val) {
        if (curLength > 0) {
            if (set_val == 1) {
                if (curLength < 50) {
                    curend = curLength;
                    curstart = 0;
                } else {
                    curend = 50;
                    // With 120 messages, curend 50 and curstart 70 give "date ASC LIMIT 70,50",
                    // which is the last 50 rows.
                    curstart = curLength - curend;
                }
            } else if (set_val == 3) {
                // Records the start offset from before the window moves, so the list can be
                // positioned once the next load completes.
                c = curstart;
                curend = curend + 20;
            } else if (set_val == 2) {
                c = curstart;
                curend = curend + 50;
                // With 80 messages and curend already 50, curend becomes 100 and curstart becomes
                // -20. The clamp below turns that into 80 and 0, so the window never starts before
                // the first row.
                curstart = curLength - curend;
                if (curstart < 0) {
                    curend = curend + curstart;
                    curstart = 0;
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // Adds room for one more row, so a message just sent still falls inside the window
                // without moving its start.
                curend = curend + 1;
            }
            sortordermessage = "date ASC LIMIT " + curstart + "," + curend;

        } else {
            sortordermessage = "date ASC ";
        }
    }


/*For Attach MSM COde*/


    void recordDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.record_viewxml);
        dialog.setTitle(R.string.hold_and_talk1);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button buttoncancel = (Button) dialog.findViewById(R.id.cancel_btn);
        Button buttonOk = (Button) dialog.findViewById(R.id.ok_btn);

        final TextView current_time = (TextView) dialog.findViewById(R.id.current_time);
        ImageButton record = (ImageButton) dialog.findViewById(R.id.record_btn);
        final ImageView image_red = (ImageView) dialog.findViewById(R.id.image_red);
        voiceprogressbar = (ProgressBar) dialog.findViewById(R.id.myprogressbar);


        image_red.setVisibility(View.GONE);
        buttoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new recording starts only when none is in progress, so repeated DOWN
                    // events cannot open a second recorder on the same file.
                    if (myAudioRecorder == null) {
                        mUnicode = String.format("%s", SipChatManage.generateRandom(12));
                        Utils.e("", "mUnicode audio :: " + mUnicode);
                        // The file name is the current time in milliseconds plus ".3gp". The same
                        // name goes into Settings.VRan and the upload.
                        mfilename = String.format("%s", System.currentTimeMillis());
                        Gen_Filename = mfilename.concat(".3gp");
                        Settings.VRan = mfilename.concat(".3gp");
                        outputFile = Utils.getFolderPath() + Gen_Filename;

                        myAudioRecorder = new MediaRecorder();
                        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        myAudioRecorder.setOutputFile(outputFile);

                        try {
                            try {
                                myAudioRecorder.prepare();
                                myAudioRecorder.start();
                            } catch (IllegalStateException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            final Handler progressHandler = new Handler();
                            new Thread(new Runnable() {
                                int progress = 0;

                                public void run() {
                                    if (myAudioRecorder != null) {
                                        // recording is limited to 30 seconds
                                        timerEnd = System.currentTimeMillis() + 30000L;
                                        while (timerEnd > System.currentTimeMillis()) {
                                            // The cast applies before the division, so the whole
                                            // seconds still remaining are truncated. With 12,400
                                            // ms left, 12400/1000 = 12, so progress is 30 - 12 =
                                            // 18.
                                            progress = 30 - ((int) (timerEnd - System.currentTimeMillis()) / 1000);
                                            check_time = 30 - ((int) (timerEnd - System.currentTimeMillis()) / 1000);
                                            Log.e("", "a=-=---->>>" + a);
                                            // UI updates are posted to the handler created on the
                                            // main thread, because this loop runs on a worker
                                            // thread.
                                            progressHandler.post(new Runnable() {
                                                public void run() {
                                                    if (myAudioRecorder != null) {
                                                        if (check_time < 10) {
                                                            // Pads single-digit seconds, so 7 shows as "00:07".
                                                            current_time.setText("00" + ":0" + check_time);
                                                        } else {
                                                            current_time.setText("00" + ":" + check_time);
                                                        }
                                                        image_red.setVisibility(View.VISIBLE);
                                                        voiceprogressbar.setProgress(progress);
                                                    }
                                                }
                                            });
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                            }
                                        }

                                    } else {
                                        timerEnd = 0;
                                        progress = 0;
                                    }
                                    // Runs when the loop ends. If the recorder is still set, the
                                    // full 30 seconds ran out, so the clip is stopped and uploaded
                                    // here. If UP already released it, only the dialog is closed.
                                    progressHandler.post(
                                            new Runnable() {
                                                public void run() {
                                                    dialog.cancel();
                                                    try {
                                                        Thread.sleep(700);
                                                    } catch (Exception e) {
                                                    }
                                                    if (myAudioRecorder != null) {
                                                        myAudioRecorder.stop();
                                                        myAudioRecorder.release();
                                                        myAudioRecorder = null;
                                                        timerEnd = 0;
                                                        progress = 0;
                                                        voiceprogressbar.setProgress(0);
                                                        Utils.e("**WG**", "val in  ny Video other z " + selectedVideoPath);
                                                        Utils.e("**WG**", "val in  ny Video other z " + Gen_Filename);
                                                        String[] xx = new String[]{Gen_Filename, remoteFrom, mUnicode};
                                                        Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s", ""), mUnicode, Gen_Filename, true, getActivity());

                                                    }
                                                }
                                            });
                                }
                            }).start();

                        } catch (Exception e) {

                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Handler progressHandler = new Handler();
                    progressHandler.post(
                            new Runnable() {
                                public void run() {
                                    int progressint = 0;
                                    if (myAudioRecorder != null) {
                                        try {
                                            // Progress is read before stop() and reset, because it
                                            // decides below whether anything was recorded.
                                            progressint = voiceprogressbar.getProgress();
                                            Utils.le("", "voiceprogressbar ::" + voiceprogressbar.getProgress());
                                            // MediaRecorder.stop() throws if no valid audio was
                                            // captured, as on a very short press. The finally
                                            // block still releases the recorder and closes the
                                            // dialog.
                                            myAudioRecorder.stop();
                                            voiceprogressbar.setProgress(0);
                                            timerEnd = 0;

                                        } catch (Exception e) {
                                            Utils.e("Error reading file", e.toString());
                                        } finally {
                                            myAudioRecorder.release();
                                            myAudioRecorder = null;
                                            dialog.cancel();
                                        }
                                        // Uploads only if at least one timer tick moved the bar
                                        // past 0. A release before that discards the recording.
                                        if (progressint > 0) {
                                            Utils.e("**WG**", "val in  ny Video other z " + selectedVideoPath);
                                            Utils.e("**WG**", "val in  ny Video other z " + Gen_Filename);
                                            String[] xx = new String[]{Gen_Filename, remoteFrom, mUnicode};
                                            Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s", ""), mUnicode, Gen_Filename, true, getActivity());
                                        }
                                    }
                                }
                            });
                } else {
                    // Covers other touch actions such as MOVE and CANCEL. If the bar is still at 0
                    // after 1.2 s, the recording is stopped and dropped without an upload.
                    if (myAudioRecorder != null) {
                        if (voiceprogressbar.getProgress() < 1) {
                            Handler progressHandler1 = new Handler();
                            progressHandler1.postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (myAudioRecorder != null) {
                                                if (voiceprogressbar.getProgress() < 1) {
                                                    try {
                                                        if (myAudioRecorder != null)
                                                            myAudioRecorder.stop();
                                                        voiceprogressbar.setProgress(0);
                                                        timerEnd = 0;
                                                    } catch (Exception e) {
                                                    } finally {
                                                        if (myAudioRecorder != null)
                                                            myAudioRecorder.release();
                                                        // Cleared in every case, so the next press can start
                                                        // a fresh recorder.
                                                        myAudioRecorder = null;
                                                        dialog.cancel();
                                                    }
                                                }
                                            }
                                        }
                                    }, 1200);
                        }
                    }

                }
                // Consuming every event, including DOWN, is what keeps the later UP and MOVE
                // events coming to this listener.
                return true;
            }
        });

        dialog.show();
        // The size attributes are applied after show(), once the dialog's window is in use.
        dialog.getWindow().setAttributes(lp);

    }


    void EmojiInitialize() {
        // The emoji adapter is built once and reused. The sticker grid, by contrast, is rebuilt on
        // every call.
        if (customEmojis == null) {
            customEmojis = new CustomEmojis(getActivity());
        }
        if (gridView != null) {
            // isStickerClick tells which adapter the shared grid holds: false for emojis, true for
            // stickers.
            isStickerClick = false;
            gridView.clearChoices();
            gridView.refreshDrawableState();
            // AUTO_FIT is overridden by the fixed 7 columns set below.
            gridView.setNumColumns(GridView.AUTO_FIT);
            gridView.setHorizontalSpacing(Utils.getSizeInPixel(2, Global.getAppContext()));
            gridView.setVerticalSpacing(Utils.getSizeInPixel(2, Global.getAppContext()));
            gridView.setNumColumns(7);
            gridView.setAdapter(customEmojis);
        }
    }

    void StickerInitialize(int type) {
        stickerGrid = new StickerGrid(getActivity(), type);
        stickerGrid.loadStickers();
        if (gridView != null) {
            isStickerClick = true;

            gridView.refreshDrawableState();
            gridView.setHorizontalSpacing(Utils.getSizeInPixel(0, Global.getAppContext()));
            gridView.setVerticalSpacing(Utils.getSizeInPixel(10, Global.getAppContext()));
            gridView.setNumColumns(3);
            gridView.setAdapter(stickerGrid);
        }
    }


    /**
     * Rebinds only the row at MessageAdapter.targetPosition, and only if it is on screen. A row
     * outside the visible range is left alone. After 100 ms the flags are reset, so the next load
     * goes back to a full cursor swap.
     */
    public synchronized void updateCell(final Cursor mCursor) {
        if (lviewhelp != null) {
            if (mCursor != null && mAdapter != null) {
                if (MessageAdapter.targetPosition != -1) {
                    int pos = MessageAdapter.targetPosition;
                    int start = lviewhelp.getFirstVisiblePosition();
                    if (mCursor != null) {
                        for (int i = start, j = lviewhelp.getLastVisiblePosition(); i <= j; i++)
                            if (pos == i) {
                                View view = lviewhelp.getChildAt(i - start);
                                // Reuses the existing child view, so the row updates in place
                                // without relaying out the whole list.
                                lviewhelp.getAdapter().getView(i, view, lviewhelp);
                                break;
                            }
                    }
                }
            }
        }
        final Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                MessageAdapter.isAdapterReload = true;
                MessageAdapter.targetPosition = -1;
            }
        };
        handler.postDelayed(r, 100);
    }

    private synchronized void addContactAt(NgnContact cache) {
        try {
            /*Retrieve other all secondary number and email for pass to other activity*/
            ArrayList<String> arr = ContactQuery.getUserAllnumber(String.valueOf(cache.getmId()), getActivity());
            ArrayList<String> email = ContactQuery.getUserAllemail(String.valueOf(cache.getmId()), getActivity());
            String name = cache.getmDisplayName();
            String number = cache.getmFirstnumber();
            // Sent as the "check" extra: 1 for an app user, 0 otherwise.
            int checkValue = cache.isAppUser() ? 1 : 0;
            Utils.e("", "line 482 screentabcontact : " + name + "\n number" + number + " \n check value" + checkValue);
            // App users are shown by their normalized SIP number instead of their first phone
            // number.
            if (cache.isAppUser())
                number = Utils.getNormalizedNumber(cache.getMsipNumber());
            String Pos = String.valueOf(cache.getmId());
            Utils.e("", "line 485 screentabcontact : " + name + "\n number" + number + " \n check value" + checkValue);
            // The contact object goes to the detail screen through this static field, and only
            // strings travel as extras. It has to be set before startActivity.
            ContactDetailFragment.contact_obj = cache;
            Intent intent = new Intent(getActivity(), ContactDetailFragActivity.class);
            intent.putExtra("Name", name);
            intent.putExtra("Number", number);
            intent.putExtra("position", Pos);
            intent.putExtra("check", checkValue);
            intent.putStringArrayListExtra("othernumber", arr);
            intent.putStringArrayListExtra("otheremail", email);
            // Any exception in this block is swallowed, and then no screen opens.
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    String getfirstName(String remotenumber) {
        return remotenumber;
    }

    /**
     * Static, so it relies on progressBar having been assigned by a live instance.
     */
    public static void hideprogressbar() {
        progressBar.setVisibility(View.GONE);
    }

    private String filemanagerstring;
    private String selectedVideoPath;

    /*For Attach videocode*/
    public void sendvideo(Uri data) {
        Uri selectedImageUri = data;
        filemanagerstring = selectedImageUri.getPath();
        selectedVideoPath = getPath(selectedImageUri);

        if (selectedVideoPath != null) {
            Utils.e("", "selectedVideoPath=" + selectedVideoPath);
        } else {
            System.out.println("selectedVideoPath is null");
        }
        if (filemanagerstring != null) {
            Utils.e("", "filemanagerstring");
        } else {
            Utils.e("", "filemanagerstring is null");
        }

        // Nothing is copied or sent unless the Uri resolves to a file path.
        if (selectedVideoPath != null) {
            Utils.e("", "selectedVideoPath is the right one for you!");
            try {
                mUnicode = String.format("%s", SipChatManage.generateRandom(12));
                Utils.e("line 440", "Gen unicode :: " + mUnicode);
                mfilename = String.format("%s", System.currentTimeMillis());
                Gen_Filename = mfilename.concat(".mp4");
                Settings.VRan = mfilename.concat(".mp4");
                Utils.e("line 440", mfilename + "Gen file name :: " + Gen_Filename);

                // The copy is made under the generated timestamp name, not under the picked file's
                // own name.
                SipChatManage.copyFile(selectedVideoPath, Gen_Filename);

            } catch (Exception e) {
                Utils.e("Error reading file", e.toString());
            }
            Utils.e("**WG**", "val in  ny Video other z " + selectedVideoPath);
            Utils.e("**WG**", "val in  ny Video other z " + Gen_Filename);
            String[] xx = new String[]{Gen_Filename, remoteFrom, mUnicode};
            // Widens the message window by one before the upload, so the outgoing message shows up
            // in the list.
            Checklimit(0);
            Utils.uploadinMsgCode(Utils.getFolderPath() + Gen_Filepath, remoteFrom.replaceAll("\\s", ""), mUnicode, Gen_Filename, true, getActivity());
            playsound("");
        }
    }

    private String selectedImagePath;

    public void sendimage(Uri data) {
        Uri pathUri = data;
        selectedImagePath = pathUri + "";

        if (selectedImagePath != null) {
            BufferedInputStream buf = null;
            try {
                System.out.println("1.................." + buf);
                mUnicode = String.format("%s", SipChatManage.generateRandom(12));
                mfilename = String.format("%s", System.currentTimeMillis());
                Gen_Filename = mfilename.concat(".jpg");
                // Stores the name and path at index xyz of the shared image list. A failure
                // anywhere in this block is ignored, and the upload below still runs.
                MyArray.Imagelist.get(xyz).put("name", abcd);
                MyArray.Imagelist.get(xyz).put("path", Gen_Filename);
                // The compressed JPEG is written to the app folder under a timestamp name, and
                // that file is what gets uploaded.
                Gen_Filepath = Utils.getFolderPath() + Gen_Filename;
                SipChatManage.compressImage(selectedImagePath, Gen_Filepath);
            } catch (Exception e) {
            }
            String[] xx = new String[]{Gen_Filepath, remoteFrom, mUnicode};
            Checklimit(0);
            // Whitespace is removed from the remote address before it is used as the upload
            // target.
            Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s", ""), mUnicode, Gen_Filename, true, getActivity());

        }
    }

    /**
     * Returns the file path from the first row of the media DATA column. It returns null only when
     * the resolver gives no cursor. An empty cursor makes getString throw.
     */
    public static String getPath1(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return null;
    }


}
