/*
 * Binds a list of notes to recycled item views. Each item shows the note's title, a thumbnail read
 * from its file path, and a check mark when the note is in selectedValues. Taps, long presses and
 * menu-button taps are passed to the listener with the item's position and note. This adapter
 * never changes selectedValues, so code that changes the selection must also ask the adapter to
 * redraw.
 */
package jp.sn.alonesoft.simplehandwritingmemo.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import jp.sn.alonesoft.simplehandwritingmemo.R
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData
import jp.sn.alonesoft.simplehandwritingmemo.listener.OnImageListItemListener

class ImageListAdapter(private val context: Context, private val values: ArrayList<NoteData>, private val listener: OnImageListItemListener) : RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {
	private val IMAGE_SIZE = 256
	/**
	 * Membership is tested with contains, so it relies on NoteData equality.
	 */
	val selectedValues = ArrayList<NoteData>()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_recycler, parent, false)
		return ViewHolder(view)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val data = values[holder.adapterPosition]
		holder.title.text = data.title

		try {
			// Both caches are skipped, so every bind decodes the file again and a file redrawn at
			// the same path shows its new content.
			val options = RequestOptions()
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.centerInside()

			Glide.with(context)
				.load(data.filePath)
				.apply(options)
				.into(holder.image)
		} catch (e: Exception) {
			// Only exceptions thrown while the request is being set up reach this branch; it shows
			// the failure icon instead.
			e.printStackTrace()
			holder.image.setImageResource(R.drawable.ic_image_load_failed_black_24dp)
		}

		// The listeners are set again on every bind and read adapterPosition when the click
		// happens, so a recycled view reports its current position.
		holder.ll.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				listener.onItemClickListener(holder.adapterPosition, data)
			}
		})

		holder.ll.setOnLongClickListener(object : View.OnLongClickListener {
			override fun onLongClick(view: View?): Boolean {
				listener.onItemLongClickListener(holder.adapterPosition, data)
				// Returning true consumes the long press, so a normal click does not also fire.
				return true
			}
		})

		holder.buttonMenu.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				listener.onMenuButtonClick(holder.adapterPosition, data)
			}

		})

		// Both branches are needed because a recycled holder keeps the visibility from its
		// previous note.
		if (selectedValues.contains(data)) {
			holder.imageChecked.visibility = View.VISIBLE
		} else {
			holder.imageChecked.visibility = View.GONE
		}
	}

	override fun getItemCount(): Int {
		return values.size
	}

	inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		/**
		 * The root of the item layout must be a ViewGroup, or this cast throws.
		 */
		val ll: ViewGroup = itemView as ViewGroup
		val image = ll.findViewById<ImageView>(R.id.image_save)
		val title = ll.findViewById<TextView>(R.id.text_title)
		val buttonMenu = ll.findViewById<ImageButton>(R.id.button_menu)
		val imageChecked = ll.findViewById<View>(R.id.view_checked)
	}
}
