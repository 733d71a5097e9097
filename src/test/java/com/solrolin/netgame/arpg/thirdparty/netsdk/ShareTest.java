/*
 * Robolectric tests of the game's share bridge. share2wx takes a seven-element JSON array and
 * answers 1000 for success, 1001 for failure and 1002 for cancel, with the action name as info.
 * shareMsg sends plain text through the system chooser. Each test launches the game through the
 * inherited host and reads the last SDK result or the last external intent.
 */
package com.solrolin.netgame.arpg.thirdparty.netsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.solrolin.netgame.arpg.AppCase;
import com.solrolin.netgame.arpg.plugin.UnityPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppCase {
    /**
     * Elements in order: text, title, page url, an empty field, 0, WeChat app id and WeChat key.
     */
    private static final String SHARE = "[\"hello\",\"title\",\"http://example.invalid/p\",\"\",0,\"wxid\",\"wxkey\"]";

    private JSONObject share(String params) throws Exception {
        UnityPlugin.runSDKExtensionInternal("share2wx", params);
        host.pass(50);
        return lastSdkResult();
    }

    @Test
    public void shareToWeixinOpensThePanelAndAPickSucceeds() throws Exception {
        host.launch();
        UnityPlugin.runSDKExtensionInternal("share2wx", SHARE);
        host.pass(50);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // The panel lists the share targets by their enum names.
        assertArrayEquals(new CharSequence[]{"WEIXIN", "WEIXIN_CIRCLE"}, shadowOf(panel).getItems());
        assertTrue(host.tap("WEIXIN_CIRCLE"));
        JSONObject result = lastSdkResult();
        assertEquals(1000, result.getInt("code"));
        assertEquals("share2wx", result.getString("info"));
    }

    @Test
    public void dismissingThePanelCancels() throws Exception {
        host.launch();
        UnityPlugin.runSDKExtensionInternal("share2wx", SHARE);
        host.pass(50);
        // Backing out cancels the panel, and its cancel callback becomes 1002.
        host.back();
        assertEquals(1002, lastSdkResult().getInt("code"));
    }

    @Test
    public void withoutAnAppIdWeixinItselfIsLaunchedAndItsAbsenceFails() throws Exception {
        host.launch();
        // A blank app id makes the game try to open WeChat directly. WeChat is not installed under
        // Robolectric, so a toast is shown and 1001 is returned.
        assertEquals(1001, share("[\"hello\",\"title\",\"\",\"\",0,\" \",\"wxkey\"]").getInt("code"));
        assertEquals("未能打开微信，请确认已安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paramsThatAreNotTheSevenElementArrayFail() throws Exception {
        host.launch();
        // Arrays of the wrong length and JSON objects are both rejected with 1001 before any panel
        // opens.
        assertEquals(1001, share("[\"hello\",\"title\"]").getInt("code"));
        assertEquals(1001, share("{\"text\":\"hello\"}").getInt("code"));
    }

    @Test
    public void shareMsgOffersPlainTextThroughTheChooser() {
        host.launch();
        // Elements: chooser title, subject, text, then two empty fields.
        UnityPlugin.shareMsg("[\"Share\",\"subj\",\"text\",\"\",\"\"]");
        host.pass(50);
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("subj", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
