/*
 * Runs an incoming video call screen: on open it loops the default ringtone, prepares a caller
 * clip named by CallAdapter.video, and shows the caller's name and picture from CallAdapter. The
 * activity is its own SurfaceHolder callback, so the front camera opens whenever a registered
 * surface is created and is released when that surface is destroyed. Accepting stops the ringtone,
 * moves the camera preview from the first surface to the second and starts the clip. Cancel and
 * back go straight to MainActivity, while decline may first show an interstitial ad chosen by
 * Config; every launch goes through startActivityLogged.
 */
package com.fenvonix.azmi2.present;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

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

/**
 * Both surface views report to the three callback methods below, and they share the single camera
 * field.
 */
public class WhatsappVideoCallActivity extends AppCompatActivity implements SurfaceHolder.Callback{
    RelativeLayout terima, cancel, tolak, pesan;
    private TextView calling, nameuser;
    private CircleImageView imguser;
    private ImageView adduser;
    VideoView videoView;

    // Video Record
    SurfaceView surfaceView;
    /**
     * Stays hidden while ringing and carries the camera preview after the call is accepted.
     */
    SurfaceView surfaceView2;
    /**
     * Holds the first surface's holder until accept, then the second's.
     */
    SurfaceHolder surfaceHolder;
    /**
     * Null until a surface is created, then set in surfaceCreated and cleared in surfaceDestroyed.
     */
    Camera camera;


    //sound MediaPlayer
    MediaPlayer mp;

    /**
     * On accept, atas is hidden and bawah is shown.
     */
    private LinearLayout atas;
    private LinearLayout bawah;

    //timer
    int counter     = 1;
    Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_video_call);
        Uri notification;

        // Sound
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2){
            // From S_V2 on, the ringtone actually set for this user is read; earlier releases use
            // the generic default-ringtone URI.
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

        atas = findViewById(R.id.atas);
        bawah = findViewById(R.id.bawah);


        // Video Foto
        videoView = findViewById(R.id.videoView);
        // This mp is the VideoView's own player, not the ringtone field, so the caller clip
        // repeats once it starts.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
        });

        String videoUrl    = CallAdapter.video;
        if (CallAdapter.video.startsWith("https://")){
            Uri uri = Uri.parse(videoUrl);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
        }else if (CallAdapter.video.startsWith("http://")){
            Uri uri = Uri.parse(videoUrl);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
        }else{
            String vp = "android.resource://" + getPackageName() + "/raw/" + CallAdapter.video;
            Uri uritwo = Uri.parse(vp);
            videoView.setVideoURI(uritwo);
            videoView.requestFocus();
        }


        surfaceView     = findViewById(R.id.surfaceView);
        surfaceView2    = findViewById(R.id.surfaceView2);
        // Kept GONE until accept, so its surface is not created yet and only the first surface
        // opens the camera.
        surfaceView2.setVisibility(surfaceView2.GONE);

        surfaceHolder = surfaceView.getHolder();
        // Registering this activity makes surfaceCreated open the camera once layout has created
        // this surface.
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.OPAQUE);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        handler = new Handler();

        calling = findViewById(R.id.txtcall);
        nameuser = findViewById(R.id.txtname);
        imguser = findViewById(R.id.imguser);

        adduser = findViewById(R.id.adduser);
        // INVISIBLE hides the add-user button but keeps its space in the layout until accept.
        adduser.setVisibility(adduser.INVISIBLE);


        cancel = findViewById(R.id.layclose2);
        // Leaves for MainActivity with no ad. finish() removes this screen, so back from
        // MainActivity does not return here.
        cancel.setOnClickListener(v -> {
            if (mp != null) mp.stop();
            startActivityLogged(WhatsappVideoCallActivity.this, new Intent(WhatsappVideoCallActivity.this, MainActivity.class));
            finish();
        });

        pesan = findViewById(R.id.laypesan);

        tolak = findViewById(R.id.layclose);
        tolak.setOnClickListener(v -> {

            if (mp != null) mp.stop();

            // The sound and the clip stop before any ad, so neither keeps playing behind it.
            videoView.stopPlayback();
            // The comparisons ignore case. With ads on, the switch to MainActivity runs in the ad
            // manager's completion callback, so this screen stays open until that callback runs.
            // With an INTERS_TYPE other than the three names, the screen stays open with the sound
            // and clip stopped.
            if (Config.ON_OFF_ADS.equalsIgnoreCase("on")) {
                if (Config.INTERS_TYPE.equalsIgnoreCase("admob")) {
                    AdmobManager.getInstance().showInterstitialAd(WhatsappVideoCallActivity.this, () -> {
                        startActivityLogged(WhatsappVideoCallActivity.this, new Intent(WhatsappVideoCallActivity.this, MainActivity.class));
                        finish();
                    });
                }else if (Config.INTERS_TYPE.equalsIgnoreCase("applovin")){
                    ApplovinManager.getInstance().showInterstitialAd(WhatsappVideoCallActivity.this, () -> {
                        startActivityLogged(WhatsappVideoCallActivity.this, new Intent(WhatsappVideoCallActivity.this, MainActivity.class));
                        finish();
                    });
                }else if (Config.INTERS_TYPE.equalsIgnoreCase("facebook")){
                    FacebookManager.getInstance().showInterstitialAd(WhatsappVideoCallActivity.this, () -> {
                        startActivityLogged(WhatsappVideoCallActivity.this, new Intent(WhatsappVideoCallActivity.this, MainActivity.class));
                        finish();
                    });
                }
            }else{
                startActivityLogged(WhatsappVideoCallActivity.this, new Intent(WhatsappVideoCallActivity.this, MainActivity.class));
                finish();
            }

        });

        terima = findViewById(R.id.layterima);
        terima.setOnClickListener(v -> {
            // The ringtone player is only stopped here and is released in onDestroy.
            if (mp != null) mp.stop();

            calling.setVisibility(calling.GONE);
            nameuser.setVisibility(nameuser.GONE);
            imguser.setVisibility(imguser.GONE);
            adduser.setVisibility(adduser.VISIBLE);
            // Hiding surfaceView destroys its surface, so surfaceDestroyed releases the camera.
            // Showing surfaceView2 lets the next layout pass create its surface, and
            // surfaceCreated then reopens the camera on it.
            surfaceView.setVisibility(surfaceView.GONE);
            surfaceView2.setVisibility(surfaceView2.VISIBLE);


            surfaceHolder = surfaceView2.getHolder();
            // The callback is added inside this click, before that layout pass, so surfaceCreated
            // still fires for the new surface.
            surfaceHolder.addCallback(this);
            surfaceHolder.setFormat(PixelFormat.OPAQUE);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

            // The clip prepared in onCreate starts only now, and its prepared listener keeps it
            // looping.
            videoView.start();
            atas.setVisibility(atas.GONE);
            bawah.setVisibility(bawah.VISIBLE);
            tolak.setVisibility(tolak.VISIBLE);
        });

        imguser = findViewById(R.id.imguser);
        // Picasso fills the circular view asynchronously, while the name is set at once.
        Picasso.get().load(CallAdapter.image).into(imguser);
        nameuser.setText(CallAdapter.name);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened per surface and released in surfaceDestroyed, so only one surface
        // holds it at a time.
        // The front camera is looked up by its facing. Without one, camera 0 opens.
        int cameraId = 0;
        // One CameraInfo is reused for each index, and the loop stops at the first front-facing
        // camera. For example, with a back camera at 0 and a front camera at 1, cameraId becomes
        // 1.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        camera = Camera.open(cameraId);
        // The parameters are read and then written back unchanged.
        Camera.Parameters parameters = camera.getParameters();

        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }catch (Exception e){
            Log.d("Camera", e.getMessage());
        }
    }

    /**
     * Size and format changes are ignored, and the preview keeps running as it was started.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops before release. Clearing the field lets the next surfaceCreated open a
        // fresh camera.
        camera.stopPreview();
        camera.release();
        camera =null;
    }

    /**
     * Replaces the default back action with the same exit as cancel: the ringtone stops,
     * MainActivity starts, this screen finishes, and no ad is shown.
     */
    @Override
    public void onBackPressed() {
        if (mp != null) mp.stop();
        startActivityLogged(WhatsappVideoCallActivity.this, new Intent(WhatsappVideoCallActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Releases the ringtone player, which the click handlers only stop. mp is null when no
     * ringtone was found.
     */
    @Override
    protected void onDestroy() {
        if (mp != null) mp.release();
        super.onDestroy();
    }

    // Logs the call and starts the activity unless the intent is null
    public static void startActivityLogged(WhatsappVideoCallActivity activity, Intent intent) {
        // The line is logged before the null check, so it is written even when nothing starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/fenvonix/azmi2/present/WhatsappVideoCallActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
