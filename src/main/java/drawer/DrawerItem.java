package drawer;

/**
 * A drawer row: a title, an icon (0 for none) and a value shown on its right (a setting's
 * label, or null).
 */
public class DrawerItem {
    String title;
    int icon;
    public String value;
    boolean header;

    public DrawerItem(String title, int icon, String value) {
        this.title = title;
        this.icon = icon;
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
