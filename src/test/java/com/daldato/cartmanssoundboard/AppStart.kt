/*
 * Builds MainActivity through its full setup to the resumed, visible state, with media info set so
 * players can prepare. It prints the text of each row the RecyclerView has actually laid out, then
 * draws the whole window into an ARGB bitmap and writes it as a PNG.
 */
package com.daldato.cartmanssoundboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** Starts the app as the launcher would, prints the names on screen and saves target/app.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // ShadowMediaPlayer needs info for each source before a player can prepare. Here every
        // source lasts 1000 ms and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list_rick)
        // childCount covers only rows laid out on screen, not every adapter item.
        for (i in 0 until list.childCount) {
            // The footer row has no item_text, so a null is printed for it.
            println(list.getChildAt(i).findViewById<TextView?>(R.id.item_text)?.text)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, so the target directory must already
        // exist.
        File("target/app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
