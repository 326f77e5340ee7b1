/*
 * Configures the table layout as 4 rows by 6 columns, giving 24 slots, spacing 1.
 */
package ru.evvetro.cms.splitscreen.layouts;

public class SlotLayout6x4 extends TableSlotLayout {

    public SlotLayout6x4() {
        super(4, 6, 1);
    }

    public String getID() {
        return "Table 6x4 slot layout";
    }

    public String getName() {
        return "6x4";
    }

}
