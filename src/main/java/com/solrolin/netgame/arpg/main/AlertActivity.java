/*
 * Shows the pending push messages stored in GetuiIntentService.dataList as a dialog-like list that
 * can appear over the lock screen. onCreate inflates the layout and calls refreshList. refreshList
 * reads the shared static list in reverse through getData and binds it with MyAdapter; onResume
 * rebuilds it and starts a home-key watcher that onPause stops. MyAdapter writes each row's
 * measured height back into the shared PushData entries, and reLiseViewSetHeight uses those
 * heights to size the ListView to at most three rows. Tapping OK or a row cancels every listed
 * notification and brings GameActivity forward; every exit path empties the shared list, and an
 * empty list closes the activity.
 */
package com.solrolin.netgame.arpg.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solrolin.netgame.arpg.main.receiver.HomeWatcherReceiver;
import com.solrolin.netgame.arpg.plugin.UnityPlugin;
import com.solrolin.netgame.arpg.thirdparty.getui.GetuiIntentService;
import com.solrolin.netgame.arpg.thirdparty.getui.PushData;
import com.solrolin.netgame.arpg.util.CommonUtil;
import com.solrolin.netgame.arpg.util.NotificationUtil;
import com.norvofen.union.extend.util.Logger;
import com.norvofen.union.extend.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertActivity extends Activity implements View.OnClickListener, HomeWatcherReceiver.OnHomePressedListener {

    private HomeWatcherReceiver mHomeWatcher;

    private TextView titleText;
    private Button okBtn;
    private ImageButton closeBtn;
    private ListView listView;

    /**
     * Longer messages are cut to this many characters plus "...": a 60-character message shows its
     * first 55 characters followed by three dots.
     */
    final int maxMsgLength = 55;

    /**
     * Walks dataList from its last element to its first, so the last stored push becomes row 0.
     * Each row map carries the keys "title", "msg" and "time" that refreshList binds to the row
     * views. A null dataList yields an empty list. The time treats the PushData tick as epoch
     * milliseconds and formats it as hour:minute in the default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private List<Map<String, Object>> getData() {

        List<Map<String, Object>> list = new ArrayList<>();


        if (GetuiIntentService.dataList != null) {
            for(int i = GetuiIntentService.dataList.size() - 1; i >= 0; i --) {
                PushData data = GetuiIntentService.dataList.get(i);
                Map<String, Object> map = new HashMap<>();

                String msg = data.msg;
                if (msg.length() > maxMsgLength) {
                    msg = msg.substring(0, maxMsgLength) + "...";
                }

                map.put("msg", msg);
                map.put("title", data.title);
                Date date = new Date(data.tick);
                map.put("time", new SimpleDateFormat("HH:mm").format(date));
                list.add(map);
            }
        }

        return list;
    }

    @Override
    public void onClick(View view) {
        // Drops the lock-screen window flags as soon as the user acts, so this window stops
        // showing over or dismissing the keyguard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        if (view == closeBtn) {
            finish();

        } else if (view == okBtn) {

            // Only the OK path cancels the system notifications for every stored push; the close
            // path leaves them in the notification shade but still empties the shared list below.
            for (PushData data : GetuiIntentService.dataList) {
                NotificationUtil.removeNotification(this, data.notifyId);
            }

            Intent intent = new Intent(this, GameActivity.class);
            // CLEAR_TOP closes any activities above an existing GameActivity in its task instead
            // of stacking another game screen on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Runs after either button, so later calls to getData and refreshList see no messages.
        GetuiIntentService.dataList.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Any exception while inflating or wiring the views is logged and finishes the activity,
        // rather than leaving a half-built dialog on screen.
        try {
            // 在锁屏上显示并解除键盘锁
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            setContentView(ResUtil.getLayoutIdByName("netgame_alert_layout", this));
            titleText = findViewById(ResUtil.getIdByName("alertTitle", this));
            titleText.setText(UnityPlugin.getAppName(this));
            okBtn = findViewById(ResUtil.getIdByName("alert_ok_btn", this));
            okBtn.setOnClickListener(this);
            okBtn.getBackground().setAlpha(0xff);

            closeBtn = findViewById(ResUtil.getIdByName("alert_close_btn", this));
            closeBtn.setOnClickListener(this);
            closeBtn.getBackground().setAlpha(0xff);

            listView = findViewById(ResUtil.getIdByName("alert_lv", this));
            // refreshList also finishes the activity when no messages are stored, so opening with
            // an empty list closes at once.
            refreshList();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("弹窗失败，关掉窗口");
            finish();
        }
    }

    @Override
    public void onHomeLongPressed() {
        finish();
    }

    @Override
    public void onHomePressed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skips Activity's default key handling, so keys such as Back are not acted on here. The
        // dialog closes through its buttons, a row tap or the Home key.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each onResume creates a new watcher, so the current one is detached and stopped here
        // before the next one is made.
        mHomeWatcher.setOnHomePressedListener(null);
        mHomeWatcher.stopWatch();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mHomeWatcher = new HomeWatcherReceiver(this);
        mHomeWatcher.setOnHomePressedListener(this);
        mHomeWatcher.startWatch();

        // Rebuilds the list on every return to the foreground, so pushes that arrived while paused
        // appear, and closes the dialog if none remain.
        refreshList();
    }

    /**
     * Sums the recorded heights of the first min(count, 3) rows, the newest entries of dataList, and
     * adds 10dp. For example, four messages with rows measured at 120, 150 and 130 px give 400 px plus 10dp.
     * Entries not yet measured still hold -1 and lower the sum. Each row's pre-draw listener calls
     * this again once it has its height.
     */
    void reLiseViewSetHeight() {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int listHeight = 0;
        int len = listAdapter.getCount();
        len = len > 3 ? 3 : len;
        for (int i = 0; i < len; i++) {
            listHeight += GetuiIntentService.dataList.get(GetuiIntentService.dataList.size() - 1 - i).height;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = listHeight + CommonUtil.dip2px(this, 10.0f);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * SimpleAdapter that binds the title, message and time text and measures each PushData's row
     * height once.
     */
    class MyAdapter extends SimpleAdapter {

        public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            // Maps a list position back to a dataList index, because getData reversed the order:
            // with 5 entries, position 0 is index 4 and position 4 is index 0.
            final int index = GetuiIntentService.dataList.size() - position - 1;
            // Only rows whose stored height is still -1 get a measuring listener, so each entry is
            // measured once even when views are recycled or the adapter is rebuilt.
            if (index >= 0 && index < GetuiIntentService.dataList.size() && GetuiIntentService.dataList.get(index).height == -1) {
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removes itself first so it fires only once. It then stores the height on
                        // the shared PushData, which outlives adapter rebuilds, and resizes the
                        // ListView. Returning true lets the draw go ahead.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        GetuiIntentService.dataList.get(index).height = view.getMeasuredHeight();

                        reLiseViewSetHeight();
                        return true;
                    }
                });
            }
            return view;
        }
    }


    /**
     * Builds a new adapter from a fresh getData snapshot on every call instead of updating the old
     * one. The from keys and to ids pair up by position: "title" to alert_title_txt, "msg" to
     * alert_info_txt, "time" to alert_time_txt.
     */
    void refreshList() {

        MyAdapter adapter = new MyAdapter(this, getData(),
                ResUtil.getLayoutIdByName("netgame_alert_list", this),
                new String[]{"title", "msg", "time"},
                new int[]{ResUtil.getIdByName("alert_title_txt", this),
                        ResUtil.getIdByName("alert_info_txt", this),
                        ResUtil.getIdByName("alert_time_txt", this)
                });

        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // A tap on any row acts like OK, whichever row it is: it cancels all notifications,
        // finishes this dialog, brings GameActivity forward, then empties the shared list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {

                for (PushData data : GetuiIntentService.dataList) {
                    NotificationUtil.removeNotification(AlertActivity.this, data.notifyId);
                }

                finish();
                Intent intent = new Intent(AlertActivity.this, GameActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                GetuiIntentService.dataList.clear();
            }
        });

        // Checks the live shared list rather than the adapter's snapshot, and closes the dialog
        // when nothing is pending.
        if(GetuiIntentService.dataList.size() == 0) {
            finish();
        }
    }
}
