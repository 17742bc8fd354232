/*
 * Holds a drawing's stroke list together with a separate redo list, both starting empty. clone
 * copies the object and then gives the copy its own ArrayList instances via shallow list copies.
 * Adding or removing strokes in the copy's lists leaves the original's lists unchanged, but the
 * SerializablePath objects themselves are shared. If cloning throws, the stack trace is printed
 * and null is returned.
 */
package jp.sn.alonesoft.simplehandwritingmemo.dataclass;

import java.util.ArrayList;

import me.panavtec.drawableview.draw.SerializablePath;

public class PathData implements Cloneable {

    private ArrayList<SerializablePath> path;
    private ArrayList<SerializablePath> redoPath;

    public PathData() {
        path = new ArrayList<SerializablePath>();
        redoPath = new ArrayList<SerializablePath>();
    }

    public ArrayList<SerializablePath> getPath() {
        return path;
    }

    public void setPath(ArrayList<SerializablePath> path) {
        this.path = path;
    }

    public ArrayList<SerializablePath> getRedoPath() {
        return redoPath;
    }

    public void setRedoPath(ArrayList<SerializablePath> redoPath) {
        this.redoPath = redoPath;
    }

    @Override
    public PathData clone() {
        PathData clone = null;
        try {
            clone = (PathData) super.clone();
            // Without these two lines the clone would share the same list objects as the original.
            clone.setPath((ArrayList<SerializablePath>)this.getPath().clone());
            clone.setRedoPath((ArrayList<SerializablePath>)this.getRedoPath().clone());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clone;
    }
}
