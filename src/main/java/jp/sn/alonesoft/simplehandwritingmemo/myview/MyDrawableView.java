package jp.sn.alonesoft.simplehandwritingmemo.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;

import java.util.ArrayList;

import jp.sn.alonesoft.simplehandwritingmemo.R;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.PathData;
import jp.sn.alonesoft.simplehandwritingmemo.dataclass.RedoData;
import jp.sn.alonesoft.simplehandwritingmemo.util.MyUtil;

import me.panavtec.drawableview.DrawableView;
import me.panavtec.drawableview.DrawableViewSaveState;
import me.panavtec.drawableview.draw.SerializablePath;

/**
 * Drawing canvas with undo and redo. Undo takes back the last stroke, or the last clear when no
 * stroke is left after it; redo brings back what undo took, in order. A new stroke or a clear
 * ends what redo could bring back.
 */
public class MyDrawableView extends DrawableView {

    // 新規ノートか
    private boolean isFirst = false;
    // The strokes on the canvas, and the strokes undo took back.
    private final PathData pathData = new PathData();
    // The strokes of each clear that undo can bring back.
    private final RedoData clearData = new RedoData();
    // The clears that undo took back, for redo.
    private final RedoData redoData = new RedoData();

    public MyDrawableView(Context context) {
        super(context);
        init();
    }

    public MyDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearData.setClearPath(new ArrayList<ArrayList<SerializablePath>>());
        redoData.setClearPath(new ArrayList<ArrayList<SerializablePath>>());
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Grounds a new note's canvas with colorCanvas; obtainBitmap() then paints the strokes on it.
     */
    public void fillDraw() {
        setBackgroundColor(MyUtil.getColorFromResources(getContext(), R.color.colorCanvas));
    }

    @Override
    public Bitmap obtainBitmap() {
        Bitmap bitmap = super.obtainBitmap();
        if (getBackground() instanceof ColorDrawable) {
            Bitmap ground = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            ground.eraseColor(((ColorDrawable) getBackground()).getColor());
            bitmap = obtainBitmap(ground);
        }
        return bitmap;
    }

    @Override
    public void onGestureCreated(SerializablePath serializablePath) {
        super.onGestureCreated(serializablePath);
        pathData.getPath().add(serializablePath);
        endRedo();
    }

    @Override
    public void clear() {
        clearPath();
        endRedo();
    }

    @Override
    public void undo() {
        ArrayList<SerializablePath> path = pathData.getPath();
        ArrayList<ArrayList<SerializablePath>> clears = clearData.getClearPath();
        if (!path.isEmpty()) {
            super.undo();
            pathData.getRedoPath().add(path.remove(path.size() - 1));
        } else if (!clears.isEmpty()) {
            ArrayList<SerializablePath> cleared = clears.remove(clears.size() - 1);
            for (SerializablePath stroke : cleared) {
                addPath(stroke);
            }
            redoData.getClearPath().add(cleared);
        }
    }

    public void redo() {
        ArrayList<SerializablePath> redoPath = pathData.getRedoPath();
        ArrayList<ArrayList<SerializablePath>> redoClears = redoData.getClearPath();
        // A clear that undo took back comes again once the strokes it held are all back.
        if (!redoClears.isEmpty() && redoClears.get(redoClears.size() - 1).equals(pathData.getPath())) {
            redoClears.remove(redoClears.size() - 1);
            clearPath();
        } else if (!redoPath.isEmpty()) {
            addPath(redoPath.remove(redoPath.size() - 1));
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (state instanceof DrawableViewSaveState) {
            pathData.getPath().addAll(((DrawableViewSaveState) state).getPaths());
        }
    }

    private void addPath(SerializablePath serializablePath) {
        super.onGestureCreated(serializablePath);
        pathData.getPath().add(serializablePath);
        invalidate();
    }

    private void clearPath() {
        if (!pathData.getPath().isEmpty()) {
            clearData.getClearPath().add(new ArrayList<SerializablePath>(pathData.getPath()));
        }
        super.clear();
        pathData.getPath().clear();
    }

    private void endRedo() {
        pathData.getRedoPath().clear();
        redoData.getClearPath().clear();
    }
}
