package com.fenvonix.azmi2.present;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.fenvonix.azmi2.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, and writes a PNG of the start screen to target/main.png.
 * launch() does what a device does itself, for this class and the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /** Gives a default ringtone, media the player knows and Picasso's provider, then starts the app as its launcher does. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses the start screen's button for a call screen and starts the screen it asks for. */
    static <T extends Activity> ActivityController<T> call(MainActivity main, Class<T> screen) {
        main.findViewById(screen == WhatsappVideoCallActivity.class ? R.id.btnvideo : R.id.btnvoice).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The camera permission request, started before, is left behind.
        shadowOf(main).clearNextStartedActivities();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        View screen = launch().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
