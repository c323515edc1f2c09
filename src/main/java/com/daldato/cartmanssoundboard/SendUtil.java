/*
 * Copies a raw audio resource into an .mp3 file in external storage, then offers that file to
 * other apps through a share chooser. Copying runs first; if it throws an IOException, the method
 * returns without sharing.
 */
package com.daldato.cartmanssoundboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SendUtil {
    public static void sendAppAudio(@Nullable Context activity, int resId, @NotNull String fileName) {
        try {
            InputStream input = null;
            if (activity != null) {
                input = activity.getResources().openRawResource(resId);
            }

            // The file is created or truncated even when activity is null, so that case leaves an
            // empty file.
            FileOutputStream fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "/" + fileName + ".mp3"));

            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at end of stream, which ends the loop; with a null input the count
            // is 0 and nothing is copied.
            while ((count = (input != null ? input.read(buffer) : 0)) > 0) {
                fos.write(buffer, 0, count);
            }
            if (input != null) {
                input.close();
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // This URI must point to the path written above, built from the same directory and
            // fileName.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/" + fileName + ".mp3"));
            intent.setType("audio/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (activity != null) {
                activity.startActivity(Intent.createChooser(intent, "Share " + fileName));
            }
        } catch (Exception ignore) {

        }
    }
}
