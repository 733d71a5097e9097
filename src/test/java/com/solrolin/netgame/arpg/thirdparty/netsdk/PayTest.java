/*
 * Checks the charge path from UnityPlugin.sdkCharge to the SDK: with the payload asset present, a
 * PayLoadActivity with a wait dialog comes first and the SDK pay call follows after 1000 ms, then
 * the game returns to the top. The order JSON is mapped to the SDK's keys with defaults, and the
 * result code 141 reaches the game. Without the asset the pay call is made at once, and an order
 * that is not JSON still reaches the SDK with an empty map.
 */
package com.solrolin.netgame.arpg.thirdparty.netsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.solrolin.netgame.arpg.AppCase;
import com.solrolin.netgame.arpg.plugin.UnityPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.Map;

public class PayTest extends AppCase {

    @Test
    public void chargeGoesThroughThePayloadScreenToTheSdkAndEndsUnpaid() throws Exception {
        RecordingSdk sdk = recordSdk();
        Activity game = host.launch();
        UnityPlugin.sdkCharge("{\"payId\":\"p1\",\"productName\":\"Gems\",\"price\":\"6\",\"roleId\":\"r9\",\"serverId\":\"s1\"}");
        host.pass(50);
        assertTrue(host.top() instanceof PayLoadActivity);
        assertEquals("请稍后...", ((ShadowProgressDialog) org.robolectric.shadow.api.Shadow.extract(ShadowDialog.getLatestDialog())).getMessage());

        // At 900 ms the SDK has not been paid; at 1000 ms it has.
        later(900);
        assertNull(sdk.pay);
        later(100);
        Map<String, String> pay = sdk.pay;
        // Key mapping: payId to ProductId, productName to ProductName, price to MoneyAmount,
        // roleId to RoleId, serverId to LtInstantId, with AppName fixed, RolePartyName defaulting
        // to "无" and RoleName to an empty string.
        assertEquals("p1", pay.get("ProductId"));
        assertEquals("Gems", pay.get("ProductName"));
        assertEquals("6", pay.get("MoneyAmount"));
        assertEquals("r9", pay.get("RoleId"));
        assertEquals("s1", pay.get("LtInstantId"));
        assertEquals("ARPG", pay.get("AppName"));
        assertEquals("无", pay.get("RolePartyName"));
        assertEquals("", pay.get("RoleName"));
        assertEquals(141, lastSdkResult().getInt("code"));

        // Ten more seconds bring the game activity back to the top.
        later(10000);
        assertSame(game, host.top());
    }

    @Test
    public void aPayloadScreenTurnedBeforeThePayStartsPaysOnceAndClosesItsDialog() throws Exception {
        Activity game = host.launch();
        UnityPlugin.sdkCharge("{\"payId\":\"p1\",\"price\":\"6\"}");
        host.pass(50);
        Activity first = host.top();
        // Recreating the payload screen before the pay starts leaves a new instance on top and the
        // first instance's dialog no longer showing.
        first.recreate();
        later(0);
        assertNotSame(first, host.top());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        later(1000);
        int paid = 0;
        for (JSONObject result : sdkResults()) {
            // Results with code 141 are counted so a second pay from the recreated screen would
            // show up as 2.
            paid += result.getInt("code") == 141 ? 1 : 0;
        }
        assertEquals(1, paid);
        later(10000);
        assertSame(game, host.top());
    }

    @Test
    public void anOrderThatIsNotJsonStillReachesTheSdk() throws Exception {
        RecordingSdk sdk = recordSdk();
        host.launch();
        UnityPlugin.sdkCharge("not-json");
        host.pass(50);
        later(1000);
        // The map is empty but not null, so the SDK was called even though nothing could be read
        // from the order.
        assertTrue(sdk.pay.isEmpty());
    }

    @Test
    public void withoutPayloadProThePayGoesStraightToTheSdk() throws Exception {
        RecordingSdk sdk = recordSdk();
        final Activity game = host.launch();
        // Assets are served from the system resources instead of the app's, so the app's payload
        // asset is not found and the pay call happens at once.
        NetSDK.getInstance().gameCtx = new ContextWrapper(game) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        UnityPlugin.sdkCharge("{\"payId\":\"p2\",\"partyName\":\"Guild\"}");
        // These checks run before any host step, which shows the pay call was synchronous;
        // partyName maps to RolePartyName.
        assertEquals("p2", sdk.pay.get("ProductId"));
        assertEquals("Guild", sdk.pay.get("RolePartyName"));
        host.pass(50);
        assertSame(game, host.top());
    }
}
