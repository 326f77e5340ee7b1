/*
 * Configures the table layout as 2 rows by 2 columns, four slots, spacing 1.
 */
package ru.evvetro.cms.splitscreen.layouts;

public class SlotLayout2x2 extends TableSlotLayout {

    public SlotLayout2x2() {
        super(2, 2, 1);
    }

    public String getID() {
        return "Table 2x2 layout";
    }

    public String getName() {
        return "2x2";
    }

}
