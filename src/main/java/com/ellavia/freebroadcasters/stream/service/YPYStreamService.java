/*
 * Turns each start intent into a call on the shared StreamManager: the action, with the app's
 * package stripped, picks play, pause, toggle, skip, stop or a sleep reschedule. play prepares the
 * current radio's link and reports the result to RadioManager, and onPlayFailed releases the
 * player and may retry once the server sends a link. All timing runs on one main-thread Handler
 * holding a single sleepTask, so scheduleSleep, stopPlayback and onDestroy each clear it first.
 */
package com.ellavia.freebroadcasters.stream.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import unnamed.Prefs;
import unnamed.Radio;
import unnamed.RadioManager;
import unnamed.StreamManager;

/**
 * Plays the playlist of StreamManager on the commands "<package>.action.ACTION_*", reports to the
 * server whether a station's link plays, and stops playback when the sleep time is up.
 */
public class YPYStreamService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so removeCallbacks finds the same Runnable that postDelayed queued; a new
     * lambda each time would never match.
     */
    private final Runnable sleepTask = this::stopPlayback;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // A null intent or an action from another package is ignored; with package a.b, the action
        // a.b.action.ACTION_STOP reaches the switch as .action.ACTION_STOP.
        if (action == null || !action.startsWith(getPackageName())) {
            return START_NOT_STICKY;
        }
        StreamManager manager = StreamManager.getInstance();
        switch (action.substring(getPackageName().length())) {
            case ".action.ACTION_PLAY":
                play();
                break;
            case ".action.ACTION_PAUSE":
                manager.pause();
                break;
            case ".action.ACTION_TOGGLE_PLAYBACK":
                // Playing pauses, paused resumes and restarts the sleep countdown, and any other
                // state prepares the current radio anew.
                if (manager.isPlaying()) {
                    manager.pause();
                } else if (manager.isPaused()) {
                    manager.resume();
                    scheduleSleep();
                } else {
                    play();
                }
                break;
            case ".action.ACTION_NEXT":
                // move runs before play, which reads getCurrentRadio afresh.
                manager.move(1);
                play();
                break;
            case ".action.ACTION_PREVIOUS":
                manager.move(-1);
                play();
                break;
            case ".action.ACTION_STOP":
                stopPlayback();
                break;
            case ".action.ACTION_UPDATE_SLEEP_MODE":
                scheduleSleep();
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays the current station. A link that plays is reported as good; one that fails is
     * reported as failed and, when the server knows a new link, played again with it.
     */
    private void play() {
        final Radio radio = StreamManager.getInstance().getCurrentRadio();
        // With no current radio there is nothing to prepare or report.
        if (radio == null) {
            return;
        }
        final RadioManager radioManager = RadioManager.getInstance();
        try {
            StreamManager.getInstance().prepare(radio.getLink(), player -> {
                radioManager.checkRadioUrl(radio.getId(), true, null);
                // The countdown is set here rather than before prepare, because scheduleSleep only
                // posts while isPlaying is true.
                scheduleSleep();
            }, (player, what, extra) -> {
                onPlayFailed(radio);
                return true;
            });
        } catch (Exception e) {
            // A throw from prepare itself takes the same failure path as the error callback.
            onPlayFailed(radio);
        }
    }

    private void onPlayFailed(Radio radio) {
        // The failed player is released before reporting, so any retry starts from a fresh
        // prepare.
        StreamManager.getInstance().release();
        RadioManager radioManager = RadioManager.getInstance();
        radioManager.checkRadioUrl(radio.getId(), false, null);
        // The retry is posted to the main handler whatever thread the listener runs on, and plays
        // only if the current radio is still that same object, so a station chosen meanwhile is
        // kept.
        radioManager.updateRadioUrl(radio, updated -> handler.post(() -> {
            if (StreamManager.getInstance().getCurrentRadio() == updated) {
                play();
            }
        }));
    }

    /**
     * Starts the sleep time again from now; 0 minutes switches it off.
     */
    private void scheduleSleep() {
        handler.removeCallbacks(sleepTask);
        int minutes = Prefs.getSleepMinutes(this);
        // Posts only for a positive setting while playing; 30 minutes gives 30 × 60,000 =
        // 1,800,000 ms, and the long literal keeps large settings from overflowing int.
        if (minutes > 0 && StreamManager.getInstance().isPlaying()) {
            handler.postDelayed(sleepTask, minutes * 60_000L);
        }
    }

    private void stopPlayback() {
        handler.removeCallbacks(sleepTask);
        StreamManager.getInstance().release();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Without this a pending sleepTask could call stopPlayback on a destroyed service.
        handler.removeCallbacks(sleepTask);
        super.onDestroy();
    }
}
