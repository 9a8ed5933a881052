package unnamed;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.util.ArrayList;

/**
 * The playlist, the station playing and the player that plays it. Listeners hear of every change.
 */
public class StreamManager {

    private static StreamManager instance;

    private ArrayList<Radio> playlist = new ArrayList<>();
    private int index = -1;
    private MediaPlayer player;
    private boolean paused;
    private final ArrayList<Runnable> listeners = new ArrayList<>();

    public static synchronized StreamManager getInstance() {
        if (instance == null) {
            instance = new StreamManager();
        }
        return instance;
    }

    public ArrayList<Radio> getPlaylist() {
        return playlist;
    }

    /**
     * Makes the list the playlist, with the given radio (or the first one) as the current one.
     */
    public void setPlaylist(ArrayList<Radio> radios, Radio current) {
        playlist = radios != null ? new ArrayList<>(radios) : new ArrayList<>();
        index = Math.max(playlist.indexOf(current), playlist.isEmpty() ? -1 : 0);
    }

    public Radio getCurrentRadio() {
        return index >= 0 && index < playlist.size() ? playlist.get(index) : null;
    }

    /** Moves to the next station, wrapping to the first; step -1 moves to the previous one. */
    public void move(int step) {
        if (!playlist.isEmpty()) {
            index = Math.floorMod(index + step, playlist.size());
        }
    }

    /**
     * Releases the current player and prepares a new one for the link; it starts once prepared.
     */
    public void prepare(String link, MediaPlayer.OnPreparedListener onPrepared, MediaPlayer.OnErrorListener onError) throws Exception {
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(mp -> {
            mp.start();
            onPrepared.onPrepared(mp);
            notifyListeners();
        });
        player.setOnErrorListener(onError);
        player.setDataSource(link);
        player.prepareAsync();
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Whether a prepared player is paused and can resume. */
    public boolean isPaused() {
        return player != null && paused;
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            paused = true;
            notifyListeners();
        }
    }

    public void resume() {
        if (isPaused()) {
            player.start();
            paused = false;
            notifyListeners();
        }
    }

    /** Stops and releases the player; the playlist stays. */
    public void release() {
        releasePlayer();
        notifyListeners();
    }

    private void releasePlayer() {
        paused = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
