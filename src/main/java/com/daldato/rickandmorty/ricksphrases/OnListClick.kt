/*
 * Callback contract for list interactions; implementers receive the clicked view or an item index.
 */
package com.daldato.rickandmorty.ricksphrases

import android.view.View

interface OnListClick {

    fun onRate()

    fun onClick(v: View, position: Int)

    fun onRingTone(selectedItem: Int)

    fun onShare(selectedItem: Int)

}
