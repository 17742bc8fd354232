/*
 * Shows every note in a grid where the user picks notes to delete. onCreate reads the cell size,
 * spacing and initially selected positions from the arguments and opens a writable database.
 * onCreateView then loads the notes through SQLUtil and passes them with the selection to
 * DeleteGridAdapter. Taps toggle positions in the adapter's selectedPositions, and the action bar
 * shows the selected count over the total. delete maps the chosen positions back to NoteData rows,
 * removes them through SQLUtil and finishes the activity.
 */
package jp.sn.alonesoft.simplehandwritingmemo.fragment;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import jp.sn.alonesoft.simplehandwritingmemo.R;
import jp.sn.alonesoft.simplehandwritingmemo.activity.DeleteActivity;
import jp.sn.alonesoft.simplehandwritingmemo.adapter.DeleteGridAdapter;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData;
import jp.sn.alonesoft.simplehandwritingmemo.db.MySOH;
import jp.sn.alonesoft.simplehandwritingmemo.util.SQLUtil;

public class DeleteFragment extends Fragment {

    private GridView gridView;
    private ArrayList<NoteData> values;
    private int gridSize;
    private int spacingSize;
    private SQLiteDatabase db;
    private ArrayList<Integer> selectedIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the fragment must be created with arguments holding these keys, or
        // getArguments() returns null and this line throws.
        gridSize = getArguments().getInt("key_image_width");
        // This list must be non-null, because onCreateView reads its size and the adapter receives
        // it.
        selectedIndex = getArguments().getIntegerArrayList("key_selected_index");
        spacingSize = getArguments().getInt("key_spacing_size");

        // SQLiteDatabaseのインスタンス生成
        if (db == null) {
            MySOH helper = new MySOH(getActivity());
            db = helper.getWritableDatabase();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_delete, container, false);
        gridView = view.findViewById(R.id.grid_view);
        gridView.setHorizontalSpacing(spacingSize);
        gridView.setVerticalSpacing(spacingSize);
        // Subtracting the spacing keeps one cell plus its gap at gridSize; for example, 300 and 16
        // give 284-pixel columns.
        gridView.setColumnWidth(gridSize - spacingSize);

        // Grid positions are indexes into this list, so selectedPositions and delete() depend on
        // its order staying fixed while the fragment lives.
        values = SQLUtil.getNoteList(db, getActivity());
        final DeleteGridAdapter adapter = new DeleteGridAdapter(getActivity(), values, selectedIndex, gridSize, spacingSize);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // indexOf returns the slot within the selection list, not the grid position, so
                // remove(int) drops that slot. For example, with [4, 7], tapping 7 gives 1 and
                // leaves [4], while tapping 2 gives -1 and the list becomes [4, 7, 2].
                int selectedIndex = adapter.selectedPositions.indexOf(position);
                if (selectedIndex > -1) {
                    adapter.selectedPositions.remove(selectedIndex);
                    adapter.display(v, false);
                } else {
                    adapter.selectedPositions.add(position);
                    adapter.display(v, true);
                }

                // Deselecting the last item closes the screen, so taps can never leave an empty
                // selection behind.
                if (adapter.selectedPositions.size() < 1) {
                    getActivity().finish();
                }
                setToolbarText();
            }
        });

        // With exactly one preselected note, the grid scrolls so that note is visible.
        if (selectedIndex.size() == 1) {
            gridView.smoothScrollToPosition(selectedIndex.get(0));
        }

        setToolbarText();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This closes the database opened in onCreate.
        db.close();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreateView, so gridView and values are already set when the title
        // is rebuilt.
        setToolbarText();
    }

    /**
     * Assumes the host is a DeleteActivity. The title reads selected/total, for example 3/10.
     */
    private void setToolbarText() {
        DeleteActivity deleteActivity = (DeleteActivity) getActivity();
        if (deleteActivity.getSupportActionBar() != null) {
            DeleteGridAdapter adapter = (DeleteGridAdapter) gridView.getAdapter();
            deleteActivity.getSupportActionBar().setTitle(adapter.getSelectedCount() + "/" + values.size());
        }
    }

    public void selectAll() {
        DeleteGridAdapter adapter = (DeleteGridAdapter) gridView.getAdapter();
        adapter.selectAll();
        setToolbarText();
    }

    /**
     * delete runs only after OK is pressed. The null cancel listener just dismisses the dialog.
     */
    public void deleteConf() {
        // Dialogのインスタンス生成
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.dialog_title_conf);
        alert.setMessage(R.string.message_delete_memo);
        alert.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                delete();
            }
        });
        alert.setNegativeButton(R.string.dialog_button_cancel, null);
        alert.show();
    }

    public void delete() {
        ArrayList<NoteData> tempList = new ArrayList<NoteData>();
        DeleteGridAdapter adapter = (DeleteGridAdapter) gridView.getAdapter();

        for (int i = 0; i < adapter.selectedPositions.size(); i++) {
            // Selection order is kept, and each selected position is turned back into its NoteData
            // through values.
            tempList.add(values.get(adapter.selectedPositions.get(i)));
        }

        SQLUtil.deleteNoteList(db, tempList);

        getActivity().finish();
    }
}
