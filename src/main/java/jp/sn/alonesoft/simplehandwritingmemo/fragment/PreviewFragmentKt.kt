@file:JvmName("PreviewFragmentKt")

package jp.sn.alonesoft.simplehandwritingmemo.fragment

/**
 * This key is shared by newInstance and onCreate; the stored value is an index, not a path.
 */
val IMAGE_DATA_EXTRA = "res_image_path"
