/*
 * Checks that MainActivity stores the four call values from its string resources, asks for the
 * camera permission, and that each button starts its own call screen.
 */
package com.fenvonix.azmi2.present;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fenvonix.azmi2.R;
import com.fenvonix.azmi2.adapter.CallAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void handsTheCallOnAsksForTheCameraAndOpensEitherScreen() {
        MainActivity main = Host.launch();
        // These are the app's string resource values, so editing those resources means these
        // expectations must change too.
        assertEquals("Azmi", CallAdapter.name);
        assertEquals("file:///android_asset/photo.png", CallAdapter.image);
        assertEquals("video", CallAdapter.video);
        assertEquals("voice.wav", CallAdapter.voice);
        // The request is only recorded because the test application has not been granted the
        // camera permission.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        main.findViewById(R.id.btnvideo).performClick();
        assertEquals(WhatsappVideoCallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so this check sees only the intent
        // from the voice button.
        main.findViewById(R.id.btnvoice).performClick();
        assertEquals(WhatsappVoiceCallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
