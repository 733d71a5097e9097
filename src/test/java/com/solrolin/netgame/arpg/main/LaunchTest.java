/*
 * Checks the launch sequence of GameActivity: storage permission granted, the SDK result with code
 * 100, the splash logos shown in turn over the Unity view, and the splash staying until the game
 * hides it or 15 s pass. It also checks that the back key is held while the splash is up, and that
 * removing the splash in the background does not resume Unity early.
 */
package com.solrolin.netgame.arpg.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrolin.netgame.arpg.AppCase;
import com.unity3d.player.UnityPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class LaunchTest extends AppCase {

    /**
     * The content view's first child is the main FrameLayout that holds the Unity view at index 0
     * and the splash above it.
     */
    private static FrameLayout mainLayout(GameActivity game) {
        return (FrameLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Reads the centre pixel of the splash image at index 1; masking with 0xffffff drops alpha so
     * the value compares as plain RGB.
     */
    private static int logoColour(FrameLayout main) {
        Bitmap logo = ((BitmapDrawable) ((ImageView) main.getChildAt(1)).getDrawable()).getBitmap();
        return logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2) & 0xffffff;
    }

    @Test
    public void launchShowsTheLogosInOrderThenLeavesUnityOnceHideSplashCame() throws Exception {
        GameActivity game = (GameActivity) host.launch();
        assertEquals(PackageManager.PERMISSION_GRANTED, game.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(100, lastSdkResult().getInt("code"));

        FrameLayout main = mainLayout(game);
        assertTrue(main.getChildAt(0) instanceof UnityPlayer);
        // Timeline: at 500 ms the first logo (0x3366cc) shows, at 2000 ms the second (0xff9900),
        // and at 3000 ms the logos are done but the splash remains as the second child.
        host.pass(500);
        assertEquals(0x3366cc, logoColour(main));
        host.pass(1500);
        assertEquals(0xff9900, logoColour(main));
        host.pass(1000);
        assertEquals("the logos have ended, but the game has not asked to hide", 2, main.getChildCount());

        // Only after hideSplash and another second does the splash leave, leaving UnityPlayer as
        // the sole child.
        game.hideSplash();
        host.pass(1000);
        assertEquals(1, main.getChildCount());
        assertTrue(main.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void splashIsForcedAway15sAfterTheGrantAndKeysThenReachUnity() {
        GameActivity game = (GameActivity) host.launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the splash is up the back key is not consumed, so onKeyDown returns false.
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));

        // 14000 ms plus 1000 ms: the splash is still there at 14 s and gone at 15 s, when keys
        // start reaching Unity and back returns true.
        later(14000);
        assertEquals(2, mainLayout(game).getChildCount());
        later(1000);
        assertEquals(1, mainLayout(game).getChildCount());
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    }

    /**
     * Unlike toGame, this keeps every log level under the Unity tag, so lifecycle calls such as
     * "resume" are seen.
     */
    private static List<String> unityCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void aSplashForcedAwayInTheBackgroundLeavesUnityPausedUntilTheGameIsBack() {
        GameActivity game = (GameActivity) host.launch();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(game);
        instrumentation.callActivityOnStop(game);
        // The log count at the moment of stopping marks where the background-only calls begin.
        int paused = unityCalls().size();

        later(15000);
        assertEquals(1, mainLayout(game).getChildCount());
        List<String> whileAway = unityCalls().subList(paused, unityCalls().size());
        // While stopped, removing the splash must not resume Unity or give it window focus.
        assertFalse(whileAway.toString(), whileAway.contains("resume") || whileAway.contains("windowFocusChanged true"));

        instrumentation.callActivityOnRestart(game);
        instrumentation.callActivityOnStart(game);
        instrumentation.callActivityOnResume(game);
        // Going through restart, start and resume must end with "resume" as the latest Unity call.
        assertEquals("resume", unityCalls().get(unityCalls().size() - 1));
    }
}
