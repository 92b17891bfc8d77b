/*
 * Full-screen activity that reads the serialized AdResData extra named "data" and picks an HTML,
 * video or native controller from its format. It then forwards each lifecycle event to that
 * controller. An unsupported format finishes the activity at once and leaves controller null.
 */
package kr.evmeza.santa.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.activity.AdActivityController;
import app.activity.HtmlAdActivityController;
import app.activity.NativeAdActivityController;
import app.activity.VideoAdActivityController;

import kr.evmeza.santa.AdFormat;
import kr.evmeza.santa.network.data.res.AdResData;

public class MotiviActivity extends Activity {

    private AdActivityController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdResData data = (AdResData) getIntent().getSerializableExtra("data");
        // Without ad data there is nothing to show, so the activity finishes as for an unknown
        // format.
        if (data == null) {
            finish();
            return;
        }
        if (data.getAdFormat() == AdFormat.HTML) {
            controller = new HtmlAdActivityController(this);
        } else if (data.getAdFormat() == AdFormat.VIDEO) {
            controller = new VideoAdActivityController(this);
        } else if (data.getAdFormat() == AdFormat.NATIVE) {
            controller = new NativeAdActivityController(this);
        }

        if (controller == null) {
            finish();
            return;
        }

        // Reached only once a controller is set. Finishing from onCreate sends the activity
        // straight to onDestroy, which is why onDestroy alone checks for null.
        controller.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The controller saves its state before the framework writes the bundle.
        controller.onSaveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        // The controller is notified before the framework's own resume handling, and the same
        // order holds in onPause.
        controller.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        controller.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // controller is null when onCreate finished early for missing data or an unsupported format
        if (controller != null) {
            controller.onDismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request and result codes reach the controller; the returned Intent goes to
        // super alone.
        controller.onMediaEvent(requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the controller reports that the ad can be skipped.
        if(controller.isSkippable()) {
            super.onBackPressed();
        }
    }
}
