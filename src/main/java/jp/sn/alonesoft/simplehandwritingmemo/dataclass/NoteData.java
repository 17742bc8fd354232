package jp.sn.alonesoft.simplehandwritingmemo.dataclass;

import java.io.Serializable;

/**
 * One row of note_table: the note's title, the path of its PNG and its create and update times.
 * Serializable, so it travels in intents and fragment arguments.
 */
public class NoteData implements Serializable {

    private int id;
    private String title;
    private String filePath;
    private long createTime;
    private long updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
