/*
 * Robolectric tests of the delete screen. Each test saves notes through AppDriver and opens
 * DeleteActivity from the list's delete menu item. It selects cells by tapping the grid and reads
 * the selected/total count from the action bar title. Deleting goes through the delete menu item
 * and the confirmation's OK, and is checked against the note files, the database rows and the list
 * shown on return.
 */
package jp.sn.alonesoft.simplehandwritingmemo;

import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import jp.sn.alonesoft.simplehandwritingmemo.activity.DeleteActivity;
import jp.sn.alonesoft.simplehandwritingmemo.activity.MainActivity;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData;

import static jp.sn.alonesoft.simplehandwritingmemo.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delete screen, opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class DeleteScreenTest {

    private static DeleteActivity open() {
        return open(launchMain());
    }

    private static DeleteActivity open(MainActivity main) {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_delete));
        return follow(main, DeleteActivity.class);
    }

    /**
     * Clicks the grid's child view at this index, so the position counts from the first visible
     * cell.
     */
    private static void tap(DeleteActivity screen, int position) {
        GridView grid = screen.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private static String title(DeleteActivity screen) {
        return screen.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void deletesTappedNotes() throws Exception {
        NoteData first = saveNote("one");
        NoteData second = saveNote("two");
        saveNote("three");
        // The list's controller is kept so that the test can take the list through its lifecycle
        // later.
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
        DeleteActivity screen = open(list.get());
        assertEquals("0/3", title(screen));
        // Positions 0 and 1 hold the notes "one" and "two", whose files are checked as gone below.
        tap(screen, 0);
        tap(screen, 1);
        assertEquals("2/3", title(screen));

        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_delete));
        idle();
        ok();
        assertTrue(screen.isFinishing());
        assertFalse(new File(first.getFilePath()).exists());
        assertFalse(new File(second.getFilePath()).exists());
        assertEquals(1, notes().size());
        assertEquals("three", notes().get(0).getTitle());

        // Takes the list through stop and restart, as when the delete screen closes over it, then
        // checks that the grid shows only the note left.
        list.pause().stop().restart().start().resume();
        idle();
        RecyclerView cells = list.get().findViewById(R.id.recycler_view);
        assertEquals(1, cells.getAdapter().getItemCount());
    }

    @Test
    public void selectAllThenDeleteEmptiesTheList() throws Exception {
        saveNote("one");
        saveNote("two");
        DeleteActivity screen = open();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_select_all));
        assertEquals("2/2", title(screen));
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_delete));
        idle();
        ok();
        assertTrue(notes().isEmpty());
    }

    @Test
    public void unselectingTheLastNoteClosesTheScreen() throws Exception {
        saveNote("one");
        DeleteActivity screen = open();
        tap(screen, 0);
        assertFalse(screen.isFinishing());
        // Tapping the selected cell again unselects it; with nothing selected the screen closes
        // and no note is deleted.
        tap(screen, 0);
        assertTrue(screen.isFinishing());
        assertEquals(1, notes().size());
    }
}
