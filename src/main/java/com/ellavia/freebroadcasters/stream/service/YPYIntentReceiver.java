/*
 * Turns system and app broadcasts into commands for YPYStreamService. onReceive matches the intent
 * action against audio becoming noisy, the package-prefixed app actions, and media button events.
 * sendAction then starts the service with the package name plus the chosen suffix as its action.
 * Before matching, the current playlist is read from StreamManager into queue, which only the
 * media button branch checks. Any exception inside onReceive is swallowed.
 */
package com.ellavia.freebroadcasters.stream.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;

import unnamed.Radio;
import unnamed.RadioManager;
import unnamed.StreamManager;

public class YPYIntentReceiver extends BroadcastReceiver {
    public static final String TAG = "YPYIntentReceiver";
    /**
     * Overwritten on each broadcast that carries an action.
     */
    private ArrayList<Radio> queue;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null)
            return;

        try {
            final String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                return;
            }

            queue = StreamManager.getInstance().getPlaylist();

            final String pkg = context.getPackageName();
            // When audio output becomes noisy, such as when headphones are unplugged, a pause is
            // sent.
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                sendAction(context, ".action.ACTION_PAUSE");
            } else if (action.equals(pkg + ".action.ACTION_NEXT")) {
                sendAction(context, ".action.ACTION_NEXT");
            } else if (action.equals(pkg + ".action.ACTION_TOGGLE_PLAYBACK")) {
                sendAction(context, ".action.ACTION_TOGGLE_PLAYBACK");
            } else if (action.equals(pkg + ".action.ACTION_PREVIOUS")) {
                sendAction(context, ".action.ACTION_PREVIOUS");
            } else if (action.equals(pkg + ".action.ACTION_STOP")) {
                sendAction(context, ".action.ACTION_STOP");
                // After the stop is sent, both managers are released only if StreamManager reports
                // that nothing is playing.
                if(!StreamManager.getInstance().isPlaying()) {
                    try {
                        StreamManager.getInstance().release();
                        RadioManager.getInstance().release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {

                // With no playlist there is nothing to control, so the stream is released and the
                // service is told to stop before the key event is read.
                if(queue == null || queue.size() == 0){

                    StreamManager.getInstance().release();

                    sendAction(context, ".action.ACTION_STOP");

                    return;
                }

                final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // Each press delivers a down event and an up event. Acting only on down keeps one
                // press from firing twice.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return;
                }

                switch (event.getKeyCode()) {
                    // The headset hook falls through to play/pause: while playing it sends a
                    // toggle, otherwise a stop.
                    case KeyEvent.KEYCODE_HEADSETHOOK:

                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if(StreamManager.getInstance().isPlaying())
                            sendAction(context, ".action.ACTION_TOGGLE_PLAYBACK");
                        else
                            sendAction(context, ".action.ACTION_STOP");

                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        sendAction(context, ".action.ACTION_PLAY");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if(StreamManager.getInstance().isPlaying())
                            sendAction(context, ".action.ACTION_PAUSE");
                        else
                            sendAction(context, ".action.ACTION_STOP");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        sendAction(context, ".action.ACTION_STOP");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        sendAction(context, ".action.ACTION_NEXT");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        sendAction(context, ".action.ACTION_PREVIOUS");
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    private void sendAction(Context context, String action) {
        try {
            Intent intent = new Intent(context, YPYStreamService.class);
            intent.setAction(context.getPackageName() + action);
            // startService can throw, for example when the app is in the background on newer
            // Android versions. Such failures are ignored and the command is dropped.
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }
}
