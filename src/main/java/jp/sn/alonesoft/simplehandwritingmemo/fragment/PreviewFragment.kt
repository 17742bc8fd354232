/*
 * Shows one image from PreviewActivity.pathList, chosen by the position that newInstance stores in
 * the arguments. onCreate reads that position into imageNum, onCreateView inflates the layout and
 * loads the image with Glide, and onStart loads it again whenever the fragment starts. Taps on the
 * image are passed to the hosting PreviewActivity.
 */
package jp.sn.alonesoft.simplehandwritingmemo.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView

import jp.sn.alonesoft.simplehandwritingmemo.R
import jp.sn.alonesoft.simplehandwritingmemo.activity.PreviewActivity

/**
 * Bundle key under which the position is stored; it holds an Int index into
 * PreviewActivity.pathList.
 */
val IMAGE_DATA_EXTRA = "res_image_path"

/**
 * プレビューの画像を表示するFragment
 */
class PreviewFragment : Fragment() {
    /**
     * Stays -1 when the fragment was created without arguments.
     */
    private var imageNum = -1 //表示させるイメージ画像の管理番号
    private var imageView: ImageView? = null

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments exist but lack the key, getInt returns 0, so the first path is used.
        imageNum = if (arguments != null) arguments!!.getInt(IMAGE_DATA_EXTRA) else -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_preview, container, false)
        imageView = v.findViewById<ImageView>(R.id.attach_image)
        try {
            // Disk and memory caches are both skipped, so each load reads the file as it is on
            // disk at that moment.
            val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE) //ディスクキャッシュを使わない
                    .skipMemoryCache(true).centerInside()
            Glide.with(this).load(PreviewActivity.pathList[imageNum]).apply(options).into(imageView!!)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("aaa", "filePath: " + PreviewActivity.pathList[imageNum])
        }

        // The click handler is only attached when attach_image is a PhotoView; the activity check
        // also covers a detached fragment, where activity is null.
        if (imageView is PhotoView) {
            val photoView = imageView as PhotoView
            photoView.setOnClickListener {
                if (activity is PreviewActivity) {
                    val pa = activity as PreviewActivity
                    pa.clickPage()
                }
            }
        }
        return v
    }

    override fun onStart() {
        super.onStart()
        try {
            val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerInside()
            // imageView was set in onCreateView, which runs before onStart, so the non-null
            // assertion holds here.
            Glide
                    .with(this)
                    .load(PreviewActivity.pathList[imageNum])
                    .apply(options)
                    .into(imageView!!)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("aaa", "filePath: " + PreviewActivity.pathList[imageNum])
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    companion object {
        /**
         * The position goes into the arguments Bundle, so it survives when the system recreates
         * the fragment.
         */
        fun newInstance(position: Int): PreviewFragment {
            val f = PreviewFragment()
            val args = Bundle()
            args.putInt(IMAGE_DATA_EXTRA, position)
            f.arguments = args
            return f
        }
    }
}
