/*
 * Runs an incoming voice call screen: the default ringtone loops while the caller's name and
 * picture from CallAdapter are shown. Accepting hides atas, starts a runnable that rewrites the
 * call text as elapsed hh:mm:ss, and replaces the ringtone player in mp with one for the clip
 * named by CallAdapter.voice. Decline may show an interstitial chosen by Config before returning
 * to MainActivity, while cancel and back return at once. The mp field is shared by the click
 * listeners, the accept handler, onBackPressed and onDestroy, and onDestroy also stops the timer.
 */
package com.fenvonix.azmi2.present;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvonix.azmi2.R;
import com.fenvonix.azmi2.adapter.CallAdapter;
import com.fenvonix.azmi2.pref.AdmobManager;
import com.fenvonix.azmi2.pref.ApplovinManager;
import com.fenvonix.azmi2.pref.Config;
import com.fenvonix.azmi2.pref.FacebookManager;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

public class WhatsappVoiceCallActivity extends AppCompatActivity {
    private LinearLayout atas;
    private LinearLayout bawah;

    //SOUND
    MediaPlayer mp;
    RelativeLayout terima, cancel, tolak, pesan;
    private TextView calling;
    CircleImageView imguser;
    private ImageView adduser, imguser2;

    // Timer
    long MillisecondTime, StartTime, TimeBuff, UpdateTime    = 0L;
    Handler handler;
    int Seconds, Minutes, MilliSeconds, hours;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_voice_call);

        atas    = findViewById(R.id.atas);
        bawah    = findViewById(R.id.bawah);

        calling = findViewById(R.id.txtcall);
        // A second caller picture, which is shown and filled only after accept.
        imguser2    = findViewById(R.id.imguser2);

        adduser = findViewById(R.id.adduser);
        // INVISIBLE keeps the add-user button's space in the layout.
        adduser.setVisibility(adduser.INVISIBLE);

        cancel = findViewById(R.id.layclose2);
        tolak = findViewById(R.id.layclose);
        pesan = findViewById(R.id.laypesan);

        // Bound to the main thread's looper, so the timer runnable runs there and can update
        // views.
        handler = new Handler();

        // The listeners use mp, which is created only further down. They can run only after
        // onCreate returns, so mp is set by then, or null without a ringtone.
        tolak.setOnClickListener(v -> {
            // Stops whichever player mp holds: the ringtone, or the voice clip after accept. With
            // ads on, navigation waits for the ad manager's completion callback, and the
            // comparisons ignore case.
            if (mp != null) mp.stop();
            if (Config.ON_OFF_ADS.equalsIgnoreCase("on")) {
                if (Config.INTERS_TYPE.equalsIgnoreCase("admob")) {
                    AdmobManager.getInstance().showInterstitialAd(WhatsappVoiceCallActivity.this, () -> {
                        startActivityLogged(WhatsappVoiceCallActivity.this, new Intent(WhatsappVoiceCallActivity.this, MainActivity.class));
                        finish();
                    });
                }else if (Config.INTERS_TYPE.equalsIgnoreCase("applovin")){
                    ApplovinManager.getInstance().showInterstitialAd(WhatsappVoiceCallActivity.this, () -> {
                        startActivityLogged(WhatsappVoiceCallActivity.this, new Intent(WhatsappVoiceCallActivity.this, MainActivity.class));
                        finish();
                    });
                }else if (Config.INTERS_TYPE.equalsIgnoreCase("facebook")){
                    FacebookManager.getInstance().showInterstitialAd(WhatsappVoiceCallActivity.this, () -> {
                        startActivityLogged(WhatsappVoiceCallActivity.this, new Intent(WhatsappVoiceCallActivity.this, MainActivity.class));
                        finish();
                    });
                }
            }else{
                startActivityLogged(WhatsappVoiceCallActivity.this, new Intent(WhatsappVoiceCallActivity.this, MainActivity.class));
                finish();
            }
        });
        cancel.setOnClickListener(v -> {
            // Exits at once with no ad.
            if (mp != null) mp.stop();
            startActivityLogged(WhatsappVoiceCallActivity.this, new Intent(WhatsappVoiceCallActivity.this, MainActivity.class));
            finish();
        });

        // Sound
        Uri notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2){
            // From S_V2 on, the ringtone set for this user is read; earlier releases use the
            // generic default-ringtone URI.
            notification = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        }else{
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        // With no ringtone set there is no player, and the screen rings silently.
        mp = notification == null ? null : MediaPlayer.create(getApplicationContext(), notification);
        if (mp != null) {
            mp.start();
            mp.setLooping(true);
        }

        TextView nameuser = findViewById(R.id.txtname);
        nameuser.setText(CallAdapter.name);

        imguser = findViewById(R.id.imguser);
        // Picasso loads the picture asynchronously into the circular view.
        Picasso.get().load(CallAdapter.image).into(imguser);

        terima = findViewById(R.id.layterima);
        terima.setOnClickListener(v -> {

            atas.setVisibility(atas.GONE);
            tolak.setVisibility(tolak.VISIBLE);
            bawah.setVisibility(bawah.VISIBLE);
            imguser2.setVisibility(bawah.VISIBLE);
            // StartTime comes from uptimeMillis, which does not advance in deep sleep, and the
            // first tick is posted at once.
            StartTime = SystemClock.uptimeMillis();
            handler.postDelayed(runnable, 0);
            Picasso.get().load(CallAdapter.image).into(imguser2);

            String urlid = CallAdapter.voice;
            // The ringtone player is stopped and released, and the field is replaced by a new
            // player for the voice clip.
            if (mp != null) {
                mp.stop();
                mp.release();
            }
            try{
                mp = new MediaPlayer();
                // Values starting with "http" (which includes https) are streamed. Anything else
                // is opened as an asset path. openFd throws IOException for a missing or
                // compressed asset, and the catch then logs it, leaving the new player unprepared.
                if (urlid.startsWith("http")){
                    mp.setDataSource(urlid);
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }else{
                    AssetFileDescriptor descriptor = getAssets().openFd(urlid);
                    mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                // Preparation completes later through this thread's looper, after the handler
                // returns, so the listener set next is already in place. MediaPlayer::start then
                // plays the clip once, with no looping.
                mp.prepareAsync();
                mp.setOnPreparedListener(MediaPlayer::start);
            }catch (IllegalArgumentException | IllegalStateException | IOException e){
                e.printStackTrace();
            }
        });
    }

    public Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // Example: an UpdateTime of 3,725,400 ms gives 3725 s, then 62 min and 5 s, then 1 h
            // and 2 min, shown as 01:02:05.
            MillisecondTime = SystemClock.uptimeMillis() - StartTime;
            UpdateTime = TimeBuff + MillisecondTime;
            Seconds = (int) (UpdateTime / 1000);
            Minutes = Seconds / 60;
            Seconds = Seconds % 60;
            hours = Minutes / 60;
            Minutes = Minutes % 60;
            MilliSeconds = (int) (UpdateTime % 1000);
            calling.setText(""+String.format("%02d", hours)+":"+String.format("%02d", Minutes) + ":"+String.format("%02d", Seconds));

            // Reposts itself with no delay, so the text is rewritten on each pass through the main
            // queue until onDestroy removes it.
            handler.postDelayed(this, 0);
        }

    };

    /**
     * Back acts like cancel: mp is stopped, MainActivity starts, and this screen finishes without
     * an ad.
     */
    @Override
    public void onBackPressed() {
        if (mp != null) mp.stop();
        startActivityLogged(WhatsappVoiceCallActivity.this, new Intent(WhatsappVoiceCallActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pending timer runs are removed first, so the timer no longer touches views once the
        // activity is gone. mp is released whether it holds the ringtone or the clip.
        handler.removeCallbacks(runnable);
        if (mp != null) mp.release();
        super.onDestroy();
    }

    // Logs the call and starts the activity unless the intent is null
    public static void startActivityLogged(WhatsappVoiceCallActivity activity, Intent intent) {
        // The line is logged before the null check, so it is written even when nothing starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/fenvonix/azmi2/present/WhatsappVoiceCallActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
