/*
 * Robolectric tests of the drawing screen, driven through AppDriver. Strokes are given in the
 * canvas container's coordinates. screen() reads colours back in the same frame from a picture of
 * the whole window, while png() reads the saved image, whose pixels share the canvas coordinates.
 * Tests cover the pen and eraser panels and their preferences, undo and redo around a clear, and
 * saving new and opened notes. They also cover the menu's close, share and image output rows, the
 * back key with and without auto save, and failed saves.
 */
package jp.sn.alonesoft.simplehandwritingmemo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.sn.alonesoft.simplehandwritingmemo.activity.DrawActivity;
import jp.sn.alonesoft.simplehandwritingmemo.activity.MainActivity;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData;
import jp.sn.alonesoft.simplehandwritingmemo.util.SPUtil;

import static jp.sn.alonesoft.simplehandwritingmemo.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawing in DrawActivity. */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    /**
     * Resolves a colour resource to the ARGB int that Bitmap.getPixel returns, so pixels compare
     * directly.
     */
    private static int color(int id) {
        return app().getColor(id);
    }

    /** The colour the user sees at (x, y) of the canvas. */
    private static int screen(DrawActivity activity, int x, int y) {
        // Draws the whole decor view, so the pixel is what shows on screen above the canvas. It
        // then shifts (x, y) by the container's place in the window, the same shift
        // AppDriver.stroke() adds.
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        int[] origin = new int[2];
        activity.findViewById(R.id.fragment_container).getLocationInWindow(origin);
        return shot.getPixel(origin[0] + x, origin[1] + y);
    }

    private static Bitmap png(String path) {
        return BitmapFactory.decodeFile(path);
    }

    private static void back(DrawActivity activity) {
        pressBack(activity);
        idle();
    }

    /**
     * Sends the key without idling, so a test can look at the screen before queued work runs.
     */
    private static void pressBack(DrawActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * commit() writes synchronously, so the value is stored before the test starts the drawing
     * screen.
     */
    private static void autoSave(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.common_preference_key_auto_save), on).commit();
    }

    @Test
    public void strokeShowsInPenColour() {
        DrawActivity draw = newNote();
        // A new note shows the canvas colour before any stroke.
        assertEquals(color(R.color.colorCanvas), screen(draw, 100, 100));
        stroke(draw, 40, 100, 200, 100);
        assertEquals(color(R.color.colorPen01), screen(draw, 100, 100));
        // 30 pixels below the line is past the default pen's reach.
        assertEquals(color(R.color.colorCanvas), screen(draw, 100, 130));
    }

    @Test
    public void penPanelSetsWidthAndColour() {
        DrawActivity draw = newNote();
        click(draw, R.id.button_pen);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.area_pen_edit).getVisibility());
        click(draw, R.id.size_3);
        // The colour index counts from zero: button_pen_color_2 stores 1.
        click(draw, R.id.button_pen_color_2);
        assertEquals(36f, SPUtil.getPenSize(draw), 0f);
        assertEquals(1, SPUtil.getPenColorIndex(draw));
        assertFalse(draw.findViewById(R.id.size_3).isEnabled());
        assertEquals(color(R.color.colorPen02),
                ((ColorDrawable) draw.findViewById(R.id.area_pen_select).getBackground()).getColor());
        click(draw, R.id.button_pen);
        assertEquals(View.GONE, draw.findViewById(R.id.area_pen_edit).getVisibility());

        stroke(draw, 40, 200, 280, 200);
        // 36 wide: 14 pixels off the line is still ink
        assertEquals(color(R.color.colorPen02), screen(draw, 150, 214));
        // 30 pixels off the line is past the 18 pixel half width.
        assertEquals(color(R.color.colorCanvas), screen(draw, 150, 230));
    }

    @Test
    public void eraserPaintsCanvasColourAndTogglesItsPanel() {
        DrawActivity draw = newNote();
        stroke(draw, 40, 100, 200, 100);
        // After drawing with the pen, the first click on the eraser only selects it and leaves its
        // panel closed. The second click opens the panel and the third closes it.
        click(draw, R.id.button_eraser);
        assertEquals(View.GONE, draw.findViewById(R.id.area_eraser_edit).getVisibility());
        assertEquals(color(R.color.colorPenEraserSelect),
                ((ColorDrawable) draw.findViewById(R.id.area_eraser_select).getBackground()).getColor());
        stroke(draw, 40, 100, 200, 100);
        // The eraser paints the canvas colour over the earlier ink, so the line is gone.
        assertEquals(color(R.color.colorCanvas), screen(draw, 100, 100));

        click(draw, R.id.button_eraser);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.area_eraser_edit).getVisibility());
        click(draw, R.id.eraser_size_2);
        assertEquals(128f, SPUtil.getEraserSize(draw), 0f);
        click(draw, R.id.button_eraser);
        assertEquals(View.GONE, draw.findViewById(R.id.area_eraser_edit).getVisibility());
    }

    @Test
    public void clearUndoRedo() {
        DrawActivity draw = newNote();
        stroke(draw, 40, 100, 200, 100);
        stroke(draw, 40, 200, 200, 200);
        int ink = color(R.color.colorPen01);
        int ground = color(R.color.colorCanvas);

        // The clear keeps both strokes as one entry, and the first undo brings that entry back
        // whole. The next undo removes the stroke at y 200, and the first redo adds it back. The
        // strokes then match the kept entry again, so the second redo clears both.
        click(draw, R.id.button_clear);
        assertEquals(ground, screen(draw, 100, 100));
        assertEquals(ground, screen(draw, 100, 200));

        click(draw, R.id.button_back);      // undo takes back the clear
        assertEquals(ink, screen(draw, 100, 100));
        assertEquals(ink, screen(draw, 100, 200));

        click(draw, R.id.button_back);      // then the last stroke
        assertEquals(ink, screen(draw, 100, 100));
        assertEquals(ground, screen(draw, 100, 200));

        click(draw, R.id.button_redo);      // redo brings them back in order: the stroke,
        assertEquals(ink, screen(draw, 100, 200));
        click(draw, R.id.button_redo);      // then the clear
        assertEquals(ground, screen(draw, 100, 100));
        assertEquals(ground, screen(draw, 100, 200));
    }

    @Test
    public void newStrokeEndsRedo() {
        DrawActivity draw = newNote();
        stroke(draw, 40, 100, 200, 100);
        click(draw, R.id.button_back);
        // Undo has taken the first stroke back, and this new stroke empties what redo could bring
        // back, so the redo click changes nothing.
        stroke(draw, 40, 200, 200, 200);
        click(draw, R.id.button_redo);
        assertEquals(color(R.color.colorCanvas), screen(draw, 100, 100));
        assertEquals(color(R.color.colorPen01), screen(draw, 100, 200));
    }

    @Test
    public void saveNewNote() throws Exception {
        DrawActivity draw = newNote();
        stroke(draw, 40, 100, 200, 100);
        long before = System.currentTimeMillis();
        click(draw, R.id.button_save);

        EditText title = latestAlert().findViewById(R.id.edit_title);
        // The title field comes filled with the current time in ymd_format. Parsing it back and
        // comparing it with the time before the click allows five seconds.
        long prefilled = new SimpleDateFormat(draw.getString(R.string.ymd_format)).parse(title.getText().toString()).getTime();
        assertTrue(Math.abs(prefilled - before) < 5000);
        title.setText("groceries");
        ok();
        idleUntil(() -> !notes().isEmpty());

        NoteData note = notes().get(0);
        assertEquals("groceries", note.getTitle());
        // New notes are written under the app's files folder.
        assertTrue(note.getFilePath().startsWith(draw.getFilesDir().getAbsolutePath()));
        assertEquals("saved.", lastToast());
        Bitmap saved = png(note.getFilePath());
        assertEquals(color(R.color.colorPen01), saved.getPixel(100, 100));
        // y 150 lies off the stroke, so the canvas colour there shows the PNG carries the ground
        // colour, not transparency.
        assertEquals(color(R.color.colorCanvas), saved.getPixel(100, 150));
    }

    @Test
    public void saveOpenedNoteKeepsOldStrokesAndRenewsUpdateTime() throws Exception {
        NoteData note = saveNote("plan");   // its stroke runs from (40, 40) to (200, 200)
        MainActivity main = launchMain();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Tapping the first cell of the list opens that note in DrawActivity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        DrawActivity draw = follow(main, DrawActivity.class);

        click(draw, R.id.button_pen);
        click(draw, R.id.button_pen_color_3);
        click(draw, R.id.button_pen);
        stroke(draw, 40, 300, 200, 300);
        // Waits so the new update time can exceed the stored one, which the wait below looks for.
        Thread.sleep(5);
        click(draw, R.id.button_save);
        // No title dialog here: saving an opened note writes straight away, to the same file, as
        // the single row and the path below show.
        idleUntil(() -> notes().get(0).getUpdateTime() > note.getUpdateTime());

        assertEquals(1, notes().size());
        Bitmap saved = png(note.getFilePath());
        // (120, 120) lies on the old diagonal stroke, (120, 300) on the new one in pen colour 3,
        // and (120, 250) between them.
        assertEquals(color(R.color.colorPen01), saved.getPixel(120, 120));
        assertEquals(color(R.color.colorPen03), saved.getPixel(120, 300));
        assertEquals(color(R.color.colorCanvas), saved.getPixel(120, 250));
    }

    @Test
    public void menuClosesWithoutSaving() {
        DrawActivity draw = newNote();
        stroke(draw, 40, 100, 200, 100);
        click(draw, R.id.button_settings);
        assertEquals(4, findList(latestAlert().getWindow().getDecorView()).getCount());
        chooseMenu(draw, R.string.menu_title_not_save);
        assertTrue(draw.isFinishing());
        assertTrue(notes().isEmpty());
    }

    @Test
    public void menuSharesAndOutputsImage() throws Exception {
        // grantStorage also empties FileProvider's cached roots, so the share URI is built against
        // this test's external storage.
        grantStorage();
        DrawActivity draw = newNote();
        stroke(draw, 40, 100, 200, 100);
        File folder = new File(Environment.getExternalStorageDirectory(), "handwritememo.sn");

        click(draw, R.id.button_settings);
        chooseMenu(draw, R.string.menu_title_share);
        Intent share = shadowOf(draw).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(draw.getPackageName() + ".fileprovider", uri.getAuthority());
        // Sharing first writes the image into the folder, then shares it through the FileProvider
        // as a content URI.
        assertEquals(1, folder.list().length);
        File shared = folder.listFiles()[0];
        assertEquals(color(R.color.colorPen01), png(shared.getPath()).getPixel(100, 100));

        click(draw, R.id.button_settings);
        chooseMenu(draw, R.string.menu_title_image_output);
        assertEquals(2, folder.list().length);
        // The toast reads "completed." and then, after a newline, the path of the written file,
        // which is checked to exist.
        assertTrue(lastToast().startsWith("completed."));
        assertTrue(new File(lastToast().substring(lastToast().indexOf('\n') + 1).trim()).isFile());
    }

    @Test
    public void backClosesPanelThenLeavesUneditedNote() {
        DrawActivity draw = newNote();
        click(draw, R.id.button_pen);
        // The first back only closes the open pen panel; with nothing drawn, the second back
        // leaves.
        back(draw);
        assertEquals(View.GONE, draw.findViewById(R.id.area_pen_edit).getVisibility());
        assertFalse(draw.isFinishing());
        back(draw);
        assertTrue(draw.isFinishing());
    }

    @Test
    public void backAutoSavesEditedNote() throws Exception {
        DrawActivity draw = newNote();
        click(draw, R.id.button_pen);
        back(draw);                         // closes the panel
        stroke(draw, 40, 100, 200, 100);
        // The key is pressed without idling, because the save finishes in the background. The
        // screen only finishes once the save is done, and no dialog asks for a title.
        pressBack(draw);
        assertFalse(draw.isFinishing());    // the screen stays until the note is saved
        idleUntil(draw::isFinishing);
        assertFalse(notes().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(color(R.color.colorPen01), png(notes().get(0).getFilePath()).getPixel(100, 100));
    }

    @Test
    public void backWithoutAutoSaveAsks() {
        autoSave(false);
        DrawActivity draw = newNote();
        stroke(draw, 40, 100, 200, 100);
        back(draw);
        // The negative answer keeps the screen; OK on the second ask leaves without saving.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(draw.isFinishing());
        back(draw);
        ok();
        assertTrue(draw.isFinishing());
        assertTrue(notes().isEmpty());
    }

    @Test
    public void failedSaveKeepsNoteEdited() throws Exception {
        autoSave(false);
        NoteData note = saveNote("plan");
        // With its PNG removed, saving the opened note fails, and back then asks instead of
        // leaving.
        new File(note.getFilePath()).delete();
        MainActivity main = launchMain();
        ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        DrawActivity opened = follow(main, DrawActivity.class);
        stroke(opened, 40, 300, 200, 300);
        click(opened, R.id.button_save);
        idleUntil(() -> "save failed.".equals(lastToast()));
        back(opened);
        assertFalse(opened.isFinishing());  // asks first

        Thread.sleep(1000);                 // past the second that named the note above
        DrawActivity draw = newNote();
        stroke(draw, 40, 100, 200, 100);
        // the next seconds' file names are taken by folders, so the image cannot be written
        SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Ten folders cover the current second and the nine after it, in the name format that new
        // note files use.
        for (int s = 0; s < 10; s++) {
            new File(draw.getFilesDir(), name.format(new Date(System.currentTimeMillis() + s * 1000)) + ".png").mkdir();
        }
        click(draw, R.id.button_save);
        // Clears the earlier toast, so the wait below sees only the toast of this save.
        ShadowToast.reset();
        ok();
        idleUntil(() -> lastToast() != null);
        assertEquals("save failed.", lastToast());
        // Only the note saved at the start remains; the failed new note adds no row, and back
        // still asks.
        assertEquals(1, notes().size());
        back(draw);
        assertFalse(draw.isFinishing());
    }
}
