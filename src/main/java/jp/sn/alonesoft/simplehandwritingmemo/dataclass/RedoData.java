/*
 * Plain holder for a path list and a list of path lists. There is no constructor body, so both
 * getters return null until the matching setter has been called.
 */
package jp.sn.alonesoft.simplehandwritingmemo.dataclass;

import java.util.ArrayList;

import me.panavtec.drawableview.draw.SerializablePath;

public class RedoData {

    private ArrayList<SerializablePath> path;
    private ArrayList<ArrayList<SerializablePath>> clearPath;

    public ArrayList<SerializablePath> getPath() {
        return path;
    }

    public void setPath(ArrayList<SerializablePath> path) {
        this.path = path;
    }

    public ArrayList<ArrayList<SerializablePath>> getClearPath() {
        return clearPath;
    }

    public void setClearPath(ArrayList<ArrayList<SerializablePath>> clearPath) {
        this.clearPath = clearPath;
    }
}
