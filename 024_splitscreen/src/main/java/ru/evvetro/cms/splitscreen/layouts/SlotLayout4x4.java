/*
 * Configures the table layout as 4 rows by 4 columns, giving 16 slots with spacing 1.
 */
package ru.evvetro.cms.splitscreen.layouts;

public class SlotLayout4x4 extends TableSlotLayout {
    private static final String ID = "SlotLayout 4x4";

    public SlotLayout4x4() {
        super(4, 4, 1);
    }

    public String getID() {
        return "SlotLayout 4x4";
    }

    public String getName() {
        return "4x4";
    }

}
