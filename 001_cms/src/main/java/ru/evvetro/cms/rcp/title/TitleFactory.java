/*
 * Creates the title-bar buttons as CButton widgets, each with its own renderer and icons. The
 * constructor puts four icons into the shared JFace image registry under keys made from this
 * class's string form plus the file name. getImage rebuilds the same key to look them up, so a
 * factory must be constructed before its create methods can find images. The close button is a
 * push button whose selection closes the whole workbench.
 */
package ru.evvetro.cms.rcp.title;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.mihalis.opal.obutton.OButton;

import ru.evvetro.cms.rcp.title.renderers.CloseButtonRenderer;
import ru.evvetro.cms.rcp.title.renderers.MDButtonRenderer;
import ru.evvetro.cms.rcp.title.renderers.PinButtonRenderer;
import ru.evvetro.cms.ui.Activator;
import ru.evvetro.cms.ui.button.CButton;

public class TitleFactory{

	private static final String md_n = "md.png";
	private static final String pin_n = "pin.png";
	private static final String unpin_n = "unpin.png";
	private static final String close_n = "close.png";

	public TitleFactory(){
		putImageInRegistry(md_n);
		putImageInRegistry(pin_n);
		putImageInRegistry(unpin_n);
		putImageInRegistry(close_n);
	}
	
	public OButton createMD(Composite parent) {
		CButton md = new CButton(parent, SWT.TOGGLE);
		md.setButtonRenderer(new MDButtonRenderer());
		md.setImage(getImage(md_n));
		// The same icon is set for both the unselected and the selected state.
		md.setSelectedImage(getImage(md_n));
		return md;
	}

	public OButton createPin(Composite parent) {
		CButton pin = new CButton(parent, SWT.TOGGLE);
		pin.setButtonRenderer(new PinButtonRenderer());
		// The unselected pin shows the pin icon in all three slots and the selected pin shows the
		// unpin icon, so the toggle state alone decides which icon appears.
		pin.setImages(getImage(pin_n), getImage(pin_n), getImage(pin_n));
		pin.setSelectedImages(getImage(unpin_n), getImage(unpin_n), getImage(unpin_n));
		return pin;
	}

	public OButton createClose(Composite parent) {
		CButton close = new CButton(parent, SWT.PUSH);
		close.setButtonRenderer(new CloseButtonRenderer());
		close.setImages(getImage(close_n), getImage(close_n),getImage(close_n));
		close.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				PlatformUI.getWorkbench().close();
			}
			
		});
		return close;
	}
	
	
	
	private Image getImage(String name){
		String id = TitleFactory.class+"."+name;
		return JFaceResources.getImage(id);
	}
	
	public void putImageInRegistry(String name){
		String id = TitleFactory.class+"."+name;
		JFaceResources.getImageRegistry().put(id, Activator.getImageDescriptor("/icons/"+name));
	}

}
