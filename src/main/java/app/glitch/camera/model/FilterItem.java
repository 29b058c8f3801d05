/*
 * One entry of an effect list: a fixed name and a selected flag. The flag starts false, and
 * EffectAdapter reads it to colour the row.
 */
package app.glitch.camera.model;

public class FilterItem {
    private final String name;
    private boolean selected;

    public FilterItem(String name) {
        this.name = name;
    }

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
