/*
 * App-wide constants: pen stroke widths in six ascending steps (6 to 128), eraser widths in four
 * steps (32 to 196), storage directory name and separator, store listing URI, an empty-string
 * default, and the Bundle keys and temporary image name passed between screens.
 */
package jp.sn.alonesoft.simplehandwritingmemo.constant;

public class MyConst {

    public static final float PEN_SIZE_0 = 6;
    public static final float PEN_SIZE_1 = 12;
    public static final float PEN_SIZE_2 = 18;
    public static final float PEN_SIZE_3 = 36;
    public static final float PEN_SIZE_4 = 64;
    public static final float PEN_SIZE_5 = 128;

    public static final float ERASER_SIZE_0 = 32;
    public static final float ERASER_SIZE_1 = 64;
    public static final float ERASER_SIZE_2 = 128;
    public static final float ERASER_SIZE_3 = 196;

    public static final String ROOT_DIRECTORY_NAME = "handwritememo.sn";
    public static final String SLASH = "/";

    public static final String APP_URL = "market://details?id=jp.sn.alonesoft.simplehandwritingmemo";

    /**
     * Used as a fallback value, for example as the starting app version text in the settings
     * screen.
     */
    public static final String NULL_STRING = "";

    // Intentのキー名・テンポラリの画像名
    public static final String BUNDLE_KEY_FILE_PATH = "bundle_key_file_path";
    public static final String BUNDLE_KEY_PATH_LIST = "bundle_key_path_list";
    public static final String BUNDLE_KEY_NOTE_DATA = "bundle_key_note_data";
    public static final String TEMP_IMAGE_NAME = "temp_image.png";
    public static final String BUNDLE_KEY_SELECTED_PAGE_IDX = "bundle_key_selected_page_idx";
}
