/*
 * RelativeLayout whose height follows its measured width: either equal to it, giving a square, or
 * scaled by the screen's height-to-width ratio so the cell keeps the display's shape. The choice
 * and the ratio are read once, in init, from the grid-mode preference and the display metrics, so
 * a later preference change affects only views created afterwards.
 */
package jp.sn.alonesoft.simplehandwritingmemo.myview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import jp.sn.alonesoft.simplehandwritingmemo.R;
import jp.sn.alonesoft.simplehandwritingmemo.util.SPUtil;

public class SquareRelativeLayout extends RelativeLayout {
    private float ratio = 0;
    private boolean isSquare = false;

    public SquareRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context) {
        DisplayMetrics dispMetrics = context.getResources().getDisplayMetrics();
        // On a 1080x1920 screen the ratio is 1920/1080, about 1.78.
        ratio = (float) dispMetrics.heightPixels / (float) dispMetrics.widthPixels;

        // Only the aspect value turns squaring off; any other stored grid mode gives a square.
        if (SPUtil.getGridMode(context).equals(context.getString(R.string.common_preference_value_grid_mode_aspect))) {
            isSquare = false;
        } else {
            isSquare = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio);
        // A MeasureSpec keeps its mode in the top two bits and its size in the rest, so OR-ing
        // builds a spec with the width's mode; a 500 px width at ratio 1920/1080 gives a height of
        // 888 px.
        heightMeasureSpec = newHeight | MeasureSpec.getMode(widthMeasureSpec);
        if(isSquare) {
            // Passing the width spec as the height spec makes both sides equal.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
