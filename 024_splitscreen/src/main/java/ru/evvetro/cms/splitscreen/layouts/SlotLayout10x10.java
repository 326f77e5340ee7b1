/*
 * Configures the table layout as 10 rows by 10 columns, giving 100 slots with spacing 1.
 */
package ru.evvetro.cms.splitscreen.layouts;

public class SlotLayout10x10 extends TableSlotLayout {

    public SlotLayout10x10() {
        super(10, 10, 1);
    }

    public String getID() {
        return "Table 10x10 slot layout";
    }

    public String getName() {
        return "10x10";
    }
}
