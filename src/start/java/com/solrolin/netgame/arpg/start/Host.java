/*
 * Android's part of the start, and of the tests that run the app as the start does, under
 * Robolectric: it launches the app's launcher activity, lets time pass on the main looper and in
 * real time together, runs the activities and services the app starts (over the one below it, as
 * Android does), prints what comes on screen, and is the user: it grants every permission asked
 * for but those in refuse, taps and goes back. Screens of other apps are only printed, and the
 * user comes straight back from them, with nothing but the image in pick. Each step ends with
 * the game's frame, UnityPlugin.dispatchMessage.
 */
package com.solrolin.netgame.arpg.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolin.netgame.arpg.plugin.UnityPlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Host {
    /**
     * pass moves time in slices of at most this many milliseconds. After each slice it runs
     * started components and the game's frame, so a frame comes at least every 10 ms of looper
     * time. For example, pass(25) takes steps of 10, 10 and 5.
     */
    private static final long STEP_MS = 10;

    /**
     * Its shadow records the services started and holds the permissions the user answered.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /** Permissions the user refuses when asked. */
    public final Set<String> refuse = new HashSet<>();
    /** The screens of other apps the app has started, in order. */
    public final List<Intent> external = new ArrayList<>();
    /** The image the user picks in the next image picker the app opens, once; null picks nothing. */
    public Uri pick = null;
    /** Set once the app has killed its process; nothing runs after that. */
    public boolean killed = false;
    /**
     * The activity stack, bottom first. The last entry is the top, and only the top is resumed.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    /**
     * At most one instance per service class, as on Android. Later starts reuse it until it stops
     * itself.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Robolectric's record of started activities, the same for every activity. */
    private final ShadowActivity starts = shadowOf(new Activity());
    /**
     * showScreen prints the top activity only when this description changes.
     */
    private String lastScreen = "";
    /**
     * Uptime at launch, the base for the seconds shown in screen lines.
     */
    private long launchedAt = 0;
    /**
     * Counts of dialogs and toasts already printed, so each one is printed only once.
     */
    private int dialogsSeen = 0;
    private int toastsSeen = 0;

    public Host() {
        // AsyncTask background work runs inline on the calling thread, so its posted result is
        // waiting for the next looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the app from its launcher entry, as tapping its icon does. */
    public Activity launch() {
        launchedAt = SystemClock.uptimeMillis();
        // A request code of -1 expects no result, so start never reports a return to this launch.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        // Gives the first activity's posted work and its starts time to run.
        pass(100);
        return top();
    }

    public Activity top() {
        // Null while no activity is open, for example after the last one closes.
        return open.isEmpty() ? null : open.get(open.size() - 1).get();
    }

    /** Lets ms pass, in steps of real time and main-looper time together. */
    public void pass(long ms) {
        // Real time is measured from here so that real time keeps up with looper time and never
        // passes it.
        long realStart = System.nanoTime();
        long left = ms;
        do {
            long step = Math.min(STEP_MS, left);
            // This is how far the end of this slice lies ahead of the real time spent so far. For
            // ms=25, the second slice has left=15 and step=10, so ahead is 20 minus the elapsed
            // real milliseconds. When work has already taken longer than that, there is no sleep
            // and no catching back.
            long ahead = ms - left + step - (System.nanoTime() - realStart) / 1000000;
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    // With the flag restored, every later sleep in this pass throws at once, so
                    // the remaining slices pass without real waiting.
                    Thread.currentThread().interrupt();
                }
            }
            // Moves the main looper's clock forward by the slice and runs the messages due within
            // it.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(step));
            // New starts are opened before finished activities close. An activity that starts
            // another and finishes is then no longer the top, and its closing does not resume the
            // activity below.
            runStarted();
            closeFinished();
            // Checked before the frame, so nothing reaches the game after the kill. killed also
            // ends Start's input loop.
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("[android] the app killed its process");
                killed = true;
                return;
            }
            UnityPlugin.dispatchMessage();
            // Printed after the frame, so the screen shows what the frame changed.
            showScreen();
            left -= step;
        } while (left > 0);
    }

    /** The user taps the view showing text, in the front dialog or else the top activity. */
    public boolean tap(String text) {
        Dialog dialog = frontDialog();
        // A showing dialog takes the tap ahead of the activity under it, as on a device.
        View view = find(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), text);
        if (view == null) {
            System.out.println("[user] finds no \"" + text + "\" to tap");
            return false;
        }
        System.out.println("[user] taps \"" + text + "\"");
        View item = view;
        // Climbs from the label to its row when the label sits inside an AdapterView. The list's
        // item click listener then gets the tap, as a real touch on the row would give it.
        while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        if (item.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // Gives the tap's effects 50 ms to happen.
        pass(50);
        return true;
    }

    /** The user presses back: the key goes down and up in the front dialog or else the top activity. */
    public void back() {
        System.out.println("[user] presses back");
        Dialog dialog = frontDialog();
        // Both events share one down time, so they read as one press. Activity and Dialog act on
        // back when a tracked press is released, which is why the down and up events are both
        // sent.
        long downAt = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(downAt, SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                top().dispatchKeyEvent(event);
            }
        }
        pass(50);
    }

    private Dialog frontDialog() {
        // Robolectric keeps every dialog ever shown, including dismissed ones, so the front dialog
        // is the newest one still showing.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static View find(View root, String text) {
        // Returns the first match in depth-first order. Only shown views count, and the whole text
        // must match.
        for (TextView view : shownTexts(root, new ArrayList<>())) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    private static List<TextView> shownTexts(View view, List<TextView> out) {
        // isShown is false when the view or any of its ancestors is hidden, so hidden labels can
        // be neither tapped nor printed.
        if (view instanceof TextView && view.isShown()) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The top activity's views, a logo by the colour at its centre. */
    private static String describe(View view) {
        String name = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            return name + "(" + ((TextView) view).getText().toString().replace('\n', ' ') + ")";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            if (bitmap != null) {
                // Masking drops alpha, so a centre pixel of 0xff336699 prints as #336699.
                return name + String.format("(#%06x)", bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff);
            }
        }
        if (!(view instanceof ViewGroup)) {
            return name;
        }
        List<String> children = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            children.add(describe(((ViewGroup) view).getChildAt(i)));
        }
        // The children print in brackets, as in FrameLayout[TextView(Play), ImageView].
        return name + children;
    }

    private void showScreen() {
        // Empty when no activity is open. That change prints one empty screen line when the last
        // activity closes.
        String screen = top() == null ? "" : top().getClass().getSimpleName() + " " + describe(top().findViewById(android.R.id.content));
        if (!screen.equals(lastScreen)) {
            // Seconds since launch to two decimals, so 1234 ms prints as 1.23.
            System.out.printf("[screen at %.2f s] %s%n", (SystemClock.uptimeMillis() - launchedAt) / 1000.0, screen);
            lastScreen = screen;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // dialogsSeen indexes the list of shown dialogs, so each new dialog prints once with its
        // non-empty shown texts.
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            List<String> shown = new ArrayList<>();
            for (TextView view : shownTexts(dialogs.get(dialogsSeen).getWindow().getDecorView(), new ArrayList<>())) {
                if (view.getText().length() > 0) {
                    shown.add(view.getText().toString().replace('\n', ' '));
                }
            }
            System.out.println("[screen] dialog " + shown);
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            // Robolectric gives only the latest toast's text, which is printed once for each toast
            // not yet counted.
            System.out.println("[screen] toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private void runStarted() {
        // Robolectric hands out the started activities newest first.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // Drains the shared record. Adding at index 0 puts the starts back in the order they were
        // made.
        for (ShadowActivity.IntentForResult next; (next = starts.getNextStartedActivityForResult()) != null; ) {
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult next : started) {
            // Activities started while these open stay in the record and are run on the next
            // slice.
            start(next.intent, next.requestCode);
        }
        Intent service;
        // Services started by a running service join the same queue and run in this loop.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            runService(service);
        }
    }

    private Class<?> ownClass(Intent intent) {
        ComponentName component = intent.getComponent();
        // Intents with no component, or with another package's component, count as other apps. So
        // does a class that cannot be loaded.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // Android shows the permission prompt as an activity start. Here, requests made during
            // setup are answered by answer after setup below.
            return; // the permission prompt, which the user answers on the activity that asked
        }
        Class<?> cls = ownClass(intent);
        if (cls == null) {
            external.add(intent);
            System.out.println("[android] starts another app's screen: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
            // A result comes back only if the caller asked for one and an activity is open. It
            // goes to whichever activity is on top.
            if (requestCode >= 0 && top() != null) {
                Intent result = null;
                // Only the first ACTION_PICK gets the image. Other screens, or a pick with no
                // image set, return RESULT_CANCELED with no data.
                if (pick != null && Intent.ACTION_PICK.equals(intent.getAction())) {
                    result = new Intent().setData(pick);
                    pick = null;
                }
                System.out.println("[user] comes back from it" + (result != null ? " with " + result.getData() : ""));
                shadowOf(top()).callOnActivityResult(requestCode, result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
            }
            return;
        }
        for (ActivityController<? extends Activity> controller : open) {
            // An open instance that is not finishing is reused unless the manifest's launch mode
            // is standard. Otherwise a new instance is opened on top.
            if (controller.get().getClass() == cls && !controller.get().isFinishing() && launchMode(intent) != ActivityInfo.LAUNCH_MULTIPLE) {
                System.out.println("[android] brings " + cls.getSimpleName() + " forward");
                // The current top is paused first, even when it is the reused activity itself. It
                // is then resumed with the new intent, as Android does around onNewIntent.
                open.get(open.size() - 1).pause();
                open.remove(controller);
                open.add(controller);
                controller.newIntent(intent).resume();
                return;
            }
        }
        if (top() != null) {
            open.get(open.size() - 1).pause();
        }
        System.out.println("[android] opens " + cls.getSimpleName());
        // Built with the intent so that getIntent returns it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        open.add(controller);
        // setup takes the activity through create, start and resume until it is visible.
        controller.setup();
        // A request made during setup is answered at once, on the activity that asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        if (asked != null) {
            answer(controller.get(), asked);
        }
    }

    private int launchMode(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown component is treated as standard, so it always gets a new instance.
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private void answer(Activity activity, ShadowActivity.PermissionsRequest asked) {
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = asked.requestedPermissions[i];
            // Each permission is granted unless it is listed in refuse.
            boolean grant = !refuse.contains(permission);
            System.out.println("[user] " + (grant ? "grants " : "refuses ") + permission);
            if (grant) {
                // Recording the answer on the app keeps later permission checks in line with what
                // the user chose.
                shadowOf(app).grantPermissions(permission);
            } else {
                shadowOf(app).denyPermissions(permission);
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Android would deliver the answer after the prompt closes; here it goes straight to the
        // activity with the request's own code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    private void closeFinished() {
        // Walking backwards lets entries be removed by index without skipping any.
        for (int i = open.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = open.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == open.size() - 1;
                // Only the top activity is resumed, so only it needs pausing. The others were
                // paused when they were covered.
                if (wasTop) {
                    controller.pause();
                }
                controller.stop().destroy();
                open.remove(i);
                System.out.println("[android] closes " + controller.get().getClass().getSimpleName());
                // The uncovered activity resumes. If the last one closed, the stack is left empty.
                if (wasTop && !open.isEmpty()) {
                    open.get(open.size() - 1).resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        Class<?> cls = ownClass(intent);
        if (cls == null) {
            System.out.println("[android] starts another app's service: " + intent);
            return;
        }
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            // Created once per class, with the first intent that starts it.
            controller = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            services.put(cls, controller);
        }
        // Every start passes flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
        // A service that stopped itself is destroyed and forgotten, so its next start creates a
        // fresh instance.
        if (shadowOf(controller.get()).isStoppedBySelf()) {
            controller.destroy();
            services.remove(cls);
        }
    }
}
