package jp.sn.alonesoft.simplehandwritingmemo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.sn.alonesoft.simplehandwritingmemo.activity.DrawActivity;
import jp.sn.alonesoft.simplehandwritingmemo.activity.MainActivity;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.DialogMenuData;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.NoteData;
import jp.sn.alonesoft.simplehandwritingmemo.db.MySOH;
import jp.sn.alonesoft.simplehandwritingmemo.util.SQLUtil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: starts activities the way the app starts them, touches the
 * canvas, taps views and answers dialogs.
 */
final class AppDriver {

    private static long lastSaveSecond;

    private AppDriver() {
    }

    /**
     * Grants the storage permission. FileProvider keeps each authority's roots in a static cache,
     * which outlives a test's external storage folder: it is emptied here.
     */
    static void grantStorage() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (AsyncTask work runs on real threads). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    static MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one asked for; a DrawActivity gets its canvas size on focus. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return start(expected, intent);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller =
                Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().visible();
        idle();
        // on a device the window gains focus after the first layout
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    static DrawActivity newNote() {
        return start(DrawActivity.class, new Intent(app(), DrawActivity.class));
    }

    /** Draws one stroke on the canvas, in window coordinates below the tool bar. */
    static void stroke(Activity activity, float x1, float y1, float x2, float y2) {
        drag(activity, R.id.fragment_container, x1, y1, x2, y2);
    }

    /** Drags one finger across the view with the given id, in its own coordinates. */
    static void drag(Activity activity, int id, float x1, float y1, float x2, float y2) {
        int[] origin = new int[2];
        activity.findViewById(id).getLocationInWindow(origin);
        long t = SystemClock.uptimeMillis();
        int steps = 10;
        touch(activity, t, MotionEvent.ACTION_DOWN, origin[0] + x1, origin[1] + y1);
        for (int i = 1; i <= steps; i++) {
            touch(activity, t + i * 10, MotionEvent.ACTION_MOVE,
                    origin[0] + x1 + (x2 - x1) * i / steps, origin[1] + y1 + (y2 - y1) * i / steps);
        }
        touch(activity, t + 200, MotionEvent.ACTION_UP, origin[0] + x2, origin[1] + y2);
        idle();
    }

    private static void touch(Activity activity, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time - 200, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        idle();
    }

    static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    static void answer(int button) {
        latestAlert().getButton(button).performClick();
        idle();
    }

    static void ok() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the row with this title in the latest dialog's menu list. */
    static void chooseMenu(Activity activity, int titleId) {
        String title = activity.getString(titleId);
        ListView list = findList(latestAlert().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((DialogMenuData) list.getItemAtPosition(i)).getMenuTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static ArrayList<NoteData> notes() {
        return SQLUtil.getNoteList(new MySOH(app()).getReadableDatabase(), app());
    }

    /** Saves a new note through DrawActivity: one stroke, save, title, OK. */
    static NoteData saveNote(String title) throws Exception {
        // the file is named after the second the save runs in: one save a second
        while (System.currentTimeMillis() / 1000 == lastSaveSecond) {
            Thread.sleep(20);
        }
        final int before = notes().size();
        DrawActivity draw = newNote();
        stroke(draw, 40, 40, 200, 200);
        click(draw, R.id.button_save);
        EditText edit = latestAlert().findViewById(R.id.edit_title);
        edit.setText(title);
        ok();
        idleUntil(() -> notes().size() > before);
        lastSaveSecond = System.currentTimeMillis() / 1000;
        ArrayList<NoteData> notes = notes();
        for (NoteData note : notes) {
            if (title.equals(note.getTitle())) {
                return note;
            }
        }
        throw new AssertionError("not saved: " + title);
    }
}
