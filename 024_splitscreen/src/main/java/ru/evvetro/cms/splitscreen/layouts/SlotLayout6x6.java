/*
 * Configures the table layout as 6 rows by 6 columns, 36 slots, spacing 1.
 */
package ru.evvetro.cms.splitscreen.layouts;

public class SlotLayout6x6 extends TableSlotLayout {

    public SlotLayout6x6() {
        super(6, 6, 1);
    }

    public String getID() {
        return "Table 6x6 slot layout";
    }

    public String getName() {
        return "6x6";
    }

}
