/*
 * Drives a first launch from a clean install through login to the enterGame message, printing each
 * status text and the engine's url and enterGame message. The test first waits for the bundled
 * resources to be unpacked, then logs in and checks what reached disk, the config preferences and
 * the engine.
 */
package com.galtania.xxsgz.rastar_egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.galtania.xxsgz.rastar_egret.core.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The start: first launch to enterGame, printing each screen text and what the engine was handed. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends AppTest {

    @Test
    public void firstLaunchUnpacksUpdatesStartsEngineAndEntersGame() {
        LaunchActivity activity = launch();
        ((TextView) activity.findViewById(R.id.txtMsg)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                System.out.println("screen: " + s);
            }
        });
        File res = new File(activity.getFilesDir(), Constants.RES_PATH);
        SharedPreferences config = activity.getSharedPreferences("config", 0);
        // sp_initial turns true only after the first unpack, so the file checks below are made
        // only once that flag is set.
        waitFor("first unzip", () -> config.getBoolean("sp_initial", false));
        assertTrue(new File(res, "android_egret.html").isFile());
        // The bundled resource archive must be gone once its contents are unpacked; only the html
        // page stays.
        assertFalse(new File(res, Constants.LOCAL_RES_NAME).exists());

        String enterGame = loginAndEnter(activity);
        System.out.println("engine started: " + engine(activity).getUrl());
        System.out.println("engine enterGame: " + enterGame);
        assertEquals(Constants.EGRET_INITIAL_URL, engine(activity).getUrl());
        assertTrue(new File(res, "resource/version.json").isFile());
        // The update server's pack raises the stored version to 6, which shows the update step ran
        // after the unpack.
        assertEquals(6, config.getInt("sp_version", 0));
        // The enterGame message is the login reply, then the game server's address, then its path,
        // joined by commas.
        assertEquals(Constants.platformData + ",https://login.game.example,/xhmicro/", enterGame);
        assertTrue(enterGame.startsWith("{\"code\":1"));
    }
}
