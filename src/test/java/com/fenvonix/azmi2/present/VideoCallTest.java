/*
 * Checks the video call screen through its ringing and answered states. Each test starts the
 * screen from MainActivity through Host and then does what a device would do itself: it fires
 * surface callbacks through the surface helper, registers camera info with ShadowCamera, and calls
 * the VideoView's prepared listener. No surface events happen unless the test fires them, so
 * camera behaviour is checked only after the helper has run.
 */
package com.fenvonix.azmi2.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.fenvonix.azmi2.R;
import com.fenvonix.azmi2.adapter.CallAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /** The host's part: the device creates or destroys a surface and tells its callbacks. */
    private static void surface(SurfaceView view, boolean created) {
        // The fake holder keeps the callbacks the screen registered on this SurfaceView, so
        // calling them here follows the device's surface lifecycle.
        FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) callback.surfaceCreated(holder); else callback.surfaceDestroyed(holder);
        }
    }

    @Test
    public void ringsWithTheBundledVideoAndPreviewsTheCamera() throws Exception {
        WhatsappVideoCallActivity screen = Host.call(Host.launch(), WhatsappVideoCallActivity.class).get();
        // The ringtone is expected to be playing and looping as soon as setup ends, before any
        // click.
        assertEquals(State.STARTED, shadowOf(screen.mp).getState());
        assertTrue(screen.mp.isLooping());
        assertEquals("Azmi", ((TextView) screen.findViewById(R.id.txtname)).getText().toString());

        String video = shadowOf(screen.videoView).getVideoURIString();
        // CallAdapter.video holds the bare name "video", which the test expects to become a raw
        // resource URI in the app's package; the next line proves that the resource exists by
        // opening it.
        assertEquals("android.resource://com.fenvonix.azmi2/raw/video", video);
        assertNotNull(screen.getContentResolver().openInputStream(Uri.parse(video)));

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as front-facing before the surface exists, and the test
        // expects that id to be the one opened.
        ShadowCamera.addCameraInfo(0, front);
        surface(screen.surfaceView, true);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(screen.camera).isPreviewing());
        // The preview has to be drawn on the same holder whose callback fired.
        assertSame(shadowOf(screen.surfaceView).getFakeSurfaceHolder(), shadowOf(screen.camera).getPreviewDisplay());
    }

    @Test
    public void playsAnHttpsOrHttpVideoFromItsUrl() {
        // URLs with either scheme are expected to reach the VideoView unchanged.
        for (String url : new String[]{"https://example.com/call.mp4", "http://example.com/call.mp4"}) {
            MainActivity main = Host.launch();
            // This is set after launch, because MainActivity.onCreate overwrites CallAdapter.video
            // with the resource value.
            CallAdapter.video = url;
            assertEquals(url, shadowOf(Host.call(main, WhatsappVideoCallActivity.class).get().videoView).getVideoURIString());
        }
    }

    @Test
    public void answeringStopsTheRingtoneSwapsTheSurfacesAndLoopsTheVideo() {
        WhatsappVideoCallActivity screen = Host.call(Host.launch(), WhatsappVideoCallActivity.class).get();
        // The first surface is created before answering, so a ringing camera exists that can later
        // be released.
        surface(screen.surfaceView, true);
        Camera ringing = screen.camera;

        screen.findViewById(R.id.layterima).performClick();
        // The device order is followed: after the click the first surface is destroyed, then the
        // second is created, and the camera is expected to reopen on surfaceView2.
        surface(screen.surfaceView, false);
        surface(screen.surfaceView2, true);

        assertEquals(State.STOPPED, shadowOf(screen.mp).getState());
        for (int id : new int[]{R.id.txtcall, R.id.txtname, R.id.imguser, R.id.surfaceView, R.id.atas}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.adduser, R.id.surfaceView2, R.id.bawah, R.id.layclose}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        // The ringing camera has to be released and replaced by a new instance, not reused.
        assertTrue(shadowOf(ringing).isReleased());
        assertNotSame(ringing, screen.camera);
        assertSame(shadowOf(screen.surfaceView2).getFakeSurfaceHolder(), shadowOf(screen.camera).getPreviewDisplay());
        assertTrue(shadowOf(screen.camera).isPreviewing());

        assertEquals(ShadowVideoView.START, shadowOf(screen.videoView).getCurrentVideoState());
        // A new player is handed to the prepared listener to check that looping is set on whatever
        // player the VideoView supplies.
        MediaPlayer player = new MediaPlayer();
        shadowOf(screen.videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
    }
}
