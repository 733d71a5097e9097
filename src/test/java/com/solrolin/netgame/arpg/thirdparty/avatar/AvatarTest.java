/*
 * Checks the avatar picker: UnityPlugin opens an image pick, and the chosen image is copied into
 * the app's data directory with its path sent to the game as GameEnter.OnAvatarSelected(path). A
 * cancelled pick sends an empty path, and a result with another request code sends nothing.
 */
package com.solrolin.netgame.arpg.thirdparty.avatar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solrolin.netgame.arpg.AppCase;
import com.solrolin.netgame.arpg.plugin.UnityPlugin;
import com.solrolin.netgame.arpg.util.CommonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

public class AvatarTest extends AppCase {

    private ShadowActivity.IntentForResult openPicker(Activity game) {
        UnityPlugin.openAvatarSelect();
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        return pick;
    }

    @Test
    public void aPickedImageIsCopiedAndItsPathSentToTheGame() throws Exception {
        Activity game = host.launch();
        ShadowActivity.IntentForResult pick = openPicker(game);
        File picked = new File(game.getCacheDir(), "photo.png");
        // The first four bytes are the PNG signature; the copy is compared byte for byte.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picked.toPath(), image);

        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        host.pass(0);
        String message = toGame().get(toGame().size() - 1);
        // The path is what lies between "GameEnter.OnAvatarSelected(" and the closing parenthesis.
        String path = message.substring("GameEnter.OnAvatarSelected(".length(), message.length() - 1);
        assertTrue(path, path.startsWith(CommonUtil.getAppDataDir()));
        assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void aCancelledPickSendsAnEmptyPathAndOtherResultsNothing() {
        Activity game = host.launch();
        ShadowActivity.IntentForResult pick = openPicker(game);
        int before = toGame().size();
        // A request code one off from the picker's must be ignored, leaving the message count
        // unchanged.
        shadowOf(game).callOnActivityResult(pick.requestCode + 1, Activity.RESULT_OK, new Intent());
        host.pass(0);
        assertEquals(before, toGame().size());

        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        host.pass(0);
        // Cancelling sends the call with nothing between the parentheses.
        assertEquals("GameEnter.OnAvatarSelected()", toGame().get(toGame().size() - 1));
    }
}
