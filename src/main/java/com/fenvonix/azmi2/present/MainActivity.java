/*
 * Fills the shared call data from string resources, asks for the camera permission when it is not
 * yet granted, and wires two buttons that each start one call screen. The data travels through
 * CallAdapter's static fields, not through the Intent, so onCreate sets them before any button can
 * be pressed.
 */
package com.fenvonix.azmi2.present;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fenvonix.azmi2.R;
import com.fenvonix.azmi2.adapter.CallAdapter;

/**
 * Launcher screen: hands the call's data on through CallAdapter and opens either call screen.
 */
public class MainActivity extends AppCompatActivity {
    Button btnvideo, btnvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // These are written again on every onCreate, so any value changed earlier is reset here;
        // tests that need other values set them after launch.
        CallAdapter.name = getString(R.string.call_name);
        CallAdapter.image = getString(R.string.call_image);
        CallAdapter.video = getString(R.string.call_video);
        CallAdapter.voice = getString(R.string.call_voice);

        // The video screen opens the front camera without asking, so the permission is asked here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            // The request is sent only when the permission is missing; 1 is the request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }

        btnvideo = findViewById(R.id.btnvideo);
        // The Intent carries no extras, because each call screen reads CallAdapter instead.
        btnvideo.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, WhatsappVideoCallActivity.class)));

        btnvoice = findViewById(R.id.btnvoice);
        btnvoice.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, WhatsappVoiceCallActivity.class)));
    }
}
