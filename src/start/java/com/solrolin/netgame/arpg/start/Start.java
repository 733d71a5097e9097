/*
 * The start: the game's Android side running under Robolectric, with the init-log server stand-in
 * beside it. Android's part is Host. The Unity scripts' part reads standard input, one call a line:
 * a UnityPlugin static method (or, where UnityPlugin has none, a public method of the current
 * activity, as the scripts call hideSplash) and its arguments, the last taking the rest of the
 * line. Context parameters get the current activity. Besides, "wait <ms>" lets time pass,
 * "push <payload>" is the push server's, and "tap <text>", "back" and "pick <file>" (the image
 * the next image picker returns) are the user's. Return values and the messages that reach the
 * game are printed, with the app's log.
 */
package com.solrolin.netgame.arpg.start;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.igexin.sdk.PushService;
import com.solrolin.netgame.arpg.plugin.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import sdklog.InitLogServer;

public class Start {
    public static void main(String[] args) throws Exception {
        InitLogServer.start();
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void play() throws Exception {
            ShadowLog.stream = System.out;
            Host host = new Host();
            host.launch();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; !host.killed && (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] word = line.split("\\s+", 2);
                if (word[0].equals("wait")) {
                    host.pass(Long.parseLong(word[1]));
                } else if (word[0].equals("tap")) {
                    host.tap(word[1]);
                } else if (word[0].equals("back")) {
                    host.back();
                } else if (word[0].equals("pick")) {
                    host.pick = Uri.fromFile(new File(word[1]));
                } else if (word[0].equals("push")) {
                    host.app.startService(new Intent(host.app, PushService.class)
                            .putExtra(PushService.EXTRA_PAYLOAD, word[1].getBytes(StandardCharsets.UTF_8)));
                    host.pass(100);
                } else {
                    call(word[0], word.length > 1 ? word[1] : "");
                    host.pass(100);
                }
            }
        }

        private static void call(String name, String rest) throws Exception {
            Object target = null;
            Method method = find(UnityPlugin.class, name, true);
            if (method == null && UnityPlayer.currentActivity != null) {
                target = UnityPlayer.currentActivity;
                method = find(target.getClass(), name, false);
            }
            if (method == null) {
                System.out.println("no method " + name);
                return;
            }
            Class<?>[] types = method.getParameterTypes();
            int texts = (int) Arrays.stream(types).filter(t -> t != Context.class).count();
            String[] given = rest.isEmpty() ? new String[0] : rest.split("\\s+", texts);
            Object[] values = new Object[types.length];
            for (int i = 0, next = 0; i < types.length; i++) {
                if (types[i] == Context.class) {
                    values[i] = UnityPlayer.currentActivity;
                } else {
                    String text = next < given.length ? given[next++] : "";
                    values[i] = types[i] == int.class ? (Object) Integer.parseInt(text) : text;
                }
            }
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + (result instanceof byte[] ? new String((byte[]) result, StandardCharsets.UTF_8) : result));
            }
        }

        private static Method find(Class<?> cls, String name, boolean statics) {
            for (Method method : cls.getMethods()) {
                if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) == statics) {
                    return method;
                }
            }
            return null;
        }
    }
}
