/*
 * Buffers messages meant for Unity in one shared queue and delivers them later, when
 * dispatchMessage is called. Each message holds a target object name, a callback name and one
 * parameter string. Several parameters are joined into that string with '|'. Every access to the
 * queue locks the queue itself, so pushes can happen on other threads while Unity drains it.
 * checkHasNetSDkMsg lets a caller ask whether a message for the "OnReciveSDKData" callback is
 * still waiting before the queue is flushed.
 */
package com.solrolin.netgame.arpg.plugin;

import com.norvofen.union.extend.util.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 缓存提供给unity的SDK消息队列
 */

public class PluginMsg {

    private static PluginMsg instance = null;
    private Queue<UnityMessage> msgQueue = new LinkedList<UnityMessage>();

    /**
     * The instance is created lazily on the first call, and every caller shares that one queue
     * afterwards.
     */
    public static synchronized PluginMsg getInstance() {
        if (null == instance) {
            instance = new PluginMsg();
        }
        return instance;
    }

    private PluginMsg() {
    }

    private void pushMessage(String unityObj, String unityCallback, String... param) {
        // 避免出现 1|2| 的情况
        if (null == param || param.length == 0) {
            synchronized (msgQueue) {
                UnityMessage msg = new UnityMessage(unityObj, unityCallback, "");
                msgQueue.offer(msg);
            }
        } else {
            // Every piece gets a trailing '|', and the last one is removed below. Example:
            // ("1","2") becomes "1|2|" and then "1|2". A single "" becomes "|" and then "".
            StringBuilder sb = new StringBuilder();
            for (String str : param) {
                sb.append(str);
                sb.append('|');
            }
            if (sb.length() > 0) {
                if (sb.charAt(sb.length() - 1) == '|') {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
            synchronized (msgQueue) {
                UnityMessage msg = new UnityMessage(unityObj, unityCallback, sb.toString());
                msgQueue.offer(msg);
            }
        }
    }

    /**
     * The public entry always targets the "GameEnter" object and passes exactly one parameter
     * string, so the varargs array here has length 1.
     */
    public void pushMessage(String unityCallback, String param) {
        pushMessage("GameEnter", unityCallback, param);
    }

    /**
     * Sends every queued message whose object and callback are non-null, in insertion order, and
     * then empties the queue. Failures are only logged, so one failed send doesn't stop the rest,
     * and failed messages are never retried.
     */
    public void dispatchMessage() {
        synchronized (msgQueue) {
            for (UnityMessage msg : msgQueue) {
                if (msg.isVaild()) {
                    Logger.d(msg.toString());
                    try {
                        UnityPlayer.UnitySendMessage(msg.unityObj, msg.unityCallback, msg.param);
                    } catch (UnsatisfiedLinkError e) {
                        Logger.d("send message to Unity3D error:" + e.toString());
                    } catch (Exception e) {
                        Logger.d("send message to Unity3D error:" + msg.toString());
                    }
                }
            }
            // The queue is cleared while the lock is still held, so a message pushed during the
            // loop waits until the next call instead of being lost.
            msgQueue.clear();
        }
    }

    public boolean checkHasNetSDkMsg() {
        synchronized (msgQueue) {
            for (UnityMessage msg : msgQueue) {
                if (msg.isVaild()) {
                    if (msg.unityCallback.equals("OnReciveSDKData")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private class UnityMessage {
        public String unityObj = null;
        public String unityCallback = null;
        public String param = "";

        public UnityMessage(String unityObj, String unityCallback, String param) {
            this.unityObj = unityObj;
            this.unityCallback = unityCallback;
            this.param = param;
        }

        /**
         * A message with a null target or callback stays in the queue until the next dispatch,
         * which skips it and then clears it.
         */
        public boolean isVaild() {
            return (null != unityObj && null != unityCallback);
        }

        @Override
        public String toString() {
            return "obj:" + unityObj + " callback:" + unityCallback + " param:" + param;
        }
    }
}
