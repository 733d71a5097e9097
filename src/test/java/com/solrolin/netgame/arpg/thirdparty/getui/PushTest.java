/*
 * Checks how push payloads become an alert list and notifications: each payload sent to
 * PushService is parsed as JSON, appended to GetuiIntentService.dataList and posted as a
 * notification, and AlertActivity lists the entries newest first. OK opens the game with CLEAR_TOP
 * and clears both the list and the notifications; close clears only the list. A payload that is
 * not JSON is dropped, and an alert with an empty list closes itself.
 */
package com.solrolin.netgame.arpg.thirdparty.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushService;
import com.solrolin.netgame.arpg.AppCase;
import com.solrolin.netgame.arpg.R;
import com.solrolin.netgame.arpg.main.AlertActivity;
import com.solrolin.netgame.arpg.main.GameActivity;
import com.solrolin.netgame.arpg.plugin.UnityPlugin;
import com.solrolin.netgame.arpg.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PushTest extends AppCase {
    /**
     * 61 characters, long enough to be cut to 55 plus "..." in the row.
     */
    private static final String LONG = "0123456789012345678901234567890123456789012345678901234567890";

    private void push(String payload) {
        host.app.startService(new Intent(host.app, PushService.class)
                .putExtra(PushService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8)));
        // Each push is followed by a 50 ms step so the service has handled it before the next.
        host.pass(50);
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row view at the given position straight from the adapter, so it works for
        // rows not laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void pushesAreListedNewestFirstAndOkOpensTheGame() {
        host.launch();
        UnityPlugin.initGeTuiSDK();
        host.pass(50);
        push("{\"title\":\"First\",\"msg\":\"short\"}");
        push("{\"title\":\"Second\",\"msg\":\"" + LONG + "\"}");

        AlertActivity alert = (AlertActivity) host.top();
        ListView list = alert.findViewById(R.id.alert_lv);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 shows the second push while dataList keeps it at index 1, so the list is oldest
        // first and the screen newest first.
        assertEquals("Second", row(list, 0, R.id.alert_title_txt));
        assertEquals(LONG.substring(0, 55) + "...", row(list, 0, R.id.alert_info_txt));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(GetuiIntentService.dataList.get(1).tick)), row(list, 0, R.id.alert_time_txt));
        assertEquals("short", row(list, 1, R.id.alert_info_txt));
        assertEquals(2, shadowOf(notifications()).size());

        alert.findViewById(R.id.alert_ok_btn).performClick();
        // OK cancels both notifications, empties dataList and starts GameActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(GetuiIntentService.dataList.isEmpty());
        Intent game = shadowOf(alert).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theListIsSizedToTheThreeRowsAtItsTop() {
        host.launch();
        UnityPlugin.initGeTuiSDK();
        // The oldest push has six lines, so it is the tallest; after three newer pushes it sits
        // fourth and is left out of the height sum.
        push("{\"title\":\"Oldest\",\"msg\":\"1\\n2\\n3\\n4\\n5\\n6\"}");
        for (String title : new String[]{"A", "B", "C"}) {
            push("{\"title\":\"" + title + "\",\"msg\":\"short\"}");
        }
        host.pass(100);
        ListView list = host.top().findViewById(R.id.alert_lv);
        int rows = 0;
        for (int i = 0; i < 3; i++) {
            rows += list.getChildAt(i).getHeight();
        }
        // The list height is the sum of the first three laid-out rows plus 10 dp converted to
        // pixels.
        assertEquals(rows + CommonUtil.dip2px(host.app, 10), list.getLayoutParams().height);
    }

    @Test
    public void closeEmptiesTheListButKeepsTheNotifications() {
        host.launch();
        UnityPlugin.initGeTuiSDK();
        push("{\"title\":\"First\",\"msg\":\"short\"}");
        AlertActivity alert = (AlertActivity) host.top();
        alert.findViewById(R.id.alert_close_btn).performClick();
        assertTrue(alert.isFinishing());
        assertTrue(GetuiIntentService.dataList.isEmpty());
        // Close finishes the alert and empties the list, but the one notification stays.
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void aPayloadThatIsNotJsonIsDroppedAndAnEmptyAlertCloses() {
        host.launch();
        UnityPlugin.initGeTuiSDK();
        push("not json");
        assertTrue(GetuiIntentService.dataList.isEmpty());
        assertEquals(0, shadowOf(notifications()).size());
        assertFalse(host.top() instanceof AlertActivity);

        // An AlertActivity started with nothing to list finishes during setup.
        assertTrue(Robolectric.buildActivity(AlertActivity.class).setup().get().isFinishing());
    }
}
