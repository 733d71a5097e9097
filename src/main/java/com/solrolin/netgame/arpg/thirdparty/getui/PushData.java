/*
 * One push message waiting in GetuiIntentService.dataList for AlertActivity. height is the
 * measured row height, -1 until AlertActivity has measured it.
 */
package com.solrolin.netgame.arpg.thirdparty.getui;

public class PushData {
    public String title;
    public String msg;
    /** Arrival time, epoch milliseconds. */
    public long tick;
    public int notifyId;
    public int height = -1;
}
