package jp.sn.alonesoft.simplehandwritingmemo.dataclass;

/**
 * One row of a dialog menu: its title, an optional summary and an optional icon (-1 = no icon).
 */
public class DialogMenuData {

    private String menuTitle;
    private String summary;
    private int iconResId = -1;

    public DialogMenuData(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public DialogMenuData(String menuTitle, int iconResId) {
        this.menuTitle = menuTitle;
        this.iconResId = iconResId;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public String getSummary() {
        return summary;
    }

    public int getIconResId() {
        return iconResId;
    }
}
