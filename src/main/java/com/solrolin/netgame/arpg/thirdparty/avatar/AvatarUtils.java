/*
 * Lets the player pick an avatar image. showAvatarSelect asks Android for an image from Unity's
 * current activity; GameActivity forwards every activity result through UnityPlugin to
 * onActivityResult, which keeps only its own request code, copies the picked image under the app
 * data directory and tells the game the copy's path (an empty path when nothing was picked).
 */
package com.solrolin.netgame.arpg.thirdparty.avatar;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.solrolin.netgame.arpg.plugin.PluginMsg;
import com.solrolin.netgame.arpg.util.CommonUtil;
import com.norvofen.union.extend.util.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AvatarUtils {
    public static final int REQ_CODE_SELECT_AVATAR = 20010;
    public static final String CALLBACK_AVATAR = "OnAvatarSelected";

    public static void showAvatarSelect() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_CODE_SELECT_AVATAR);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_CODE_SELECT_AVATAR) {
            return;
        }
        String path = "";
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            File avatar = new File(CommonUtil.getAppDataDir() + "avatar");
            try (InputStream in = UnityPlayer.currentActivity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(avatar)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                path = avatar.getAbsolutePath();
            } catch (IOException e) {
                Logger.d("copy avatar failed: " + e);
            }
        }
        PluginMsg.getInstance().pushMessage(CALLBACK_AVATAR, path);
    }
}
