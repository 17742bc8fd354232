/*
 * Tests MainActivity's note grid end to end. Each test stores notes with saveNote, launches the
 * activity and acts through the options menu, a cell's own menu, taps and dialogs. It then checks
 * the stored notes, the note files, the intents that were started and the titles shown in the
 * RecyclerView. The private helpers reach cells by adapter position and idle after each action, so
 * the views reflect the last step. Other tests cover preview paging, sharing, image export with
 * its storage permission, sort order, column limits and the grid mode preference.
 */
package jp.sn.alonesoft.simplehandwritingmemo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.sn.alonesoft.simplehandwritingmemo.activity.DrawActivity;
import jp.sn.alonesoft.simplehandwritingmemo.activity.MainActivity;
import jp.sn.alonesoft.simplehandwritingmemo.activity.PreviewActivity;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData;
import jp.sn.alonesoft.simplehandwritingmemo.fragment.MainFragment;
import jp.sn.alonesoft.simplehandwritingmemo.util.SPUtil;

import static jp.sn.alonesoft.simplehandwritingmemo.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The note list of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recycler_view);
    }

    /**
     * Idles first so pending adapter changes are laid out; findViewHolderForAdapterPosition
     * returns null for a position without a laid-out holder, which would throw here.
     */
    private static View cell(MainActivity main, int position) {
        idle();
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads titles in adapter order from 0 to getItemCount() - 1, so each item must have a bound
     * cell; this holds for the two or three notes the tests save.
     */
    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(main).getAdapter().getItemCount(); i++) {
            titles.add(((TextView) cell(main, i).findViewById(R.id.text_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Presses the cell's menu button, waits for the popup, then picks the entry whose title is the
     * string resource titleId.
     */
    private static void itemMenu(MainActivity main, int position, int titleId) {
        cell(main, position).findViewById(R.id.button_menu).performClick();
        idle();
        chooseMenu(main, titleId);
    }

    /**
     * Clicks an options-menu item through the activity shadow and asserts that the click was
     * handled.
     */
    private static void menu(MainActivity main, int id) {
        assertTrue(shadowOf(main).clickMenuItem(id));
        idle();
    }

    @Test
    public void launchShowsSavedNotesInStoredOrderAndColumns() throws Exception {
        saveNote("b");
        saveNote("a");
        // Sort order 4 is the value the sort dialog stores for title ascending (see
        // sortReordersAndIsRemembered), so "a" must come before "b" even though it was saved
        // second.
        SPUtil.setSortOrder(app(), 4);
        SPUtil.setGridCount(app(), 3);
        MainActivity main = launchMain();

        // Under the default start-up preference, the launch itself starts no other activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(3, ((GridLayoutManager) list(main).getLayoutManager()).getSpanCount());
        assertEquals(List.of("a", "b"), titles(main));
        ImageView thumbnail = cell(main, 0).findViewById(R.id.image_save);
        // The test waits for the thumbnail's drawable instead of asserting it at once, because it
        // is set by later main-thread work.
        idleUntil(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void newNoteActionOpensEmptyDrawActivity() {
        MainActivity main = launchMain();
        menu(main, R.id.action_add);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), intent.getComponent().getClassName());
        // A new note is marked by the absence of the NoteData extra.
        assertNull(intent.getSerializableExtra("bundle_key_note_data"));
    }

    @Test
    public void startUpSettingOpensNewNote() {
        // Stores the add-note value of the start-up preference, so launching MainActivity goes
        // straight on to DrawActivity.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("key_start_up_add_note", app().getString(R.string.common_preference_value_start_up_add_note)).commit();
        MainActivity main = launchMain();
        DrawActivity draw = follow(main, DrawActivity.class);
        assertNotNull(draw.findViewById(R.id.paintView));
    }

    @Test
    public void tapOpensNote() throws Exception {
        NoteData note = saveNote("memo");
        MainActivity main = launchMain();
        cell(main, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), intent.getComponent().getClassName());
        // The note travels as a Serializable under bundle_key_note_data; matching id and file path
        // show that the tapped cell's note was sent.
        NoteData opened = (NoteData) intent.getSerializableExtra("bundle_key_note_data");
        assertEquals(note.getId(), opened.getId());
        assertEquals(note.getFilePath(), opened.getFilePath());
    }

    @Test
    public void renameUpdatesRowAndCell() throws Exception {
        saveNote("old");
        MainActivity main = launchMain();
        itemMenu(main, 0, R.string.menu_title_edit);
        // The rename dialog opens prefilled with the current title.
        EditText title = latestAlert().findViewById(R.id.edit_title);
        assertEquals("old", title.getText().toString());
        title.setText("new");
        ok();
        assertEquals("new", notes().get(0).getTitle());
        assertEquals(List.of("new"), titles(main));
    }

    @Test
    public void deleteOneRemovesFileRowAndCell() throws Exception {
        NoteData gone = saveNote("gone");
        saveNote("kept");
        MainActivity main = launchMain();
        // Position 0 holds "gone" because, under the default order, notes appear in the order they
        // were saved.
        itemMenu(main, 0, R.string.menu_title_delete);
        ok();
        assertFalse(new File(gone.getFilePath()).exists());
        assertEquals(1, notes().size());
        assertEquals(List.of("kept"), titles(main));
    }

    @Test
    public void multiSelectDeletesSelectedNotes() throws Exception {
        NoteData first = saveNote("one");
        saveNote("two");
        NoteData third = saveNote("three");
        MainActivity main = launchMain();
        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment's private actionMode field is read by reflection to follow the selection
        // mode; it is null once the mode has ended.
        Field field = MainFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);

        // A long press starts selection with cell 0, and the title shows selected/total as 1/3.
        // Tapping cell 1 gives 2/3 and tapping it again gives 1/3. Tapping cell 2 then gives 2/3,
        // with "one" and "three" selected.
        cell(main, 0).performLongClick();
        ActionMode mode = (ActionMode) field.get(fragment);
        assertEquals("1/3", mode.getTitle().toString());
        cell(main, 1).performClick();
        assertEquals("2/3", mode.getTitle().toString());
        cell(main, 1).performClick();
        cell(main, 2).performClick();
        assertEquals("2/3", mode.getTitle().toString());

        // The mode's first menu item is the delete action, which the confirmation dialog and the
        // removed files bear out.
        assertTrue(mode.getMenu().performIdentifierAction(mode.getMenu().getItem(0).getItemId(), 0));
        idle();
        ok();
        assertFalse(new File(first.getFilePath()).exists());
        assertFalse(new File(third.getFilePath()).exists());
        assertEquals(1, notes().size());
        assertEquals(List.of("two"), titles(main));
        // After the deletion, the selection mode has ended.
        assertNull(field.get(fragment));
    }

    @Test
    public void previewPagesThroughNotes() throws Exception {
        saveNote("first");
        saveNote("second");
        MainActivity main = launchMain();
        itemMenu(main, 0, R.string.menu_title_preview);
        PreviewActivity preview = follow(main, PreviewActivity.class);
        TextView title = preview.findViewById(R.id.text_title);
        assertEquals("first", title.getText().toString());

        ViewPager pager = preview.findViewById(R.id.image_pager);
        // A leftward drag from x 280 to x 40 at y 100 turns the pager to the next page, so the
        // title changes to "second".
        drag(preview, R.id.image_pager, 280, 100, 40, 100);
        assertEquals("second", title.getText().toString());
        // Takes the fragment for page 1 to reach its ImageView and waits until its image is set.
        ImageView page = (ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        idleUntil(() -> page.getDrawable() != null);

        View toolbar = preview.findViewById(R.id.toolbar_area);
        // Each tap on the page toggles the toolbar area between invisible and visible.
        page.performClick();
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        page.performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        click(preview, R.id.button_back);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void shareCopiesNoteAndSendsContentUri() throws Exception {
        // Storage access is granted first, so the share goes ahead without a permission request.
        grantStorage();
        NoteData note = saveNote("shared");
        MainActivity main = launchMain();
        itemMenu(main, 0, R.string.menu_title_share);

        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI's authority is the package name plus ".fileprovider". The copy in
        // handwritememo.sn, the note file and the bytes read through the URI must all match.
        assertEquals(main.getPackageName() + ".fileprovider", uri.getAuthority());
        File[] copies = new File(Environment.getExternalStorageDirectory(), "handwritememo.sn").listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(new File(note.getFilePath()).toPath()), Files.readAllBytes(copies[0].toPath()));
        assertArrayEquals(Files.readAllBytes(copies[0].toPath()),
                main.getContentResolver().openInputStream(uri).readAllBytes());
    }

    @Test
    public void imageOutputCopiesNoteOrAsksForPermission() throws Exception {
        saveNote("out");
        MainActivity main = launchMain();
        itemMenu(main, 0, R.string.menu_title_image_output);
        // Without storage access, image output requests the permission. The test answers that
        // recorded request with a denial and expects the please-grant toast.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.message_plz_grant_permissions), lastToast());

        grantStorage();
        itemMenu(main, 0, R.string.menu_title_image_output);
        String toast = lastToast();
        // The success toast starts with "completed." and its text after the first newline is the
        // copy's path, which must lie in the same handwritememo.sn folder that sharing uses.
        assertTrue(toast.startsWith("completed."));
        File copy = new File(toast.substring(toast.indexOf('\n') + 1));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "handwritememo.sn"), copy.getParentFile());
        assertTrue(copy.isFile());
    }

    @Test
    public void sortReordersAndIsRemembered() throws Exception {
        saveNote("b");
        saveNote("a");
        MainActivity main = launchMain();
        // Default order: the notes appear as saved, "b" then "a".
        assertEquals(List.of("b", "a"), titles(main));

        menu(main, R.id.action_sort);
        ListView orders = findList(latestAlert().getWindow().getDecorView());
        // The sort dialog has five rows and the first cannot be chosen, which leaves four orders.
        assertEquals(5, orders.getCount());
        assertFalse(orders.getAdapter().isEnabled(0));
        chooseMenu(main, R.string.sort_title_asc);
        assertEquals(List.of("a", "b"), titles(main));
        assertEquals(4, SPUtil.getSortOrder(main));

        menu(main, R.id.action_sort);
        chooseMenu(main, R.string.sort_create_desc);
        // "a" was saved after "b", so newest-created-first also gives "a", "b".
        assertEquals(List.of("a", "b"), titles(main));
    }

    @Test
    public void columnCountStaysWithinLimits() {
        MainActivity main = launchMain();
        // One press on "more" already reaches the maximum from the stored default.
        menu(main, R.id.action_grid_more);
        assertEquals(SPUtil.GRID_MAX_NUMBER, SPUtil.getGridCount(main));
        // Each press on "less" lowers both the stored count and the layout's span count by one,
        // down to the minimum.
        for (int count = SPUtil.GRID_MAX_NUMBER - 1; count >= SPUtil.GRID_MIN_NUMBER; count--) {
            menu(main, R.id.action_grid_less);
            assertEquals(count, SPUtil.getGridCount(main));
            assertEquals(count, ((GridLayoutManager) list(main).getLayoutManager()).getSpanCount());
        }
        // A press at the minimum leaves the count there; "more" then gives minimum + 1, showing
        // the count was clamped and not pushed below the limit.
        menu(main, R.id.action_grid_less);
        assertEquals(SPUtil.GRID_MIN_NUMBER, SPUtil.getGridCount(main));
        menu(main, R.id.action_grid_more);
        assertEquals(SPUtil.GRID_MIN_NUMBER + 1, ((GridLayoutManager) list(main).getLayoutManager()).getSpanCount());
    }

    @Test
    public void gridModeChangeReshapesCellsOnReturn() throws Exception {
        saveNote("cell");
        // Built without the launch intent and kept as a controller, so the test can drive stop and
        // restart itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View aspect = cell(main, 0);
        // In the default grid mode, cells are taller than they are wide.
        assertTrue(aspect.getHeight() > aspect.getWidth());

        // The grid mode preference changes while the activity is stopped; on restart the grid is
        // read again and cells come back square.
        controller.pause().stop();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("key_grid_mode", app().getString(R.string.common_preference_value_grid_mode_square)).commit();
        controller.restart().start().resume();
        idle();
        View square = cell(controller.get(), 0);
        assertEquals(square.getWidth(), square.getHeight());
        // After the return, the stored previous grid mode equals the current one.
        assertEquals(SPUtil.getGridMode(main), SPUtil.getPrevGridMode(main));
    }
}
