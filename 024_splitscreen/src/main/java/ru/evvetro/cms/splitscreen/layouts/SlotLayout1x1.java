/*
 * Configures the table layout as a single slot filling the area inside the margins.
 */
package ru.evvetro.cms.splitscreen.layouts;

public class SlotLayout1x1 extends TableSlotLayout {

    public SlotLayout1x1() {
        super(1, 1, 1);
    }

    public String getID() {
        return "Table 1x1 layout";
    }

    public String getName() {
        return "1x1";
    }
}
