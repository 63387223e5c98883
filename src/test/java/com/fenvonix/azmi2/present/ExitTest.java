/*
 * Checks each way a call screen can be left: the end-call control, the second close control, Back,
 * and Back after answering when no ringtone is set. Each case opens a fresh screen through Host,
 * clicks or presses, and then checks three things: the next started activity is MainActivity, the
 * screen is finishing, and its ringtone player is stopped. Config's fields are static and shared
 * between tests, so each end-call test sets them first. Each ad manager's showInterstitialAd runs
 * its callback at once, so the return can be checked right after the click.
 */
package com.fenvonix.azmi2.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.fenvonix.azmi2.R;
import com.fenvonix.azmi2.pref.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVideoView;

/** End call, close and Back on both call screens. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /**
     * Both screens use the same control ids and the same exit rules, so each test loops over both
     * of them.
     */
    private static final Class<?>[] SCREENS = {WhatsappVideoCallActivity.class, WhatsappVoiceCallActivity.class};

    private static Activity open(Class<?> screen) {
        // Each screen opens from a new MainActivity, which resets CallAdapter and the ringtone
        // setting before the screen starts.
        return Host.call(Host.launch(), screen.asSubclass(Activity.class)).get();
    }

    private static MediaPlayer ringtone(Activity screen) {
        // The cast is chosen by type, so any Activity other than the two call screens would throw
        // ClassCastException.
        return screen instanceof WhatsappVideoCallActivity ? ((WhatsappVideoCallActivity) screen).mp : ((WhatsappVoiceCallActivity) screen).mp;
    }

    private static void assertReturned(Activity screen) {
        // getNextStartedActivity returns null when nothing was started, so a screen that stays
        // open fails here with a NullPointerException.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // STOPPED, not END, is expected: the ringtone player has to be stopped, not released.
        assertEquals(State.STOPPED, shadowOf(ringtone(screen)).getState());
    }

    /**
     * The Config values stay set after this method returns, so later tests see them unless they
     * set their own.
     */
    private static void endCall(String ads, String network) {
        Config.ON_OFF_ADS = ads;
        Config.INTERS_TYPE = network;
        for (Class<?> type : SCREENS) {
            Activity screen = open(type);
            screen.findViewById(R.id.layclose).performClick();
            assertReturned(screen);
            if (screen instanceof WhatsappVideoCallActivity) {
                assertEquals(ShadowVideoView.STOP, shadowOf(((WhatsappVideoCallActivity) screen).videoView).getCurrentVideoState());
            }
        }
    }

    @Test
    public void endCallReturnsAfterEachNetworksAdInAnyCase() {
        // The mixed letter case checks that both ads and network names are matched regardless of
        // case.
        endCall("on", "AdMob");
        endCall("ON", "APPLOVIN");
        endCall("On", "facebook");
    }

    @Test
    public void endCallWithAdsOffReturnsAtOnce() {
        endCall("off", "admob");
    }

    @Test
    public void endCallWithAnUnknownNetworkStays() {
        Config.ON_OFF_ADS = "on";
        // This network name matches none of the three managers, so no callback runs; the test
        // expects that nothing is started and that the screen stays open.
        Config.INTERS_TYPE = "unity";
        for (Class<?> type : SCREENS) {
            Activity screen = open(type);
            screen.findViewById(R.id.layclose).performClick();
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void closeAndBackReturnWithoutAnAd() {
        for (Class<?> type : SCREENS) {
            Activity screen = open(type);
            // No Config is set here because this control and Back are expected to return without
            // showing an ad.
            screen.findViewById(R.id.layclose2).performClick();
            assertReturned(screen);
            // A second screen is opened because the first one is already finishing.
            screen = open(type);
            screen.onBackPressed();
            assertReturned(screen);
        }
    }

    @Test
    public void withoutARingtoneBothScreensAnswerAndReturn() {
        for (Class<?> type : SCREENS) {
            MainActivity main = Host.launch();
            // Launch has just written a default ringtone, so the null is set after it and before
            // the screen starts.
            Settings.System.putString(main.getContentResolver(), Settings.System.RINGTONE, null);
            Activity screen = Host.call(main, type.asSubclass(Activity.class)).get();
            screen.findViewById(R.id.layterima).performClick();
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aStartHelperGivenNoIntentStartsNothing() {
        WhatsappVideoCallActivity video = (WhatsappVideoCallActivity) open(WhatsappVideoCallActivity.class);
        // A null Intent is expected to be ignored without starting anything.
        WhatsappVideoCallActivity.startActivityLogged(video, null);
        assertNull(shadowOf(video).getNextStartedActivity());
        WhatsappVoiceCallActivity voice = (WhatsappVoiceCallActivity) open(WhatsappVoiceCallActivity.class);
        WhatsappVoiceCallActivity.startActivityLogged(voice, null);
        assertNull(shadowOf(voice).getNextStartedActivity());
    }
}
