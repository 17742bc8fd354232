/*
 * Shows the saved handwriting memos from the SQLite database as a grid, and handles the actions
 * that can be run on them: open, rename, delete, preview, share, export and multi-delete. The
 * `values` list is one shared instance handed to `ImageListAdapter`; every reload, delete and
 * rename changes that list in place and then notifies the adapter. Lifecycle order matters.
 * `onCreate` opens the database, `onCreateView` finds the RecyclerView, `onStart` builds or
 * reloads the list, and `onDestroy` closes the database. Share and export keep the chosen memo in
 * `copyNoteData` while a storage permission request may still be pending.
 */
package jp.sn.alonesoft.simplehandwritingmemo.fragment

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.TextInputEditText
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import jp.sn.alonesoft.simplehandwritingmemo.R
import jp.sn.alonesoft.simplehandwritingmemo.activity.DrawActivity
import jp.sn.alonesoft.simplehandwritingmemo.activity.MainActivity
import jp.sn.alonesoft.simplehandwritingmemo.activity.PreviewActivity
import jp.sn.alonesoft.simplehandwritingmemo.adapter.DialogMenuAdapter
import jp.sn.alonesoft.simplehandwritingmemo.adapter.ImageListAdapter
import jp.sn.alonesoft.simplehandwritingmemo.constant.MyConst
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.DialogMenuData
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData
import jp.sn.alonesoft.simplehandwritingmemo.db.MySOH
import jp.sn.alonesoft.simplehandwritingmemo.listener.OnImageListItemListener
import jp.sn.alonesoft.simplehandwritingmemo.manager.WrapContentLinearLayoutManager
import jp.sn.alonesoft.simplehandwritingmemo.util.MyUtil
import jp.sn.alonesoft.simplehandwritingmemo.util.SPUtil
import jp.sn.alonesoft.simplehandwritingmemo.util.SQLUtil

class MainFragment : Fragment(), OnImageListItemListener {

    /**
     * Selection-mode callbacks. The delete entry is added without an item id, so clicks are
     * matched by comparing the title string. Every way the mode ends (a confirmed delete, the back
     * key, or `onStop`) runs `onDestroyActionMode`, which resets the selection and reloads the
     * list.
     */
    private val actionModeCallbacks = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            multiSelect = true
            menu.add(context!!.getString(R.string.menu_title_delete))
            return true
        }
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework the menu built in `onCreateActionMode` was left
            // unchanged.
            return false
        }
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.title == context!!.getString(R.string.menu_title_delete)) {
                // The adapter's own selection list is passed as is, not a copy. The confirm dialog
                // reads it before the mode is finished, because finishing the mode clears it.
                showDeleteItemsConfDialog(adapter!!.selectedValues)
                return true
            }
            return false
        }
        override fun onDestroyActionMode(mode: ActionMode) {
            multiSelect = false
            // The selection is cleared before the reload, so the reloaded rows start with nothing
            // selected.
            adapter!!.selectedValues.clear()
            updateList()
            actionMode = null
        }
    }

    private var recyclerView: RecyclerView? = null
    internal var itemDecoration: RecyclerView.ItemDecoration? = null
    private var actionMode: ActionMode? = null
    internal var db: SQLiteDatabase? = null
    /**
     * Holds the menu or sort dialog that is currently open, so an item click in its list can
     * dismiss it.
     */
    internal var showDialog: AlertDialog? = null
    private var multiSelect = false
    /**
     * Created once in `createList` and then only emptied and refilled, never replaced, because the
     * adapter keeps a reference to this exact list.
     */
    internal var values: ArrayList<NoteData>? = null
    internal var adapter: ImageListAdapter? = null
    /**
     * The memo picked for share or export, kept until `checkPermission` or
     * `onRequestPermissionsResult` runs the action. `imageOutput` and `shareImage` set it back to
     * null in their `finally` blocks.
     */
    private var copyNoteData: NoteData? = null
    companion object {
        private val SPACE = 2
        private val MIN_WIDTH_DP = SPACE + 100
        /**
         * These request codes identify the permission request and also choose which action runs
         * once permission is granted.
         */
        val REQUEST_CODE_OUTPUT_IMAGE = 101
        val REQUEST_CODE_SHARE_IMAGE = 102
    }
    private var imageSize = 0
    private var spacingSize = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened once per fragment instance; `onDestroy` closes it.
        if (db == null) {
            val helper = MySOH(activity)
            db = helper.getWritableDatabase()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_main,container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        // This linear layout is only temporary; `createList` replaces it with a grid.
        recyclerView!!.layoutManager =
                WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        return view
    }

    override fun onStart() {
        super.onStart()
        // On the first start the list and adapter are built. On later starts the rows are reloaded
        // from the database, so changes made while the fragment was stopped are shown.
        if (adapter == null) {
            createList()
        } else {
            updateList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        db?.close()
    }

    override fun onStop() {
        super.onStop()
        multiSelect = false
        adapter?.selectedValues?.clear()
        // Finishing the mode also runs `onDestroyActionMode`, which clears the selection again and
        // reloads the list.
        actionMode?.finish()
        actionMode = null
    }

    private fun createList() {
        values = ArrayList<NoteData>()
        values!!.addAll(SQLUtil.getNoteList(db, activity))
        adapter = ImageListAdapter(activity!!, values!!, this)
        // The number of grid columns comes from preferences. `changeGridCount` rebuilds the layout
        // manager when that setting changes.
        recyclerView!!.layoutManager = GridLayoutManager(activity, SPUtil.getGridCount(context))
        recyclerView!!.adapter = adapter
    }

    fun updateList() {
        // The list is emptied one item at a time, always from index 0, until it is empty. For
        // example, with 3 items it removes index 0 three times.
        while (0 < values!!.size) {
            values!!.removeAt(0)
        }
        val tempList = SQLUtil.getNoteList(db, activity)
        values!!.addAll(tempList)
        // The adapter is notified on the UI thread only after the list has been fully refilled.
        activity!!.runOnUiThread(object : Runnable {
            override fun run() {
                adapter!!.notifyDataSetChanged()
            }
        })
    }

    fun changeGridCount() {
        recyclerView!!.layoutManager = GridLayoutManager(activity, SPUtil.getGridCount(context))
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Builds the per-memo menu. Clicks are matched by title, not by position, so the entries can
     * be reordered without changing what each one does.
     */
    private fun showItemMenu(notePosition: Int, pNoteData: NoteData) {
        val alert = AlertDialog.Builder(activity!!)
        val listView = LayoutInflater.from(activity).inflate(R.layout.dialog_menu_layout, null) as ListView
        alert.setTitle(R.string.dialog_title_menu)
        alert.setView(listView)
        val dataList = ArrayList<DialogMenuData>()
        dataList.add(DialogMenuData(getString(R.string.menu_title_edit)
                , R.drawable.ic_title_black_24dp))
        dataList.add(DialogMenuData(getString(R.string.menu_title_delete)
                , R.drawable.ic_delete_black_24dp))
        dataList.add(DialogMenuData(getString(R.string.menu_title_preview)
                , R.drawable.ic_remove_red_eye_black_24dp))
        dataList.add(DialogMenuData(getString(R.string.menu_title_share)
                , R.drawable.ic_share_black_24dp))
        dataList.add(DialogMenuData(getString(R.string.menu_title_image_output)
                , R.drawable.ic_image_black_24dp))
        val menuAdapter = DialogMenuAdapter(activity, dataList)
        menuAdapter.setDisplayIcon(true)
        listView.adapter = menuAdapter
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The menu dialog is dismissed before the chosen action opens its own dialog or
                // activity.
                if (showDialog != null) {
                    showDialog!!.dismiss()
                    showDialog = null
                }
                val data = parent.getItemAtPosition(position) as DialogMenuData
                if (data.menuTitle == getString(R.string.menu_title_delete)) {
                    showDeleteConf(pNoteData)
                } else if (data.menuTitle == getString(R.string.menu_title_share)) {
                    // The memo is stored before the permission check, because the action may only
                    // run later in `onRequestPermissionsResult`.
                    copyNoteData = pNoteData
                    checkPermission(REQUEST_CODE_SHARE_IMAGE)
                } else if (data.menuTitle == getString(R.string.menu_title_preview)) {
                    val intent = Intent(context!!, PreviewActivity::class.java)
                    // The grid position is passed as the page index for the preview screen.
                    intent.putExtra(
                            MyConst.BUNDLE_KEY_SELECTED_PAGE_IDX, notePosition)
                    startActivity(intent)
                } else if (data.menuTitle == getString(R.string.menu_title_image_output)) {
                    copyNoteData = pNoteData
                    checkPermission(REQUEST_CODE_OUTPUT_IMAGE)
                } else if (data.menuTitle == getString(R.string.menu_title_edit)) {
                    showTitleEditDialog(pNoteData)
                }
            }
        }
        // The close button has no listener, so it only dismisses the dialog.
        alert.setPositiveButton(R.string.dialog_button_close, null)
        showDialog = alert.show()
    }

    private fun showDeleteConf(pNoteData: NoteData) {
        val alert = AlertDialog.Builder(activity!!)
        alert.setTitle(R.string.dialog_title_conf)
        alert.setMessage(R.string.message_delete_memo)
        alert.setPositiveButton(R.string.dialog_button_ok,
                object: DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                        deleteImage(pNoteData)
                    }
                })
        alert.setNegativeButton(R.string.dialog_button_cancel, null)
        alert.show()
    }

    private fun showDeleteItemsConfDialog(pDeleteList: ArrayList<NoteData>) {
        val alert = AlertDialog.Builder(activity!!)
        alert.setTitle(R.string.dialog_title_conf)
        alert.setMessage(R.string.message_delete_memo)
        alert.setPositiveButton(R.string.dialog_button_ok,
                object: DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                        // All deletions run before `actionMode.finish()`, because finishing clears
                        // the list being iterated here.
                        for (pNoteData in pDeleteList) {
                            deleteImage(pNoteData)
                        }
                        actionMode?.finish()
                    }
                })
        alert.setNegativeButton(R.string.dialog_button_cancel, null)
        alert.show()
    }

    private fun deleteImage(pNoteData: NoteData) {
        val deleteFile = File(pNoteData.filePath)
        // The database row is removed when the file is gone, also when it was already missing; a
        // file that could not be deleted keeps its row, and is shown as gone until the next reload.
        val isSuccess = deleteFile.delete()
        if (isSuccess || !deleteFile.exists()) {
            SQLUtil.deleteNote(db, pNoteData)
        }
        // The UI list is updated on the UI thread even when the database row was kept.
        activity!!.runOnUiThread(object: Runnable {
            override fun run() {
                // The loop range is fixed at its start. For example, deleting B from [A, B, C]
                // removes index 1 and calls `notifyItemRemoved(1)`; without the `break`, i = 2
                // would then read past the now two-item list.
                for (i in 0..(values!!.size - 1)) {
                    if (values!![i] == pNoteData) {
                        values!!.remove(pNoteData)
                        adapter!!.notifyItemRemoved(i)
                        break
                    }
                }
            }
        })
    }


    private fun checkPermission(requestCode:Int) {
        // With permission already granted the action runs at once. Otherwise the system request is
        // made with the same code, and `onRequestPermissionsResult` finishes the job.
        if (ContextCompat.checkSelfPermission(activity!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if(requestCode == REQUEST_CODE_OUTPUT_IMAGE) {
                imageOutput()
            } else if (requestCode == REQUEST_CODE_SHARE_IMAGE) {
                shareImage()
            }
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        // Only one permission is requested, so only the first result is checked. An empty result
        // array, as when the request is cancelled, gets the same toast as a denial.
        if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(requestCode == REQUEST_CODE_OUTPUT_IMAGE) {
                imageOutput()
            } else if (requestCode == REQUEST_CODE_SHARE_IMAGE) {
                shareImage()
            }
        } else {
            MyUtil.showMessageToast(activity,
                    getString(R.string.message_plz_grant_permissions))
        }
    }

    // Copies the selected memo image into a folder on external storage and returns the new path
    private fun copyImage(): String {
        // `copyNoteData` must have been set before this is called. The copy throws `IOException`
        // to the caller instead of handling it.
        val filePath = copyNoteData!!.filePath
        val src = File(filePath)
        var saveFileName = Environment.getExternalStorageDirectory().absolutePath
        saveFileName += File.separator + MyConst.ROOT_DIRECTORY_NAME
        val root = File(saveFileName)
        if (!root.exists()) {
            // `mkdir` creates only this last folder, so the external storage root must already
            // exist.
            root.mkdir()
        }
        // The file name is the current time in milliseconds plus ".png", for example
        // "1700000000000.png".
        saveFileName += File.separator + System.currentTimeMillis().toString() + ".png"
        val dst = File(saveFileName)
        val input = FileInputStream(src)
        try {
            val out = FileOutputStream(dst)
            try {
                val buf = ByteArray(1024)
                var len = input.read(buf)
                // `read` returns -1 at end of file, which ends the loop. The nested `finally`
                // blocks close the output stream and then the input stream, even when a read or
                // write fails.
                while (len > 0) {
                    out.write(buf, 0, len)
                    len = input.read(buf)
                }
            } finally {
                out.close()
            }
        } finally {
            input.close()
        }
        return saveFileName
    }

    private fun imageOutput() {
        try {
            // On both success and failure the chosen memo is cleared in the `finally` block.
            val filePath = copyImage()
            MyUtil.showMessageToast(activity,
                    "completed.\n" + filePath)
        } catch (e: IOException) {
            e.printStackTrace()
            MyUtil.showMessageToast(activity, "failed.")
        } finally {
            copyNoteData = null
        }
    }

    private fun shareImage() {
        try {
            val filePath = copyImage()
            // From Android N on, a plain file URI given to another app throws
            // `FileUriExposedException`. The copy is therefore shared through a `FileProvider`
            // whose authority is the package name plus ".fileprovider".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val saveFile = File(filePath)
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.setType("image/png")
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        activity!!, activity!!.packageName + ".fileprovider", saveFile))
                startActivity(intent)
                MyUtil.showMessageToast(activity,
                        "crated a file. \n" + filePath)

            } else {
                val saveFile = File(filePath)
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                // Before Android N, the copied file is passed directly as both data and stream.
                intent.setDataAndType(Uri.fromFile(saveFile), "image/png")
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveFile))
                startActivity(intent)
                MyUtil.showMessageToast(activity,
                        "crated a file. \n" + filePath)
            }
        } catch (e: IOException) {
            MyUtil.showMessageToast(activity, "failed.")
        } finally {
            copyNoteData = null
        }
    }

    /**
     * Shows the sort choices with the current one marked. The clicked position is stored as the
     * sort order unchanged, so the order of these entries decides which stored value each one
     * means.
     */
    fun sort() {
        val alert = AlertDialog.Builder(activity!!)
        val listView = LayoutInflater.from(activity).inflate(R.layout.dialog_menu_layout, null) as ListView
        alert.setTitle(R.string.dialog_title_menu)
        alert.setView(listView)
        val dataList = ArrayList<DialogMenuData>()
        dataList.add(DialogMenuData(getString(R.string.sort_create_asc)))
        dataList.add(DialogMenuData(getString(R.string.sort_create_desc)))
        dataList.add(DialogMenuData(getString(R.string.sort_update_asc)))
        dataList.add(DialogMenuData(getString(R.string.sort_update_desc)))
        dataList.add(DialogMenuData(getString(R.string.sort_title_asc)))
        val menuAdapter = DialogMenuAdapter(
                activity, dataList, SPUtil.getSortOrder(activity))
        listView.adapter = menuAdapter
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (showDialog != null) {
                    showDialog!!.dismiss()
                    showDialog = null
                }
                SPUtil.setSortOrder(activity, position)
                activity!!.runOnUiThread(object : Runnable {
                    override fun run() {
                        // The list is reloaded from the database using the newly stored order.
                        updateList()
                    }
                })
            }
        }
        alert.setPositiveButton(R.string.dialog_button_close, null)
        showDialog = alert.show()
    }

    private fun showTitleEditDialog(pNoteData: NoteData) {
        val alert = AlertDialog.Builder(activity!!)
        val view = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_input_title, null) as ViewGroup
        val editTitle: TextInputEditText = view.findViewById(R.id.edit_title)
        editTitle.setText(pNoteData.title)
        alert.setView(view)
        alert.setTitle(R.string.menu_title_edit)
        alert.setPositiveButton(R.string.dialog_button_ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                // The title is changed both on the shared object and in the database. The matching
                // row is then redrawn at its index in `values`.
                pNoteData.title = editTitle.text.toString()
                SQLUtil.updateTitle(db, pNoteData, editTitle.text.toString())
                for (i in 0..(values!!.size - 1)) {
                    if (values!![i] == pNoteData) {
                        activity!!.runOnUiThread(object : Runnable {
                            override fun run() {
                                adapter!!.notifyItemChanged(i)
                            }

                        })
                        break
                    }
                }
            }
        })
        alert.setNegativeButton(R.string.dialog_button_cancel, null)
        alert.show()

    }

    override fun onItemClickListener(position: Int, pNoteData: NoteData) {
        // In selection mode a tap adds or removes the memo and updates the title count.
        // Deselecting the last memo ends the mode. Outside selection mode a tap opens the memo for
        // drawing.
        if (multiSelect) {
            if (adapter!!.selectedValues.contains(pNoteData)) {
                adapter!!.selectedValues.remove(pNoteData)
            } else {
                adapter!!.selectedValues.add(pNoteData)
            }
            adapter!!.notifyItemChanged(position)
            actionMode?.setTitle(getActionModeTitle())
            if (adapter!!.selectedValues.isEmpty()) {
                actionMode?.finish()
            }
        } else {
            val drawIntent = Intent(activity, DrawActivity::class.java)
            drawIntent.putExtra(MyConst.BUNDLE_KEY_NOTE_DATA, pNoteData)
            startActivity(drawIntent)
        }
    }

    override fun onItemLongClickListener(position: Int, pNoteData: NoteData) {
        // A long press flips selection mode. Turning it off clears the selection and ends the
        // action mode. Turning it on selects the pressed memo and starts the mode, but only when
        // the host is `MainActivity`; `onCreateActionMode` sets the flag to true again.
        multiSelect = !multiSelect
        if (!multiSelect) {
            while (adapter!!.selectedValues.size > 0) {
                adapter!!.selectedValues.removeAt(0)
            }
            actionMode?.finish()
        } else {
            if (adapter!!.selectedValues.contains(pNoteData)) {
                while (adapter!!.selectedValues.size > 0) {
                    adapter!!.selectedValues.removeAt(0)
                }
                actionMode?.finish()
            } else {
                adapter!!.selectedValues.add(pNoteData)
                val activity = activity
                if (activity is MainActivity) {
                    actionMode = activity.startActionMode(actionModeCallbacks)
                }
                adapter!!.notifyItemChanged(position)
                actionMode?.setTitle(getActionModeTitle())
            }
        }
        // Redraws every row, so all rows reflect the new selection state.
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Builds the title as the selected count over the total count; for example, 2 selected out of
     * 7 memos gives "2/7".
     */
    private fun getActionModeTitle(): String {
        val sb = StringBuffer()
        sb.append(adapter!!.selectedValues.size)
        sb.append("/")
        sb.append(values!!.size)
        return sb.toString()
    }

    override fun onMenuButtonClick(position:Int, pNoteData: NoteData?) {
        // Per-memo menus are ignored during selection mode. Outside it, `pNoteData` must not be
        // null.
        if (!multiSelect) {
            showItemMenu(position, pNoteData!!)
        }
    }
}
