/*
 * Configures the table layout as 8 rows by 8 columns, 64 slots, spacing 1.
 */
package ru.evvetro.cms.splitscreen.layouts;

public class SlotLayout8x8 extends TableSlotLayout{

    public SlotLayout8x8() {
        super(8, 8, 1);
    }

    public String getID() {
        return "Table 8x8 slot layout";
    }

    public String getName() {
        return "8x8";
    }
}
