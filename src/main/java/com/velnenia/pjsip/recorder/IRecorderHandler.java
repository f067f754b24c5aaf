/*
 * Declares starting and stopping a recorder and adding its details to a broadcast Intent.
 */
package com.velnenia.pjsip.recorder;

import android.content.Intent;

public interface IRecorderHandler
{
    int INVALID_RECORDER = -1;
    void startRecording();
    void stopRecording();
    void fillBroadcastWithInfo(Intent broadcastIntent);
}
