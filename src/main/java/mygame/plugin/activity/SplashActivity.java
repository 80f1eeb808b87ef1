/*
 * Shows a splash screen whose background comes from an asset image, then after half a second
 * starts the activity whose class name is read from another asset.
 */
package mygame.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import mygame.unity.plugin.R;

public class SplashActivity extends Activity{
    void goGame(){
        // The asset holds the class name of the game activity to launch
        try (InputStream inputgact = getAssets().open("unityname.dat");
             DataInputStream streamgact = new DataInputStream(inputgact)) {
            // The size comes from available() and a single read fills the buffer, so the whole
            // asset has to be reported and returned in one go.
            int sizegact = streamgact.available( );
            byte[] bufgact = new byte[sizegact];
            streamgact.read(bufgact, 0, sizegact);
            // Decoded with the platform default charset and not trimmed; a trailing newline or
            // space makes Class.forName fail, and the catch only logs.
            String kName = new String(bufgact);
            Class<?> cls = Class.forName(kName);

            Intent it = new Intent(this, cls);
            startActivity(it);
        }catch (ClassNotFoundException  | IOException e){
            Log.e("mysdk", "splash: no game activity to start", e);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout);

        FrameLayout frLayout = findViewById(R.id.splash_lo_p);
        // If the image cannot be opened, the layout's own background stays.
        try{
            InputStream str = getAssets().open("splash_native.jpg");
            Drawable d = Drawable.createFromStream(str, null);
            frLayout.setBackground(d);
            str.close();
        }catch (IOException ex){

        }

        // Bound to the main looper because onCreate runs on the main thread; goGame runs 500 ms
        // later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goGame();

            }
        }, 500);
    }

}
