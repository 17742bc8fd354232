/*
 * Reads and writes the app's settings in the default SharedPreferences: note sort order, pen and
 * eraser size indexes, pen color index, auto-save, launch behaviour, and grid mode and count.
 * Sizes and colors are stored as small indexes and turned into MyConst values or color resources
 * on read, so setters and getters must agree on the index ranges. Every setter takes a fresh
 * Editor and commits one key.
 */
package jp.sn.alonesoft.simplehandwritingmemo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.sn.alonesoft.simplehandwritingmemo.R;
import jp.sn.alonesoft.simplehandwritingmemo.constant.MyConst;

public class SPUtil {

    /**
     * Keys for values written by the setters below; auto-save, launch and grid mode are read under
     * a resource key or a literal and have no setter here.
     */
    public final static String KEY_SORT_ORDER = "key_sort_order";
    public final static String KEY_PEN_SIZE = "key_pen_size";
    public final static String KEY_ERASER_SIZE = "key_eraser_size";
    public final static String KEY_PEN_COLOR = "key_pen_color";

    public final static String KEY_PREV_GRID_MODE = "key_prev_grid_mode";
    public final static String KEY_GRID_COUNT = "key_grid_count";

    /**
     * Bounds for the grid count; getGridCount defaults to the maximum, and setGridCount stores its
     * argument without checking either bound.
     */
    public final static int GRID_MAX_NUMBER = 4;
    public final static int GRID_MIN_NUMBER = 2;

    /**
     * ソート順を取得
     */
    public static int getSortOrder(Context context) {
        SharedPreferences sp = getSp(context);

        // Defaults to 0, which getNoteList in SQLUtil maps to oldest-created first.
        return sp.getInt(KEY_SORT_ORDER, 0);
    }

    /**
     * ソート順をセットする
     */
    public static void setSortOrder(Context context, int sort) {
        SharedPreferences.Editor editor = getEditor(context);

        editor.putInt(KEY_SORT_ORDER, sort);

        // commit writes to storage before returning, on the calling thread.
        editor.commit();
    }

    /**
     * 自動保存する設定かを取得
     */
    public static boolean isAutoSave(Context context) {
        SharedPreferences sp = getSp(context);

        // Auto-save is on until false is stored under the resource key.
        boolean ret = sp.getBoolean(context.getString(R.string.common_preference_key_auto_save), true);
        return ret;
    }

    /**
     * ペンの太さをセットする
     */
    public static void setPenSize(Context context, int index) {
        SharedPreferences.Editor editor = getEditor(context);

        // Stores the index, not the width; getPenSize turns 0 to 5 into PEN_SIZE_0 to PEN_SIZE_5.
        editor.putInt(KEY_PEN_SIZE, index);

        editor.commit();
    }

    /**
     * 消しゴムの太さをセットする
     */
    public static void setEraserSize(Context context, int index) {
        SharedPreferences.Editor editor = getEditor(context);

        editor.putInt(KEY_ERASER_SIZE, index);

        editor.commit();
    }

    /**
     * ペンの太さを取得する
     */
    public static float getPenSize(Context context) {
        // Indexes outside 0 to 5 keep this initial value, so an index such as 9 yields PEN_SIZE_0.
        float size = MyConst.PEN_SIZE_0;

        SharedPreferences sp = getSp(context);

        int index = sp.getInt(KEY_PEN_SIZE, 0);

        if (index == 0) {
            size = MyConst.PEN_SIZE_0;
        } else if (index == 1) {
            size = MyConst.PEN_SIZE_1;
        } else if (index == 2) {
            size = MyConst.PEN_SIZE_2;
        } else if (index == 3) {
            size = MyConst.PEN_SIZE_3;
        } else if (index == 4) {
            size = MyConst.PEN_SIZE_4;
        } else if (index == 5) {
            size = MyConst.PEN_SIZE_5;
        }

        return size;
    }

    /**
     * 消しゴムの太さを取得する
     */
    public static float getEraserSize(Context context) {
        // Only indexes 0 to 3 exist for the eraser; anything else, including a missing key, falls
        // back to ERASER_SIZE_0.
        float size = MyConst.ERASER_SIZE_0;

        SharedPreferences sp = getSp(context);

        int index = sp.getInt(KEY_ERASER_SIZE, 0);

        if (index == 0) {
            size = MyConst.ERASER_SIZE_0;
        } else if (index == 1) {
            size = MyConst.ERASER_SIZE_1;
        } else if (index == 2) {
            size = MyConst.ERASER_SIZE_2;
        } else if (index == 3) {
            size = MyConst.ERASER_SIZE_3;
        }

        return size;
    }

    /**
     * ペンの色を変更する
     */
    public static void setPenColorIndex(Context context, int index) {
        SharedPreferences.Editor editor = getEditor(context);

        // Index into the eight pen colors colorPen01 to colorPen08 read back by getPenColor.
        editor.putInt(KEY_PEN_COLOR, index);

        editor.commit();
    }

    /**
     * ペンの色のインデックスを取得する
     */
    public static int getPenColorIndex(Context context) {
        SharedPreferences sp = getSp(context);

        int ret = sp.getInt(KEY_PEN_COLOR, 0);
        return ret;
    }


    /**
     * ペンの色を取得する
     */
    public static int getPenColor(Context context) {
        int color;

        SharedPreferences sp = getSp(context);

        int index = sp.getInt(KEY_PEN_COLOR, 0);

        // Index 0 and any index outside 0 to 7 give colorPen01; for example index 3 gives
        // colorPen04.
        if(index == 0) {
            color = MyUtil.getColorFromResources(context, R.color.colorPen01);
        } else if(index == 1) {
            color = MyUtil.getColorFromResources(context, R.color.colorPen02);
        } else if(index == 2) {
            color = MyUtil.getColorFromResources(context, R.color.colorPen03);
        } else if(index == 3) {
            color = MyUtil.getColorFromResources(context, R.color.colorPen04);
        } else if(index == 4) {
            color = MyUtil.getColorFromResources(context, R.color.colorPen05);
        } else if(index == 5) {
            color = MyUtil.getColorFromResources(context, R.color.colorPen06);
        } else if(index == 6) {
            color = MyUtil.getColorFromResources(context, R.color.colorPen07);
        } else if(index == 7) {
            color = MyUtil.getColorFromResources(context, R.color.colorPen08);
        } else {
            color = MyUtil.getColorFromResources(context, R.color.colorPen01);
        }

        return color;
    }

    /**
     * 起動時の挙動を取得
     */
    public static String getAppLaunchFunction(Context context) {
        SharedPreferences sp = getSp(context);

        // The launch choice lives under a literal key; without it, the list-showing value from
        // resources is returned.
        String ret = sp.getString("key_start_up_add_note", context.getString(R.string.common_preference_value_start_up_show_list));
        return ret;
    }

    /**
     * 格子柄の表示を取得
     */
    public static String getGridMode(Context context) {
        SharedPreferences sp = getSp(context);

        // Defaults to the aspect value, which SquareRelativeLayout treats as the only non-square
        // mode.
        String ret = sp.getString("key_grid_mode", context.getString(R.string.common_preference_value_grid_mode_aspect));
        return ret;
    }

    /**
     * 前回の格子柄の表示を取得
     */
    public static String getPrevGridMode(Context context) {
        SharedPreferences sp = getSp(context);

        // A separate grid mode under KEY_PREV_GRID_MODE with the same aspect default as
        // getGridMode, so before any write both getters return the same value.
        String ret = sp.getString(KEY_PREV_GRID_MODE, context.getString(R.string.common_preference_value_grid_mode_aspect));
        return ret;
    }

    public static void setPrevGridMode(Context context, String gridMode) {
        SharedPreferences.Editor editor = getEditor(context);

        editor.putString(KEY_PREV_GRID_MODE, gridMode);

        editor.commit();
    }

    /**
     * 格子の数を取得
     */
    public static int getGridCount(Context context) {
        SharedPreferences sp = getSp(context);

        // Defaults to GRID_MAX_NUMBER, so 4 until setGridCount is called.
        int ret = sp.getInt(KEY_GRID_COUNT, GRID_MAX_NUMBER);
        return ret;
    }

    public static void setGridCount(Context context, int gridCount) {
        SharedPreferences.Editor editor = getEditor(context);

        editor.putInt(KEY_GRID_COUNT, gridCount);

        editor.commit();
    }

    /**
     * Shared Preferenceを取得する
     */
    private static SharedPreferences getSp(final Context context) {
        // All getters and setters share the app-wide default preference file, the same one a
        // preference screen uses unless told otherwise.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * SharedPreferencesを操作するEditorを取得する
     */
    private static SharedPreferences.Editor getEditor(final Context context) {
        // Each call opens a new Editor, so setters never share pending edits.
        return getSp(context).edit();
    }
}
