/*
 * Shows a scrolling list of sound clips and lets the user switch between two fixed lists from the
 * bottom navigation bar. A single MediaPlayer is shared by loading, stopping and the floating stop
 * button, which is hidden whenever nothing plays. A dialog sets the chosen clip as ringtone or
 * notification sound, after asking for system-settings write access where the platform needs it.
 * Interstitial ads are loaded at start and reloaded after each close or failed load. `soundList`
 * is rebuilt on every tab switch and handed to the adapter, so any item index refers to the list
 * currently shown.
 */
package com.daldato.cartmanssoundboard

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import java.util.ArrayList

/**
 * Implements View.OnClickListener so the floating button can use the activity itself as its
 * listener; onClick picks the action by view id.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {

    private var recyclerView: RecyclerView? = null
    private var mAdapter: PickleAdapter? = null
    /**
     * Replaced with a new list by prepareRickData or prepareMusicData; setRing and the player code
     * index into whichever list is current.
     */
    var soundList: ArrayList<SoundTrack>? = null
    /**
     * `m_currentToast` keeps the last toast so showToast can cancel it before showing the next.
     */
    var mPlayer: MediaPlayer? = null; var m_currentToast: Toast? = null
    var floatingBtn: FloatingActionButton? = null
    internal var mInterstitialAd: InterstitialAd? = null
    var firstTime : Boolean = false
    var counterAd : Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loadAds()

        recyclerView = findViewById(R.id.list_rick)
        floatingBtn = findViewById(R.id.floating_pause)
        // These views must be found before loadList runs, because loadList dereferences
        // `floatingBtn` and `recyclerView` with `!!`.
        floatingBtn!!.setOnClickListener(this)
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        loadList()

    }

    fun requestWritePermission() {
        // Uses request code MULTIPLE_PERMISSIONS (2); the answer arrives in
        // onRequestPermissionsResult below.
        ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), MULTIPLE_PERMISSIONS)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When the first result is denied, the same permissions are requested again under the same
        // code, unless the user chose never to be asked again.
        if (requestCode == MULTIPLE_PERMISSIONS) {
            // An empty result array, as when the request is cancelled, skips the repeat request.
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                ActivityCompat.requestPermissions(this, permissions, MULTIPLE_PERMISSIONS)
            }
        }
    }

    private fun loadAds() {
        // Ad Mob Init
        MobileAds.initialize(this, getString(R.string.app_unit))
        // Both the app id and the ad unit id come from string resources.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = getString(R.string.ad_unit)

        mInterstitialAd!!.loadAd(AdRequest.Builder().build())

        // Reloading after a close keeps a fresh ad ready for the next show; a failed load is
        // retried at once.
        mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            }

            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            }
        }

    }

    private fun loadList() {
        prepareRickData()

        // MediaPlayer.create returns a prepared but unstarted player for the first clip in the
        // list. If it returns null, the `!!` below throws inside the try, and the catch shows a
        // toast instead.
        mPlayer = MediaPlayer.create(this, soundList!![0].soundId)
        try {
            if (mPlayer!!.isPlaying) {
                mPlayer!!.stop()
                mPlayer!!.reset()
                mPlayer!!.release()
            }

            // Hides the stop button as soon as a clip finishes on its own.
            mPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer) {
                    floatingBtn!!.visibility = View.GONE
                }
            })
            // This player is not started, so the stop button stays hidden until a sound plays.
            floatingBtn!!.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("sound Problem restart app")
        }

        // The adapter receives the same list object that `soundList` points to; tab switches pass
        // it a new list through setList.
        mAdapter = PickleAdapter()
        mAdapter!!.setList(soundList)

        // Plays the tapped sound
        mAdapter!!.clickListener(SoundListClickListener(this))
        // Uses a vertical linear layout with default item animations.
        val manager = LinearLayoutManager(applicationContext)
        recyclerView!!.layoutManager = manager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
    }

    private fun  prepareRickData(){
        // Builds a new list on each call. Index 0 ("Authority") is the clip loaded into the idle
        // player by loadList and onClick.
        soundList = ArrayList()
        soundList!!.add(SoundTrack("Authority", R.raw.cartman_authority))
        soundList!!.add(SoundTrack("Hippies", R.raw.cartman_hippies))
        soundList!!.add(SoundTrack("Barbra Streisand", R.raw.cartman_barbrastreisand))
        soundList!!.add(SoundTrack("Butmom", R.raw.cartman_butmom))
        soundList!!.add(SoundTrack("Kitty", R.raw.cartman_kitty))
        soundList!!.add(SoundTrack("Cripple Fight", R.raw.cartman_cripplefight))
        soundList!!.add(SoundTrack("Crying Long", R.raw.cartman_cryinglong))
        soundList!!.add(SoundTrack("Fuck Fuckity", R.raw.cartman_fuckfuckity))
        soundList!!.add(SoundTrack("Kick Ass", R.raw.cartman_kickass))
        soundList!!.add(SoundTrack("Kitchen", R.raw.cartman_kitchen))
        soundList!!.add(SoundTrack("Nyanyanya", R.raw.cartman_nyanyanya))
        soundList!!.add(SoundTrack("Kyle", R.raw.cartman_kyle))
        soundList!!.add(SoundTrack("Laughing", R.raw.cartman_laughing))
        soundList!!.add(SoundTrack("Mindbattle", R.raw.cartman_mindbattle))
        soundList!!.add(SoundTrack("Screw you guys", R.raw.cartman_screwyouguys))
        soundList!!.add(SoundTrack("Nanana", R.raw.cartman_nanana))
        soundList!!.add(SoundTrack("No it isnt", R.raw.cartman_noitisnt))
        soundList!!.add(SoundTrack("Scanning Mexicans", R.raw.cartman_scaningmaxicans))
        soundList!!.add(SoundTrack("Suck my Balls", R.raw.cartman_suckmyballs))
        soundList!!.add(SoundTrack("Telekinetic", R.raw.cartman_telekinetic))
        soundList!!.add(SoundTrack("Thats Better", R.raw.cartman_thatsbetter))
        soundList!!.add(SoundTrack("Tickle", R.raw.cartman_tickle))
        soundList!!.add(SoundTrack("Weak", R.raw.cartman_weak))
        soundList!!.add(SoundTrack("Whatever", R.raw.cartman_whatever))
        soundList!!.add(SoundTrack("Would you Like long", R.raw.cartman_wouldyoulikelong))
        soundList!!.add(SoundTrack("Your Awesome", R.raw.cartman_your_awesome))
        soundList!!.add(SoundTrack("your awesome", R.raw.cartman_your_awesome))

    }

    private fun  prepareMusicData(){
        // Same pattern as prepareRickData. On this tab, index 0 ("Best Friends") becomes the clip
        // onClick reloads into the player.
        soundList = ArrayList()
        soundList!!.add(SoundTrack("Best Friends", R.raw.song_bestfriends))
        soundList!!.add(SoundTrack("Blues", R.raw.song_blues))
        soundList!!.add(SoundTrack("California for the homeless", R.raw.song_californiananah))
        soundList!!.add(SoundTrack("Gay Fish", R.raw.song_gayfish))
        soundList!!.add(SoundTrack("Cheesy poofs", R.raw.song_cheesypoofs))
        soundList!!.add(SoundTrack("mkay", R.raw.song_mkay))
        soundList!!.add(SoundTrack("Trapper keeper", R.raw.song_trapperkeeper))
        soundList!!.add(SoundTrack("Uncle fucker", R.raw.song_unclefucker))
        soundList!!.add(SoundTrack("Lets fighting Love", R.raw.song_letsfightinglove))
        soundList!!.add(SoundTrack("Poker Face", R.raw.song_pokerface))
        soundList!!.add(SoundTrack("poker face", R.raw.song_pokerface))

    }

    companion object {
        /**
         * Request code shared by requestWritePermission and onRequestPermissionsResult.
         */
        private const val MULTIPLE_PERMISSIONS = 2
    }

    override fun onStop() {
        super.onStop()
        try {
            // Stops playback when the activity leaves the screen. The player is kept and only
            // released in onDestroy.
            if(mPlayer!!.isPlaying){
                mPlayer!!.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The `?.` skips release when no player was ever assigned.
        mPlayer?.release()
    }

    internal fun showToast(text: String) {
        // Cancelling first keeps toasts from queuing, so only the newest message is on screen.
        if (m_currentToast != null) {
            m_currentToast!!.cancel()
        }

        m_currentToast = Toast.makeText(this, text, Toast.LENGTH_LONG)
        m_currentToast!!.show()
    }

    /**
     * `selectedItem` is an index into the current `soundList`. The positive button sets a
     * notification sound and the negative button sets a ringtone, both through setRing.
     */
    fun showSimpleDialog(context: Context, titleResourceId: Int, messageResourceId: Int, cancelable: Boolean, selectedItem: Int) {
        val builder = android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogStyle)
        builder.setTitle(titleResourceId)
        builder.setMessage(messageResourceId)
        if (titleResourceId != -1) {
            builder.setTitle(titleResourceId)
        }
        builder.setCancelable(cancelable)
        builder.setPositiveButton(R.string.set_notifiction) { dialog, _ ->
            setRing(false, selectedItem)
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.set_ringtone) { dialog, _ ->
            setRing(true, selectedItem)
            dialog.dismiss()
        }

        builder.show()
    }

    private fun setRing(isRing:Boolean, selectedItem : Int) {
        // From API 23 (M), writing system sound settings needs a permission the user grants on a
        // settings screen. Without it, that screen is opened for this package and the method
        // returns with nothing set, so the user must choose again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.System.canWrite(applicationContext)) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:" + application.packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.startActivity(intent)
            return
        }else {
            // PickleRickUtils.setAsRing reports success as a Boolean. On success the adapter is
            // told which item and which kind were set, so it can update that row.
            val isSuccessful = PickleRickUtils.setAsRing(this, soundList!![selectedItem].soundId,
                    soundList!![selectedItem].name!!, isRing)
            if (isSuccessful) {
                Log.i("RingTone", "Ringtone Set to Resource: " + soundList!![selectedItem].name)
                showToast((if (isRing) "ringtone" else "notification") + " set to " + soundList!![selectedItem].name)
                mAdapter!!.setRingTone(selectedItem, isRing)
            } else {
                Log.i("RingTone", "no set")
                showToast("no set" + (if(isRing) "ringtone" else "notification"))
            }
        }

    }

    /**
     * Each tab rebuilds `soundList` and gives it to the adapter. Returning true marks the tab as
     * selected, and any other item id returns false, leaving the selection unchanged.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_rick -> {
                prepareRickData()
                mAdapter!!.setList(soundList)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_music -> {
                prepareMusicData()
                mAdapter!!.setList(soundList)
                return@OnNavigationItemSelectedListener true
            }

        }
        false
    }

    /**
     * Only the floating stop button is routed here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.floating_pause -> {
                try {
                    // Stops and resets a playing player and releases it in every case, so the old
                    // native player is freed before a new one replaces it.
                    if (mPlayer != null){
                        if (mPlayer!!.isPlaying) {
                            mPlayer!!.stop()
                            mPlayer!!.reset()
                        }
                        mPlayer!!.release()
                    }
                    // Creates a fresh idle player from index 0 of the list now shown, so later
                    // code finds a non-null `mPlayer`. It then hides the stop button, since
                    // nothing plays.
                    mPlayer = MediaPlayer.create(this, soundList!![0].soundId)
                    floatingBtn!!.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
