/*
 * Copies a raw audio resource to the directory named by the sd_resource string and registers it in
 * MediaStore as the default ringtone or notification sound. setAsRing reads the whole resource
 * into memory and writes it out as soundName.mp3. It then asks the media scanner to scan the file,
 * replaces any MediaStore row for that path and sets the new row's URI as the system default. It
 * returns false when reading, creating the directory or writing fails, and true otherwise.
 */
package com.daldato.cartmanssoundboard

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object PickleRickUtils {



    fun setAsRing(context: Context, ressound: Int, soundName: String, type: Boolean): Boolean {
        val ins = context.resources.openRawResource(ressound)
        val b: ByteArray
        try {
            b = ByteArray(ins.available())
            ins.read(b)
            ins.close()
        } catch (e: IOException) {
            return false
        }

        val PATH = context.getString(R.string.sd_resource)
        // PATH and FILE are joined with no separator, so the sd_resource string must end with a
        // slash for the file to land inside the directory.
        val FILE = "$soundName.mp3"


        val file = File(PATH)
        if (!file.exists()) {
            try {
                File(PATH).mkdirs()
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        }
        try {
            val fos = FileOutputStream(PATH + FILE)
            fos.write(b)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            return false
        } catch (e: IOException) {
            return false
        }


        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$PATH$FILE")))
        val soundFile = File(PATH, FILE)
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DATA, soundFile.absolutePath)
        values.put(MediaStore.MediaColumns.TITLE, soundName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3")
        values.put(MediaStore.Audio.Media.ARTIST, "artistname")
        // When type is true, the clip is flagged as a ringtone; when false, as a notification. It
        // is never flagged as an alarm or music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type)
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, !type)
        values.put(MediaStore.Audio.Media.IS_ALARM, false)
        values.put(MediaStore.Audio.Media.IS_MUSIC, false)
        val uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.absolutePath)
        // Deleting any earlier row for the same path first keeps repeated calls from leaving
        // duplicate MediaStore entries.
        context.contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", arrayOf(soundFile.absolutePath))
        val newUri = context.contentResolver.insert(uri, values)
        // The type flag selects the ringtone default or the notification default, matching the
        // IS_RINGTONE and IS_NOTIFICATION values stored above.
        RingtoneManager.setActualDefaultRingtoneUri(context, if (type) RingtoneManager.TYPE_RINGTONE else RingtoneManager.TYPE_NOTIFICATION, newUri)
        return true


    }

}
