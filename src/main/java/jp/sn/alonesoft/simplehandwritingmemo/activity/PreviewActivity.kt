/*
 * Shows the saved notes as full-screen pages that the user swipes through, starting at the page
 * index passed in the intent. onCreate reads the notes from the database and fills the shared
 * pathList. When the activity is recreated, pathList is refilled from the saved state instead. The
 * pager builds each page from its position alone, so page order must match pathList. Swiping
 * updates the title and the remembered position, which the edit button uses to find the note to
 * open in DrawActivity.
 */
package jp.sn.alonesoft.simplehandwritingmemo.activity

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import jp.sn.alonesoft.simplehandwritingmemo.R
import jp.sn.alonesoft.simplehandwritingmemo.constant.MyConst
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData
import jp.sn.alonesoft.simplehandwritingmemo.db.MySOH
import jp.sn.alonesoft.simplehandwritingmemo.fragment.PreviewFragment
import jp.sn.alonesoft.simplehandwritingmemo.util.SQLUtil

class PreviewActivity : AppCompatActivity() {
	companion object {
		/**
		 * Lives in the companion object, so every instance shares it and it outlives a single
		 * activity; each onCreate empties it and refills it, and its indices are the pager
		 * positions.
		 */
		val pathList = ArrayList<String>()
	}

	private val values = ArrayList<NoteData>()
	/**
	 * Starts from the intent extra, is replaced by the saved value after recreation, and then
	 * follows every page change.
	 */
	private var selectedPosition = 0
	private var db: SQLiteDatabase? = null

	private lateinit var buttonEdit: ImageButton
	private lateinit var buttonBack: ImageButton
	private lateinit var textTitle: TextView

	private lateinit var toolbarArea: ViewGroup

	private lateinit var viewPager: ViewPager
	private lateinit var adapter: ImagePagerAdapter

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_preview)

		if (db == null) {
			db = MySOH(this).writableDatabase
		}

		// An intent without the extra starts at page 0.
		selectedPosition = if (intent != null) {
			intent.getIntExtra(MyConst.BUNDLE_KEY_SELECTED_PAGE_IDX, 0)
		} else {
			0
		}

		// Saved state takes priority over the intent. The ad service is set up only on a fresh
		// start, and each new ad view gets its request.
		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState.getInt("selectedPosition", selectedPosition)
		} else {
			MobileAds.initialize(this, getString(R.string.ad_app_id))
		}
		val mAdView = findViewById<AdView>(R.id.ad_View)
		val adRequest = AdRequest.Builder().build()
		mAdView.loadAd(adRequest)

		values.addAll(SQLUtil.getNoteList(db, this))

		// Empties the shared list first, so paths left by an earlier instance are neither kept nor
		// duplicated by the refill below.
		while (0 < pathList.size) {
			pathList.removeAt(0)
		}

		if (savedInstanceState != null) {
			pathList.addAll(savedInstanceState.getStringArrayList("pathList"))
		} else {
			for (tempData in values) {
				pathList.add(tempData.filePath)
			}
		}
		Log.d("aaa", "パスリストサイズ：" + pathList.size)

		// With no notes there is nothing to page through; returning here leaves the later views
		// unset, so nothing after this point may run.
		if (pathList.isEmpty()) {
			finish()
			return
		}

		toolbarArea = findViewById(R.id.toolbar_area)

		viewPager = findViewById(R.id.image_pager)
		// The page count is fixed at the list size at this moment; notes added later appear only
		// after the activity is recreated.
		adapter = ImagePagerAdapter(supportFragmentManager, pathList.size)
		viewPager.adapter = adapter
		viewPager.currentItem = selectedPosition
		viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {

			}

			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

			}

			// Keeps the title and the remembered position in step with the page that is shown.
			override fun onPageSelected(position: Int) {
				textTitle.text = values[position].title

				selectedPosition = position
			}
		})

		buttonEdit = findViewById(R.id.button_edit)
		buttonEdit.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				// Finds the note by the file path at the current index, so the edit always matches
				// the visible page.
				val noteData: NoteData? = SQLUtil.getNoteData(db, this@PreviewActivity, PreviewActivity.pathList[selectedPosition])

				val intent = Intent(this@PreviewActivity, DrawActivity::class.java)
				intent.putExtra(MyConst.BUNDLE_KEY_NOTE_DATA, noteData)
				startActivity(intent)
			}
		})
		// The listener stays attached even while the button is hidden.
		buttonEdit.visibility = View.GONE

		buttonBack = findViewById(R.id.button_back)
		buttonBack.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				finish()
			}
		})

		textTitle = findViewById(R.id.text_title)
		// For example, with selectedPosition 2 the title shows the third note.
		textTitle.text = values[selectedPosition].title
	}

	override fun onStart() {
		super.onStart()
	}

	override fun onDestroy() {
		super.onDestroy()
		db?.close()
	}

	override fun onSaveInstanceState(outState: Bundle?) {
		super.onSaveInstanceState(outState)
		// Stores the pager's current item, which is the page actually on screen.
		outState?.putInt("selectedPosition", viewPager.currentItem)

		outState?.putStringArrayList("pathList", pathList)
	}

	// Toggles the toolbar between visible and invisible
	fun clickPage() {
		if (toolbarArea.visibility == View.VISIBLE) {
			toolbarArea.visibility = View.INVISIBLE
		} else {
			toolbarArea.visibility = View.VISIBLE
		}

	}

	/**
	 * Each page gets only its index; the state adapter can drop off-screen fragments and rebuild
	 * them later by calling getItem again.
	 */
	class ImagePagerAdapter(fm: FragmentManager, private val mSize: Int) : FragmentStatePagerAdapter(fm) {
		override fun getCount(): Int {
			return mSize
		}

		override fun getItem(position: Int): Fragment = PreviewFragment.newInstance(position)
	}
}
