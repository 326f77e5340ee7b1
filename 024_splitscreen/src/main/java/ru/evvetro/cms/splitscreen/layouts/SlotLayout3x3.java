/*
 * Configures the table layout as 3 rows by 3 columns, nine slots, spacing 1.
 */
package ru.evvetro.cms.splitscreen.layouts;

public class SlotLayout3x3 extends TableSlotLayout{

    public SlotLayout3x3() {
        super(3, 3, 1);
    }

    public String getID() {
        return "Table 3x3 layout";
    }

    public String getName() {
        return "3x3";
    }
}
