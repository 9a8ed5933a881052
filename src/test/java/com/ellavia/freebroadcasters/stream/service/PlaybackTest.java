/*
 * Exercises playback through YPYStreamService under Robolectric. Commands are started as service
 * intents carrying the app's action prefix. deliver then passes every queued intent to the single
 * service instance built in setUp and idles the main looper. ShadowMediaPlayer replaces the real
 * player: only the registered station links load, and the create listener keeps the latest
 * player's shadow, which assertPlaying compares with the station's link. Tests cover playing from
 * the main screen, service commands, the receiver's mapping of broadcasts to commands, and the
 * sleep timer. The StreamManager singleton is dropped before each test.
 */
package com.ellavia.freebroadcasters.stream.service;

import static com.ellavia.freebroadcasters.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ellavia.freebroadcasters.R;
import com.ellavia.freebroadcasters.TestSupport;
import com.ellavia.freebroadcasters.XMultiRadioMainActivity;
import com.ellavia.freebroadcasters.XRadioApplication;
import com.ellavia.freebroadcasters.fragment.RadiosByCityFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.CityRadios;
import unnamed.Prefs;
import unnamed.Radio;
import unnamed.RadioApi;
import unnamed.RadioManager;
import unnamed.StreamManager;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Prefix joined with names such as ACTION_NEXT to form the service actions that command and
     * expect use.
     */
    private static final String ACTION = "com.ellavia.freebroadcasters.action.";
    private final Application app = (Application) TestSupport.context();
    /**
     * Built in setUp and fed intents directly by deliver; the system never starts it.
     */
    private YPYStreamService service;
    /**
     * Shadow of the most recently created player, set by the create listener and replaced whenever
     * the app creates another.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        RadioManager.getInstance().release();
        RadioApi.cache.clear();
        XRadioApplication.interstitialShown = false;
        // Clears StreamManager's private static instance field so the previous test's manager,
        // playlist and state are dropped.
        Field instance = StreamManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The station links of the data file play (for a day); any other link fails.
        for (int id = 1; id <= 25; id++) {
            // 86,400,000 ms is one day, so no registered stream ends during a test; 0 is the
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/stream/" + id),
                    new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
        }
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // Only created; onStartCommand is called later by deliver.
        service = Robolectric.buildService(YPYStreamService.class).create().get();
    }

    @Test
    public void playingAStationFromTheMainScreenPlaysItsLinkAndReportsIt() {
        TestSupport.grantPermissions();
        XMultiRadioMainActivity main = TestSupport.startApp();
        // Waits until the first fragment is the city list and its adapter is filled from the
        // server.
        TestSupport.waitUntil(() -> !main.fragments.isEmpty() && main.fragments.get(0) instanceof RadiosByCityFragment
                && ((RadiosByCityFragment) main.fragments.get(0)).getAdapter() != null);
        // The first city's stations become the playlist for the rest of the test.
        ArrayList<Radio> radios = ((CityRadios) ((RadiosByCityFragment) main.fragments.get(0)).getAdapter().getItems().get(0)).getRadios();
        Radio radio = radios.get(0);
        // Baseline of success reports for the station, because the server keeps its marks across
        // tests.
        int successes = marks(server.successMarks, radio);
        main.playRadio(radio, radios);
        deliver();
        assertPlaying(radio);
        assertEquals(R.drawable.ic_pause, playIcon(main));
        // The success report arrives in the background, so it is awaited rather than asserted at
        // once.
        TestSupport.waitUntil(() -> marks(server.successMarks, radio) > successes);
        // Next plays the city's next station, and the city bar shows its frequency.
        command("ACTION_NEXT");
        assertPlaying(radios.get(1));
        assertEquals(radios.get(1).getFrequency(), main.frequencyViews.get(0).getText().toString());

        // The main screen's play button pauses the playing station, and its icon turns to play.
        main.findViewById(R.id.btn_play).performClick();
        deliver();
        assertTrue(StreamManager.getInstance().isPaused());
        assertEquals(R.drawable.ic_play, playIcon(main));

        // A stale link fails: it is reported, the server is asked again and the link it knows plays.
        Radio stale = radios.get(1);
        String link = stale.getLink();
        // This link is not registered with ShadowMediaPlayer, so preparing it fails.
        stale.setLink("http://127.0.0.1/stream/gone");
        int failures = marks(server.failedMarks, stale);
        int lookups = server.count("getRadios");
        main.playRadio(stale, radios);
        deliver();
        // Waits for both the replay and the failure report. The station then holds its known link
        // again, fetched by a new getRadios call.
        TestSupport.waitUntil(() -> StreamManager.getInstance().isPlaying() && marks(server.failedMarks, stale) > failures);
        assertPlaying(stale);
        assertEquals(link, stale.getLink());
        assertTrue(server.count("getRadios") > lookups);
        assertEquals(R.drawable.ic_pause, playIcon(main));
    }

    @Test
    public void commandsPauseToggleMoveThroughThePlaylistAndStop() {
        // With three stations, previous from the first wraps to the last, and next from the last
        // wraps to the first: 0 → 2 → 0 → 1.
        ArrayList<Radio> list = stations(3);
        StreamManager streams = StreamManager.getInstance();
        streams.setPlaylist(list, list.get(0));
        command("ACTION_PLAY");
        assertPlaying(list.get(0));
        command("ACTION_PAUSE");
        assertFalse(streams.isPlaying());
        assertTrue(streams.isPaused());
        command("ACTION_TOGGLE_PLAYBACK");
        assertPlaying(list.get(0));
        command("ACTION_TOGGLE_PLAYBACK");
        assertTrue(streams.isPaused());
        command("ACTION_PREVIOUS");
        assertPlaying(list.get(2));
        command("ACTION_NEXT");
        assertPlaying(list.get(0));
        command("ACTION_NEXT");
        assertPlaying(list.get(1));
        // Stop clears both playing and paused and stops the service itself; a later toggle plays
        // the current second station again.
        command("ACTION_STOP");
        assertFalse(streams.isPlaying());
        assertFalse(streams.isPaused());
        assertTrue(shadowOf(service).isStoppedBySelf());
        command("ACTION_TOGGLE_PLAYBACK");
        assertPlaying(list.get(1));
    }

    @Test
    public void receiverTurnsBroadcastsIntoServiceCommands() {
        StreamManager streams = StreamManager.getInstance();
        // No current station is given. Play comes first so the final stop of the first group meets
        // a playing player.
        streams.setPlaylist(stations(2), null);
        command("ACTION_PLAY");
        // Noisy audio maps to pause, headset-hook and play-pause presses to toggle, key releases
        // to nothing, and each other named key or prefixed action to its matching command.
        expect(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY), "ACTION_PAUSE",
                key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN), "ACTION_TOGGLE_PLAYBACK",
                key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN), "ACTION_TOGGLE_PLAYBACK",
                key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_UP), null,
                key(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_DOWN), "ACTION_PLAY",
                key(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN), "ACTION_PAUSE",
                key(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN), "ACTION_NEXT",
                key(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_DOWN), "ACTION_PREVIOUS",
                key(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN), "ACTION_STOP",
                new Intent(ACTION + "ACTION_NEXT"), "ACTION_NEXT",
                new Intent(ACTION + "ACTION_TOGGLE_PLAYBACK"), "ACTION_TOGGLE_PLAYBACK",
                new Intent(ACTION + "ACTION_PREVIOUS"), "ACTION_PREVIOUS",
                new Intent(ACTION + "ACTION_STOP"), "ACTION_STOP");
        // expect never delivers the intents it checks, so the player is still as play left it.
        assertTrue("a stop while playing leaves the player to the service", streams.isPlaying());

        // Once paused, the headset hook and pause key map to stop. Since nothing is delivered, the
        // release seen below comes from the receiver itself.
        streams.pause();
        expect(key(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN), "ACTION_STOP",
                key(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN), "ACTION_STOP",
                new Intent(ACTION + "ACTION_STOP"), "ACTION_STOP");
        assertFalse("a stop while nothing plays releases the player", streams.isPaused());

        command("ACTION_PLAY");
        // With no playlist, even a play key becomes a stop, and playback has ended right after the
        // broadcast.
        streams.setPlaylist(null, null);
        expect(key(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_DOWN), "ACTION_STOP");
        assertFalse(streams.isPlaying());
    }

    @Test
    public void sleepTimerStopsPlaybackWhenTheTimeIsUp() {
        TestSupport.grantPermissions();
        XMultiRadioMainActivity main = TestSupport.startApp();
        ArrayList<Radio> list = stations(1);
        main.playRadio(list.get(0), list);
        deliver();

        // The sleep button opens a dialog with a 0–24 seek bar, showing off at 0.
        main.findViewById(R.id.btn_sleep).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        TextView info = dialog.findViewById(R.id.tv_info);
        assertEquals(24, bar.getMax());
        assertEquals(main.getString(R.string.title_off), info.getText().toString());
        // Each step is five minutes: progress 2 saves 10. The started ACTION_UPDATE_SLEEP_MODE is
        // only peeked, so the next deliver still hands it to the service.
        bar.setProgress(2);
        assertEquals(10, Prefs.getSleepMinutes(main));
        assertTrue(info.getText().toString().contains("10"));
        assertEquals(ACTION + "ACTION_UPDATE_SLEEP_MODE", shadowOf(app).peekNextStartedService().getAction());
        deliver();
        // The looper clock advances: playback continues after 9 of the 10 minutes and stops after
        // the tenth.
        idleMinutes(9);
        assertTrue(StreamManager.getInstance().isPlaying());
        idleMinutes(1);
        assertFalse(StreamManager.getInstance().isPlaying());
        dialog.dismiss();

        // Switched off while playing, the running time is cancelled.
        command("ACTION_PLAY");
        // The reopened dialog shows the saved progress 2. Setting 0 switches off, so playback
        // continues 11 minutes later.
        main.findViewById(R.id.btn_sleep).performClick();
        dialog = ShadowDialog.getLatestDialog();
        bar = dialog.findViewById(R.id.seekBar);
        assertEquals(2, bar.getProgress());
        bar.setProgress(0);
        assertEquals(0, Prefs.getSleepMinutes(main));
        assertEquals(main.getString(R.string.title_off), ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        deliver();
        idleMinutes(11);
        assertTrue(StreamManager.getInstance().isPlaying());

        // Set while paused, the time runs from the resume; switched off while paused, it is gone.
        command("ACTION_TOGGLE_PLAYBACK");
        // Progress 1 is five minutes, set while paused; the queued update is delivered with the
        // next toggle, and the time runs from that resume.
        bar.setProgress(1);
        command("ACTION_TOGGLE_PLAYBACK");
        idleMinutes(5);
        assertFalse(StreamManager.getInstance().isPlaying());
        command("ACTION_PLAY");
        command("ACTION_TOGGLE_PLAYBACK");
        // Switched off while paused, so playback continues past the five minutes set before.
        bar.setProgress(0);
        command("ACTION_TOGGLE_PLAYBACK");
        idleMinutes(6);
        assertTrue(StreamManager.getInstance().isPlaying());
    }

    /**
     * Ids run from 1 to count with matching registered links, so count must stay within 25 for
     * every station to play.
     */
    private static ArrayList<Radio> stations(int count) {
        ArrayList<Radio> list = new ArrayList<>();
        for (int id = 1; id <= count; id++) {
            Radio radio = new Radio(id, "Station " + id, "");
            radio.setLink("http://127.0.0.1/stream/" + id);
            list.add(radio);
        }
        return list;
    }

    private static int marks(Map<Long, Integer> marks, Radio radio) {
        // 0 when the server has no mark for the station yet.
        return marks.getOrDefault(radio.getId(), 0);
    }

    private static int playIcon(XMultiRadioMainActivity main) {
        // Resource id the play button's drawable was created from, compared with ic_play and
        // ic_pause.
        return shadowOf(((ImageView) main.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    private static Intent key(int code, int action) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    private void assertPlaying(Radio radio) {
        assertTrue(StreamManager.getInstance().isPlaying());
        assertSame(radio, StreamManager.getInstance().getCurrentRadio());
        // Ties the current station to the player the app created last.
        assertEquals(DataSource.toDataSource(radio.getLink()), player.getDataSource());
    }

    /** Hands the service the commands the app started, then runs the main looper. */
    private void deliver() {
        // Queued intents are taken off the shadow and passed to the service in order, each with
        // start id 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void command(String action) {
        app.startService(new Intent(app, YPYStreamService.class).setAction(ACTION + action));
        deliver();
    }

    private void idleMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    /** Pairs of a broadcast and the command it must start (null: none). */
    private void expect(Object... pairs) {
        // Arguments alternate between a broadcast and the expected action name, or null for none;
        // an odd count fails at the last pair.
        for (int i = 0; i < pairs.length; i += 2) {
            Intent broadcast = (Intent) pairs[i];
            new YPYIntentReceiver().onReceive(app, broadcast);
            // Only one started service is read per broadcast. The assertion message names the
            // action and key event of a failing pair.
            Intent sent = shadowOf(app).getNextStartedService();
            String what = broadcast.getAction() + " " + broadcast.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(what, pairs[i + 1] == null ? null : ACTION + pairs[i + 1], sent == null ? null : sent.getAction());
            if (sent != null) {
                assertEquals(YPYStreamService.class.getName(), sent.getComponent().getClassName());
            }
        }
    }
}
