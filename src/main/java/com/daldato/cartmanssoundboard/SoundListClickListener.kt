/*
 * Turns the sound list's row actions into work on MainActivity: a tap plays that row's sound and
 * counts toward an interstitial ad, ringtone and share ask once for storage permission, and rate
 * opens the store page. The listener keeps no state of its own. The player, the stop button, the
 * tap counter, the permission flag and the toast all live on MainActivity, so each call reads and
 * changes them there.
 */
package com.daldato.cartmanssoundboard

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.view.View
import com.daldato.rickandmorty.ricksphrases.OnListClick

class SoundListClickListener(private val mainActivity: MainActivity) : OnListClick {


    override fun onClick(v: View, position: Int) {
        try {

            // Only one player exists at a time. The old one is stopped and reset only while it
            // plays, but it is always released, so a finished player is freed too.
            if (mainActivity.mPlayer != null) {
                if (mainActivity.mPlayer!!.isPlaying) {
                    mainActivity.mPlayer!!.stop()
                    mainActivity.mPlayer!!.reset()
                }
                mainActivity.mPlayer!!.release()
            }
            // A position past soundList throws here. The catch swallows it, so nothing plays, but
            // the tap still counts toward the ad.
            mainActivity.mPlayer = MediaPlayer.create(mainActivity, mainActivity.soundList!![position].soundId)
            mainActivity.mPlayer!!.setOnCompletionListener { mainActivity.floatingBtn!!.visibility = View.GONE }

            mainActivity.mPlayer!!.start()
            mainActivity.floatingBtn!!.visibility = View.VISIBLE

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Taps 7, 8 and 9 show "ad in 3", "2" and "1 clicks" (10 minus the count). The tenth tap
        // makes the count 10, so it resets to 0 and shows the ad.
        mainActivity.counterAd++
        if (mainActivity.counterAd > 9) {
            mainActivity.counterAd = 0
            try {
                mainActivity.mInterstitialAd!!.show()
            } catch (e: Exception) {

            }

            // Clears the countdown toast so it does not stay over the ad.
            if (mainActivity.m_currentToast != null) {
                mainActivity.m_currentToast!!.cancel()
            }
        } else if (7 <= mainActivity.counterAd && 9 >= mainActivity.counterAd) {
            mainActivity.showToast("ad in " + (10 - mainActivity.counterAd) + " clicks")

        }
    }

    override fun onRingTone(selectedItem: Int) {

        // firstTime is shared with onShare and is set even when the request is refused, so the
        // permission is asked for at most once across both actions.
        if (!mainActivity.firstTime) {
            if (ActivityCompat.checkSelfPermission(mainActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mainActivity.requestWritePermission()
            }
            mainActivity.firstTime = true
        }

        mainActivity.showSimpleDialog(mainActivity, R.string.alert_title, R.string.aert_body, true, selectedItem)

    }

    override fun onRate() {
        mainActivity.floatingBtn!!.visibility = View.GONE
        mainActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mainActivity.packageName)))
    }

    override fun onShare(selectedItem: Int) {
        if (!mainActivity.firstTime) {
            if (ActivityCompat.checkSelfPermission(mainActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mainActivity.requestWritePermission()
            }
            mainActivity.firstTime = true

        }

        SendUtil.sendAppAudio(mainActivity, mainActivity.soundList!![selectedItem].soundId, mainActivity.soundList!![selectedItem].name!!)

    }
}
