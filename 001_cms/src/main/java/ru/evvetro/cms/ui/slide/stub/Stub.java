/*
 * A push button that records a vertical-or-horizontal flag at construction and draws through the
 * shared StubRenderer, which reads that flag to place its dots.
 */
package ru.evvetro.cms.ui.slide.stub;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.ui.button.CButton;

public class Stub extends CButton {

    private boolean isVertical;
    
    public Stub(Composite parent, boolean isVertical) {
        super(parent, SWT.PUSH);
        this.isVertical=isVertical;
        setButtonRenderer(StubRenderer.getInstance());
    }
    
    public boolean isVertical(){
        return this.isVertical;
    }
}
