/*
 * Holds a group's title, its gid and its plates. PlateListAdapter shows the title as a parent row
 * and reads the plate list for the children without a null check.
 */
package garlavex.suzuki.com.bean;

import java.util.List;

/**
 * A titled group of plates on the forum index.
 */
public class PlateGroup extends BaseBean {
    String title;
    String gid;
    List<Plate> plates;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public List<Plate> getPlates() {
        return plates;
    }

    public void setPlates(List<Plate> plates) {
        this.plates = plates;
    }
}
