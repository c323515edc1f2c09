/*
 * Backs a RecyclerView of sound tracks in which the last list entry is shown as a footer and every
 * other entry as a track row. The adapter keeps three positions: the highlighted row, the ringtone
 * row and the notification row. onBindViewHolder derives each row's icons and typeface from these
 * positions. Row and footer clicks are forwarded to the OnListClick set through clickListener,
 * which must be set before any click because onClick dereferences it with !!. setList must run
 * before the list is laid out, since getItemCount reads data with !!.
 */
package com.daldato.cartmanssoundboard

import android.graphics.Typeface
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldato.rickandmorty.ricksphrases.OnListClick

class PickleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data: ArrayList<SoundTrack>? = null
    /**
     * Starts at 0, but setList resets it to -1, so after a new list is loaded no row is
     * highlighted until one is clicked.
     */
    private var selectedItem = 0
    /**
     * A value of -1 matches no position, so no ringtone icon is shown as "on" until setRingTone is
     * called.
     */
    private var selectedRingTone = -1
    private var selectedNotification = -1
    internal var onListClick: OnListClick? = null

    fun setList(data: ArrayList<SoundTrack>?) {
        this.data = data
        selectedItem = -1
        selectedRingTone = -1
        selectedNotification = -1
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        val inflater = LayoutInflater.from(parent.context)

        when (viewType) {

            // getItemViewType returns 0 for every position except the last one.
            0 -> {
                val smallTrackItem = inflater.inflate(R.layout.item_sound_track, parent, false)
                holder = MyViewHolder(smallTrackItem)
            }
            1 -> {
                val footerItem = inflater.inflate(R.layout.item_sound_more, parent, false)
                holder = HolderMoreSoon(footerItem)
            }
        }
        // The !! throws for any viewType other than 0 or 1.
        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer position also reads its element, so the list must include an entry for it
        // even though the footer shows no track.
        val element = data!![position]

        if (holder is MyViewHolder) {
            holder.appCompatTextView.text = element.name

            // itemCount - 2 is the last track row before the footer, and its divider is hidden.
            // With 5 entries, position 3 loses its line and position 4 is the footer.
            if (position == itemCount - 2) {
                holder.line.visibility = View.GONE
            } else {
                holder.line.visibility = View.VISIBLE
            }

            if (position == selectedItem) {
                holder.checkImage.setImageResource(R.drawable.speaker)
                holder.appCompatTextView.setTypeface(null, Typeface.BOLD)

            } else {
                holder.checkImage.setImageResource(R.drawable.circle)
                holder.appCompatTextView.setTypeface(null, Typeface.NORMAL)
            }

            // One icon serves both markers, so a row set as the ringtone and a row set as the
            // notification show the same "on" image.
            if (position == selectedRingTone || position == selectedNotification) {
                holder.ringtoneSetImage.setImageResource(R.drawable.ringtoneon)
            } else {
                holder.ringtoneSetImage.setImageResource(R.drawable.ringtone)
            }

        } else if (holder is HolderMoreSoon) {

        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 10 entries, position 9 becomes the footer (type 1) and positions 0 to 8 are track
        // rows (type 0).
        if (position == data!!.size - 1) {
            return 1
        } else if (position == data!!.size - 1) {
            return super.getItemViewType(position)
        } else
            return 0
    }

    fun clickListener(onListClick: OnListClick) {
        this.onListClick = onListClick
    }

    override fun getItemCount() = data!!.size


    /**
     * When type is true, the ringtone position is recorded; when false, the notification position
     * is. Each kind marks only one row, so a new call moves its marker.
     */
    fun setRingTone(selectedItem: Int, type: Boolean) {

        if (type) {
            selectedRingTone = selectedItem
        } else {
            selectedNotification = selectedItem
        }
        notifyItemChanged(selectedItem)
        // Rebinding every row also clears the icon on the row that previously held this marker.
        notifyDataSetChanged()
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        internal val checkImage: AppCompatImageView
        private val shareImage: AppCompatImageView
        internal val ringtoneSetImage: AppCompatImageView
        /**
         * The row's inner view and the itemView both use this holder as their click listener.
         */
        private val fullView: View = itemView.findViewById(R.id.item_sound_track)
        internal val line: View
        internal val appCompatTextView: AppCompatTextView


        init {

            fullView.setOnClickListener(this)

            checkImage = itemView.findViewById(R.id.item_check_image)
            line = itemView.findViewById(R.id.item_line_view)

            appCompatTextView = itemView.findViewById(R.id.item_text)
            appCompatTextView.gravity = Gravity.START
            itemView.setOnClickListener(this)

            ringtoneSetImage = itemView.findViewById(R.id.ringtone_set)
            ringtoneSetImage.setOnClickListener(this)

            shareImage = itemView.findViewById(R.id.share_set)
            shareImage.setOnClickListener(this)

        }

        override fun onClick(v: View) {

            // Every click on a row, including its ringtone and share icons, first highlights the
            // row and reports it through onClick. The icon-specific callback in the when block
            // follows after that.
            selectedItem = adapterPosition
            onListClick!!.onClick(v, selectedItem)
            notifyItemChanged(selectedItem)
            notifyDataSetChanged()

            when (v.id) {
                R.id.ringtone_set -> onListClick!!.onRingTone(selectedItem)
                R.id.share_set -> onListClick!!.onShare(selectedItem)
            }
        }
    }

    /**
     * Holder for the footer entry; a click anywhere on it calls onRate.
     */
    inner class HolderMoreSoon(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            onListClick!!.onRate()
        }
    }

}
