/*
 * Groups selectable named items under a label, which stays empty here.
 */
package app.search;

import java.util.ArrayList;
import java.util.List;

public class TipGroup {
    private String label = "";
    /**
     * getItems returns this list itself, so callers fill it directly.
     */
    private List<SelectableItem> items = new ArrayList<>();

    public List<SelectableItem> getItems() {
        return items;
    }

    //列表项
    public class SelectableItem {
        private String name;//名称
        private boolean selected;//是否选中

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
