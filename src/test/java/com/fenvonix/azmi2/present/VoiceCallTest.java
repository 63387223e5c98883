/*
 * Checks the voice call screen: ringing, answering, the call timer, and playback of the voice clip
 * from an asset or an http URL. The answer helper clicks answer, runs a few looper tasks, checks
 * that the ringtone player was released and the views swapped, and returns the screen's new mp,
 * which holds the clip. Time moves only through ShadowSystemClock, and queued tasks run only when
 * runTasks is called.
 */
package com.fenvonix.azmi2.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvonix.azmi2.R;
import com.fenvonix.azmi2.adapter.CallAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {

    /** Runs a few main-thread tasks: once answered, the timer reposts itself at once, so the looper never idles. */
    private static void runTasks() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static MediaPlayer answer(WhatsappVoiceCallActivity screen) {
        MediaPlayer ringtone = screen.mp;
        screen.findViewById(R.id.layterima).performClick();
        runTasks();
        // END, not STOPPED, is expected: the ringtone player is released, and the mp field then
        // points to a new player for the clip.
        assertEquals(State.END, shadowOf(ringtone).getState());
        assertEquals(View.GONE, screen.findViewById(R.id.atas).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bawah).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imguser2).getVisibility());
        return screen.mp;
    }

    private static String text(WhatsappVoiceCallActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ringsThenAnswersWithTheBundledClipCountsPastAnHourAndStopsTheTimerWhenDestroyed() {
        ActivityController<WhatsappVoiceCallActivity> call = Host.call(Host.launch(), WhatsappVoiceCallActivity.class);
        WhatsappVoiceCallActivity screen = call.get();
        assertEquals(State.STARTED, shadowOf(screen.mp).getState());
        assertTrue(screen.mp.isLooping());
        assertEquals("Azmi", text(screen, R.id.txtname));

        assertEquals(State.STARTED, shadowOf(answer(screen)).getState());

        // 3,725,400 ms is 3,725.4 s, which is 3,600 + 120 + 5 seconds plus 0.4 s, so the timer is
        // expected to show 01:02:05 with the fraction dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3_725_400));
        runTasks();
        assertEquals("01:02:05", text(screen, R.id.txtcall));

        screen.findViewById(R.id.layclose).performClick();
        // Destroying the screen through its controller runs the full lifecycle, after which the
        // timer's runnable must no longer be queued.
        call.pause().stop().destroy();
        assertFalse(screen.handler.hasCallbacks(screen.runnable));
    }

    @Test
    public void streamsAnHttpClip() {
        MainActivity main = Host.launch();
        // The clip is set after launch, because MainActivity.onCreate resets CallAdapter.voice.
        CallAdapter.voice = "http://example.com/voice.mp3";
        MediaPlayer clip = answer(Host.call(main, WhatsappVoiceCallActivity.class).get());
        // The clip's data source is expected to be exactly this URL.
        assertEquals(DataSource.toDataSource("http://example.com/voice.mp3"), shadowOf(clip).getDataSource());
        assertEquals(State.STARTED, shadowOf(clip).getState());
    }

    @Test
    public void catchesAMissingAssetAndStaysAnswered() {
        MainActivity main = Host.launch();
        CallAdapter.voice = "missing.wav";
        // IDLE means the player was created but never prepared; the failed asset lookup is
        // expected to be caught, and answer's checks still see the answered views.
        assertEquals(State.IDLE, shadowOf(answer(Host.call(main, WhatsappVoiceCallActivity.class).get())).getState());
    }
}
