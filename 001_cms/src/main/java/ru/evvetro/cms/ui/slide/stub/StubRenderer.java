/*
 * Paints stub buttons: a fixed design colour for each button state, a flat fill of the whole
 * button, then three small dots lined up along the stub's orientation. One lazily created instance
 * is shared by every caller of getInstance.
 */
package ru.evvetro.cms.ui.slide.stub;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.mihalis.opal.obutton.ButtonRenderer;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.button.AbstractCButtonRenderer;
import ru.evvetro.cms.ui.button.CButton;

public class StubRenderer extends AbstractCButtonRenderer {
    
    private static ButtonRenderer instance;
    
    private StubRenderer(){}

    @Override
    protected Color getNormal(OButton btn) {
        return DesignSettings.C_DEFAULT_STUB_COLOR;
    }

    @Override
    protected Color getHover(OButton btn) {
        return DesignSettings.C_STUB_HOVER_COLOR;
    }

    @Override
    protected Color getDown(OButton btn) {
        return DesignSettings.C_STUB_DOWN_COLOR;
    }

    @Override
    protected Color getDisabled(OButton btn) {
        return DesignSettings.C_DEFAULT_STUB_COLOR;
    }

    /**
     * Both selected-state colours are null, unlike the four other states, which all return design
     * colours.
     */
    @Override
    protected Color getSelectedNormal(OButton btn) {
        return null;
    }

    @Override
    protected Color getSelectedHover(OButton btn) {
        return null;
    }
    
    @Override
    protected void drawButton(GC gc, CButton btn, Color color, Image image) {
        // The cast to Stub below means this renderer can only draw Stub buttons.
        Point sSize = btn.getSize();
        gc.setBackground(color);
        gc.fillRectangle(0, 0, sSize.x, sSize.y);
        if (((Stub)btn).isVertical()){
            int x=sSize.x/2;
            // Example: a vertical 20x40 stub gives x = 10 and a first y of (40-10)/2 = 15, so 2x2
            // dots land at y 15, 19 and 23, a 10-pixel run with 15 pixels above and below.
            int y = (sSize.y-10)/2;
            gc.setBackground(DesignSettings.C_DOT_ONSTUB);
            for (int i=0; i<3; i++){
                gc.fillRectangle(x, y, 2, 2);
                y+=4;
            }
        } else {
            // The horizontal case mirrors the vertical one: a 40x20 stub gives dots at x 15, 19
            // and 23 on y = 10.
            int x=(sSize.x-10)/2;
            int y = sSize.y/2;
            gc.setBackground(DesignSettings.C_DOT_ONSTUB);
            for (int i=0; i<3; i++){
                gc.fillRectangle(x, y, 2, 2);
                x+=4;
            }
        }
    }
    
    /**
     * The constructor is private, so this is the only way to get the renderer; the first call
     * creates it and later calls reuse it.
     */
    public static ButtonRenderer getInstance(){
        if (instance == null) instance = new StubRenderer();
        return instance;
    }
}
