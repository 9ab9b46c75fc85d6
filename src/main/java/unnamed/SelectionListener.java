/*
 * Two callbacks, each passed the LayoutElement being selected or deselected.
 */
package unnamed;

public interface SelectionListener {
    void onSelect(LayoutElement ele);
    void onDeselect(LayoutElement ele);
}
