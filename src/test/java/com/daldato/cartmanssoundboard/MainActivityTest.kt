/*
 * Runs MainActivity under Robolectric and checks each user path: the list's content, playback and
 * the stop button, switching lists, the ad countdown, the ringtone dialog, sharing, the rate
 * footer, permission results and leaving the app. Each test gets a fresh activity from launch. The
 * row and tap helpers force the RecyclerView to lay out and drain the main looper, so posted work
 * has run before the asserts. Ad behaviour is seen only through the "Ads" log lines that MobileAds
 * and InterstitialAd write.
 */
package com.daldato.cartmanssoundboard

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Typeface
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The controller is kept so a test can drive the lifecycle past setup, as
     * leavingTheAppStopsTheSound does with pause and stop.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView
    private lateinit var stopButton: View

    @Before
    fun launch() {
        // Every sound lasts 1000 ms. That is why idling for two seconds lets a started sound
        // complete.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        list = activity.findViewById(R.id.list_rick)
        stopButton = activity.findViewById(R.id.floating_pause)
    }

    @After
    fun removeRingtones() {
        // deleteRecursively also removes the directory that failedSetSaysSoAndLeavesTheRow creates
        // at this path.
        File(activity.getString(R.string.sd_resource), "Hippies.mp3").deleteRecursively()
    }

    /**
     * Scrolling alone does not bind the row here. Measuring with unspecified specs and laying out
     * at 480 by 800 makes the holder for position exist, and the !! fails the test if it still
     * does not.
     */
    private fun row(position: Int): View {
        list.scrollToPosition(position)
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(view: View) {
        view.performClick()
        // Idling runs work the click posted, such as adapter refreshes, before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * mPlayer is replaced on each tap, so the shadow is looked up afresh on each call.
     */
    private fun player() = shadowOf(activity.mPlayer)

    private fun adLogs() = ShadowLog.getLogsForTag("Ads").map { it.msg }

    @Test
    fun opensWithSoundListNavigationStopButtonAndAd() {
        // 27 rows: 26 sounds (rows 0 to 25) plus a footer at 26 that has no item_text and opens
        // the store page.
        assertEquals(27, list.adapter!!.itemCount)
        assertEquals("Authority", row(0).findViewById<AppCompatTextView>(R.id.item_text).text)
        assertEquals("Your Awesome", row(25).findViewById<AppCompatTextView>(R.id.item_text).text)
        assertNull(row(26).findViewById(R.id.item_text))
        assertEquals(View.GONE, stopButton.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.navigation).visibility)
        // The order matters: MobileAds is initialised before the first interstitial is loaded.
        assertEquals(listOf("MobileAds initialised with " + activity.getString(R.string.app_unit),
                "Interstitial loaded for " + activity.getString(R.string.ad_unit)), adLogs())
    }

    @Test
    fun tapPlaysRowSoundUntilItCompletes() {
        // The activity already holds a player before any tap, and the first tap releases it.
        val unstarted = activity.mPlayer
        tap(row(1))
        assertEquals(State.END, shadowOf(unstarted).state)
        assertEquals(State.STARTED, player().state)
        assertEquals(R.raw.cartman_hippies, player().sourceResId)
        assertEquals(View.VISIBLE, stopButton.visibility)
        val text = row(1).findViewById<AppCompatTextView>(R.id.item_text)
        assertEquals(Typeface.BOLD, text.typeface.style)
        val icon = row(1).findViewById<AppCompatImageView>(R.id.item_check_image).drawable
        assertEquals(R.drawable.speaker, shadowOf(icon).createdFromResId)

        // Two seconds passes the 1000 ms sound, so completion hides the stop button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, stopButton.visibility)
        val finished = activity.mPlayer
        // A finished player is still released by the next tap, because release does not depend on
        // isPlaying.
        tap(row(2))
        assertEquals(State.END, shadowOf(finished).state)
    }

    @Test
    fun secondTapStopsTheFirstPlayer() {
        tap(row(1))
        val first = activity.mPlayer
        tap(row(2))
        assertEquals(State.END, shadowOf(first).state)
        assertNotSame(first, activity.mPlayer)
        assertEquals(R.raw.cartman_barbrastreisand, player().sourceResId)
        assertEquals(State.STARTED, player().state)
    }

    @Test
    fun stopButtonReleasesPlayerAndKeepsAFreshOne() {
        tap(row(3))
        val playing = activity.mPlayer
        tap(stopButton)
        assertEquals(State.END, shadowOf(playing).state)
        assertEquals(R.raw.cartman_authority, player().sourceResId)
        // After stop, mPlayer is a new prepared player for row 0's sound rather than null.
        assertEquals(State.PREPARED, player().state)
        assertEquals(View.GONE, stopButton.visibility)
    }

    @Test
    fun navigationSwitchesBetweenSongsAndSounds() {
        tap(activity.findViewById(R.id.navigation_music))
        // The music list holds 11 songs. Row 9 is checked to confirm taps now use this list's
        // sounds.
        assertEquals(11, list.adapter!!.itemCount)
        assertEquals("Best Friends", row(0).findViewById<AppCompatTextView>(R.id.item_text).text)
        tap(row(9))
        assertEquals(R.raw.song_pokerface, player().sourceResId)

        tap(activity.findViewById(R.id.navigation_rick))
        assertEquals(27, list.adapter!!.itemCount)
        tap(row(0))
        assertEquals(R.raw.cartman_authority, player().sourceResId)
    }

    @Test
    fun everyTenthTapShowsTheInterstitialAndTheCountStartsAgain() {
        // Six taps raise the count to 6 with no toast. Taps 7 to 9 count down 3, 2, 1.
        for (i in 1..6) tap(row(0))
        assertNull(ShadowToast.getTextOfLatestToast())
        for (left in 3 downTo 1) {
            tap(row(0))
            assertEquals("ad in $left clicks", ShadowToast.getTextOfLatestToast())
        }
        ShadowLog.clear()
        tap(row(0))
        val unit = activity.getString(R.string.ad_unit)
        // Showing the ad fires onAdClosed, and the activity's listener loads the next ad, which
        // gives the shown-then-loaded order.
        assertEquals(listOf("Interstitial shown for $unit", "Interstitial loaded for $unit"), adLogs())
        assertEquals(0, activity.counterAd)

        ShadowLog.clear()
        // A failed load also leads to exactly one new load.
        activity.mInterstitialAd!!.adListener.onAdFailedToLoad(3)
        assertEquals(listOf("Interstitial loaded for $unit"), adLogs())
    }

    private fun ringtoneDialog(position: Int): AlertDialog {
        tap(row(position).findViewById(R.id.ringtone_set))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    private fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The device's media store as the app's era had it, when apps entered their own files. */
    class LegacyMediaStore : ContentProvider() {
        /**
         * Records every insert. An insert returns an id equal to the new count, so the first entry
         * gets id 1.
         */
        val entries = ArrayList<ContentValues>()
        override fun onCreate() = true
        override fun getType(uri: Uri) = "audio/mpeg"
        /**
         * No query finds an existing row.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            entries.add(values!!)
            return ContentUris.withAppendedId(uri, entries.size.toLong())
        }
    }

    @Test
    fun ringtoneIsWrittenEnteredAndSet() {
        // Registered under the authority "media", so MediaStore's content URIs reach this
        // provider.
        val store = Robolectric.setupContentProvider(LegacyMediaStore::class.java, "media")
        val dialog = ringtoneDialog(1)
        // The first ringtone action asks for WRITE_EXTERNAL_STORAGE because firstTime is still
        // false.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // In this dialog the negative button is the one that writes and sets the ringtone.
        press(dialog, DialogInterface.BUTTON_NEGATIVE)

        val file = File(activity.getString(R.string.sd_resource), "Hippies.mp3")
        val sound = activity.resources.openRawResource(R.raw.cartman_hippies).readBytes()
        assertArrayEquals(sound, file.readBytes())
        val entry = store.entries.single()
        assertEquals(file.absolutePath, entry.getAsString(MediaStore.MediaColumns.DATA))
        assertEquals("Hippies", entry.getAsString(MediaStore.MediaColumns.TITLE))
        // The ringtone points at id 1 from the single insert above.
        assertEquals(Uri.parse("content://media/internal/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE))
        assertEquals("ringtone set to Hippies", ShadowToast.getTextOfLatestToast())
        val icon = row(1).findViewById<AppCompatImageView>(R.id.ringtone_set).drawable
        assertEquals(R.drawable.ringtoneon, shadowOf(icon).createdFromResId)
    }

    @Test
    fun ringtoneWithoutWriteSettingsOpensTheSettingsScreen() {
        val appOps = activity.getSystemService(AppOpsManager::class.java)
        // With WRITE_SETTINGS errored, the app cannot change system settings, so it opens the
        // settings screen for its package and writes no file.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.packageName, AppOpsManager.MODE_ERRORED)
        press(ringtoneDialog(1), DialogInterface.BUTTON_POSITIVE)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.action)
        assertEquals(Uri.parse("package:com.daldato.cartmanssoundboard"), started.data)
        assertFalse(File(activity.getString(R.string.sd_resource), "Hippies.mp3").exists())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedSetSaysSoAndLeavesTheRow() {
        // A directory at the file's path makes the write fail, so the set fails, a toast reports
        // it and the row keeps its plain icon.
        File(activity.getString(R.string.sd_resource), "Hippies.mp3").mkdirs()
        press(ringtoneDialog(1), DialogInterface.BUTTON_POSITIVE)
        assertEquals("no setnotification", ShadowToast.getTextOfLatestToast())
        val icon = row(1).findViewById<AppCompatImageView>(R.id.ringtone_set).drawable
        assertEquals(R.drawable.ringtone, shadowOf(icon).createdFromResId)
    }

    @Test
    fun shareCopiesTheSoundAndOpensAChooser() {
        // Share copies the sound to the root of external storage, named after the sound, and
        // starts a chooser that wraps an ACTION_SEND for that file.
        tap(row(2).findViewById(R.id.share_set))
        val file = File(Environment.getExternalStorageDirectory(), "Barbra Streisand.mp3")
        val sound = activity.resources.openRawResource(R.raw.cartman_barbrastreisand).readBytes()
        assertArrayEquals(sound, file.readBytes())
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("audio/*", send.type)
        assertEquals(Uri.fromFile(file).path, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path)
    }

    @Test
    fun footerHidesStopButtonAndOpensTheStorePage() {
        tap(row(26))
        assertEquals(View.GONE, stopButton.visibility)
        val rate = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(Uri.parse("market://details?id=com.daldato.cartmanssoundboard"), rate.data)
    }

    @Test
    fun deniedStoragePermissionIsAskedForAgainUnlessNeverAskAgain() {
        val permissions = arrayOf(WRITE_EXTERNAL_STORAGE)
        // A granted result asks nothing. A denial without a rationale, read as never ask again,
        // also asks nothing.
        activity.onRequestPermissionsResult(2, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        activity.onRequestPermissionsResult(2, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(shadowOf(activity).lastRequestedPermission)

        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        // With a rationale allowed, a denial asks again with the same request code, 2.
        activity.onRequestPermissionsResult(2, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(2, asked.requestCode)
        assertArrayEquals(permissions, asked.requestedPermissions)
    }

    @Test
    fun leavingTheAppStopsTheSound() {
        tap(row(4))
        // Leaving the app stops the player without releasing it, so its state is STOPPED rather
        // than END.
        controller.pause().stop()
        assertEquals(State.STOPPED, player().state)
    }
}
