/*
 * Small UI helpers: a short toast, and a color lookup that picks the resource API available on the
 * running Android version.
 */
package jp.sn.alonesoft.simplehandwritingmemo.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class MyUtil {
    /**
     * メッセージトーストを表示する
     */
    public static void showMessageToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * リソースIDからリソースの取得（色）
     */
    public static int getColorFromResources(Context context, int id) {
        int retCol = 0;

        // Context.getColor exists from API 23; older releases use Resources.getColor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retCol = context.getColor(id);
        } else {
            retCol = context.getResources().getColor(id);
        }

        return retCol;
    }
}
