/*
 * Divides a rectangular area into a table of equal slots, arranged in rows and columns with
 * margins and spacing between cells; subclasses only choose the counts. resize recomputes the
 * shared rect array that getRectangle then reads. clone builds an independent array using its own
 * spacing rule, which ignores the margins.
 */
package ru.evvetro.cms.splitscreen.layouts;

import ru.evvetro.cms.core.data.CMSRectangle;
import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

/**
 * разбиение плоскости на
 * таблицу слотов (ячейки)
 *
 */

public abstract class TableSlotLayout implements SlotLayout {

    //растояние между слотами
    private final int spacing;

    //отступы
    protected int marginX = 1;
    /**
     * Protected and not final, so subclasses may change them; resize reads them on each call,
     * while clone never does.
     */
    protected int marginY = 1;

    private final int slotsInRow;
    private final int slotsInCol;

    /**
     * Filled row by row at index r*cols+c, reused on every resize, and all zero until the first
     * resize.
     */
    protected GLRectangle[] rect;

    //признаки видимости
    private boolean isAccessForLiveView = false;
    private boolean isAccessForPlayback = false;

    /**
     *
     * @param rows - кол. рядов для ячеек
     * @param cols - кол. столбцов для ячеек
     * @param spacing - растояние между слотами
     */
    public TableSlotLayout(int rows, int cols, int spacing){
        // Rows and columns must be positive, because a zero count makes resize divide by zero.
        this.slotsInRow = rows;
        this.slotsInCol = cols;
        this.spacing = spacing;

        rect = new GLRectangle[slotsInRow * slotsInCol];
        for (int i=0; i<rect.length; i++){ rect[i] = new GLRectangle(0,0,0,0); }
    }

    /**
     *
     * @param width - ширина плоскости
     * @param height - высота плоскости
     * @return массив прямоугольников слотов
     */

    @Override
    public CMSRectangle[] resize(int width, int height) {
        int oW = width - (marginX<<1);
        int oH = height - (marginY<<1);

        oW -= (slotsInCol - 1)*spacing; //учитываем обрамление ячеек
        oH -= (slotsInRow - 1)*spacing; //учитываем обрамление ячеек

        int sW = oW / slotsInCol; //ширина ячейки
        int sH = oH / slotsInRow; //высота ячейки

        // The leftover from integer division is halved to centre the table. For example, a 2 by 2
        // table at width 100 gives oW 97, sW 48 and bW 0, so the slots start at x 1 and 50.
        int bW = (oW - sW*slotsInCol) >> 1;
        int bH = (oH - sH*slotsInRow) >> 1;

        int sX = marginX + bW;
        int y = marginY + bH;
        int rec = 0;

        for(int r=0; r<slotsInRow; r++){
            int x = sX;
            for (int c=0; c<slotsInCol; c++){
                rect[rec++].set(x, y, sW+1, sH);
                x += sW + spacing;
            }
            y += sH + spacing;
        }

        return rect;
    }

    @Override
    public int getSlotsCount() {
        return slotsInCol * slotsInRow;
    }

    @Override
    public CMSRectangle getRectangle(int i) { return rect[i]; }


    public CMSRectangle[] clone(int width, int height) {
        // This local array shadows the field, so clone never changes what getRectangle returns.
        GLRectangle[] rect = new GLRectangle[slotsInRow * slotsInCol];
        for (int i=0; i<rect.length; i++){ rect[i] = new GLRectangle(0,0,0,0); }

        // Each column gets width/cols minus the spacing on both sides. For example, 2 columns over
        // a width of 100 with spacing 1 give a slot width of 48, with slots at x 1 and 51.
        int slotWidth = (width/slotsInCol) - 2*spacing;

        int slotHeight = (height/slotsInRow) - 2*spacing;

        int k = 0;
        int xRemainder = (width - (slotWidth+2*spacing)*slotsInCol) / 2;
        int yRemainder = (height - (slotHeight+2*spacing)*slotsInRow) / 2;

        for (int r=0; r<slotsInRow; r++){
            for (int c=0; c<slotsInCol; c++){
                rect[k].x = xRemainder + spacing + c*2*spacing + c*slotWidth;
                rect[k].y = yRemainder + spacing + r*2*spacing + r*slotHeight;
                rect[k].width = slotWidth;
                rect[k].height = slotHeight;
                k++;
            }
        }

        return rect;
    }

    public void setAccessForLiveView(boolean access){ this.isAccessForLiveView = access; }

    public boolean getAccessForLiveView() { return this.isAccessForLiveView; }

    public void setAccessForPlayback(boolean access) { this.isAccessForPlayback = access; }

    public boolean getAccessForPlayback() {
        return this.isAccessForPlayback;
    }
}
