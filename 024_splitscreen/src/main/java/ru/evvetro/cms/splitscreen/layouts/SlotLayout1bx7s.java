/*
 * Splits an area into a 4 by 4 grid in which one big slot covers the top-left 3 by 3 cells and 7
 * small slots fill column 3 and the bottom row. resize fills the shared rect array read by
 * getRectangle. clone computes the same layout into a fresh array. Both use doCalculation, which
 * sizes the big slot from the small cell size.
 */
package ru.evvetro.cms.splitscreen.layouts;

import ru.evvetro.cms.core.data.CMSRectangle;
import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

public class SlotLayout1bx7s implements SlotLayout {
    private boolean isAccessForLiveView = false;
    private boolean isAccessForPlayback = false;

    /**
     * Reused by every resize, so previously returned arrays change too; every entry stays zero
     * until the first resize.
     */
    protected GLRectangle[] rect;
    private final int slotsInRow = 4;
    private final int slotsInCol = 4;

    //отступы
    private final int marginX = 1;
    private final int marginY = 1;

    //растояние между слотами
    private final int spacing = 1;

    public SlotLayout1bx7s(){
        rect = new GLRectangle[getSlotsCount()];
        for (int i=0; i<rect.length; i++){ rect[i] = new GLRectangle(0,0,0,0); }
    }

    public String getID() {
        return "Table with merged cells 1bx7s layout";
    }

    public String getName() {
        return "";
    }

    @Override
    public CMSRectangle getRectangle(int i) {
        // Index 0 is the big slot and 1 to 7 are the small ones in row order; any other index
        // throws ArrayIndexOutOfBoundsException.
        return rect[i];
    }

    @Override
    public CMSRectangle[] resize(int width, int height) {
        return doCalculation(width, height, rect);
    }

    @Override
    public int getSlotsCount() {
        // One big slot, plus one small slot in each of rows 0-2 and four in row 3.
        return 8;
    }

    public CMSRectangle[] clone(int x, int y) {
        GLRectangle[] cloned = new GLRectangle[getSlotsCount()];
        for (int i=0; i<cloned.length; i++){ cloned[i] = new GLRectangle(0,0,0,0); }
        return doCalculation(x, y, cloned);
    }

    public void setAccessForLiveView(boolean access){ this.isAccessForLiveView = access; }

    public boolean getAccessForLiveView() { return this.isAccessForLiveView; }

    public void setAccessForPlayback(boolean access) { this.isAccessForPlayback = access; }

    public boolean getAccessForPlayback() {
        return this.isAccessForPlayback;
    }

    private GLRectangle[] doCalculation(int width, int height, GLRectangle[] rect){
        // Example for 100 by 100: oW is 95, small width 23 with an offset of 1, and the big width
        // is 3*23+2=71. The big slot covers x 2 to 72, x 73 is the gap, and column 3 starts at x
        // 74.
        int oW = width - (marginX<<1);
        int oH = height - (marginY<<1);
        oW -= (slotsInCol - 1)*spacing;
        oH -= (slotsInRow - 1)*spacing;
        if (oW < 0) oW = 0;
        if (oH < 0) oH = 0;
        int smallSlotWidth = oW / slotsInCol;
        int smallSlotHeight = oH / slotsInRow;
        int xRemainder = (oW%slotsInCol) / 2;
        int yRemainder = (oH%slotsInRow) / 2;
        // The big slot spans three cells plus the two gaps inside them.
        int bigSlotWidth = 3*smallSlotWidth + 2*spacing;
        int bigSlotHeight = 3*smallSlotHeight + 2*spacing;

        if (bigSlotWidth<0) bigSlotWidth = 0;
        if (bigSlotHeight<0) bigSlotHeight = 0;

        int k = 1;
        for (int r=0; r<slotsInRow; r++){
            // Rows 0-2 hold only column 3, because the big slot covers columns 0-2 there.
            int startColIndex = (r<3) ? 3 : 0;
            for (int c=startColIndex; c<slotsInCol; c++){
                rect[k].x = marginX + xRemainder + c*spacing + c*smallSlotWidth;
                rect[k].y = marginY + yRemainder + r*spacing + r*smallSlotHeight;
                rect[k].width = smallSlotWidth;
                rect[k].height = smallSlotHeight;
                k++;
            }
        }
        rect[0].x = marginX + xRemainder;
        rect[0].y = marginY + yRemainder;
        rect[0].width = bigSlotWidth;
        rect[0].height = bigSlotHeight;

        return rect;
    }
}
