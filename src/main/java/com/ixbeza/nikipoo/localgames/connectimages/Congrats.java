/*
 * Congratulations screen for the connect-images game: onCreate sets the layout and schedules a
 * success animation, and two handlers end the activity with a result for the caller. Both handlers
 * return RESULT_OK and differ only in the "result" extra, which holds
 * MainConnectImages.RESULT_GO_HOME or RESULT_TRY_AGAIN, so the caller must read that extra to tell
 * them apart.
 */
package com.ixbeza.nikipoo.localgames.connectimages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.ixbeza.nikipoo.R;

public class Congrats extends Activity {

    String difficulty;
    Integer startLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.congrats_connect_images);

        animateLottieSmall();
    }

    void animateLottieSmall(){
        final LottieAnimationView lottie = this.findViewById(R.id.lottieSmallView);
        lottie.setAnimation("green_success.json");
        // Lottie counts repeats after the first run, so a count of 1 plays the animation twice.
        lottie.setRepeatCount(1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lottie.playAnimation();
            }
        }, 1000);
    }


    public void goHome(View v){
        Intent resultData = new Intent();
        resultData.putExtra("result", MainConnectImages.RESULT_GO_HOME);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    public void restartGame(View v){
        Intent resultData = new Intent();
        resultData.putExtra("result", MainConnectImages.RESULT_TRY_AGAIN);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }


}
