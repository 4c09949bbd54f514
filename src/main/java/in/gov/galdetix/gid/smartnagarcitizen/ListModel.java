/*
 * Describes one row for CustomAdapter: the one-icon constructor makes a plain row, and the
 * two-icon one makes a group header.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

public class ListModel {
    String title;
    int icon1, icon2;
    boolean isGroupHeader = false;

    ListModel(String title, int icon1) {
        this.title = title;
        this.icon1 = icon1;
    }

    ListModel(String title, int icon1, int icon2) {
        this(title, icon1);
        this.icon2 = icon2;
        isGroupHeader = true;
    }
}
