/*
 * Builds the box text from the running Eclipse product when one is defined, using its name and its
 * defining bundle's Bundle-Version manifest header. Without a product, the name "CMS" and the
 * version of the plugin's own bundle from Activator are used.
 */
package ru.evvetro.cms.ui.dialogs;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import ru.evvetro.cms.ui.Activator;

/**
 * The "About" box: the product's name and version in the application's message dialog.
 */
public class MDAboutDialog extends MDMessageBox {

	public MDAboutDialog(Shell parent) {
		super(parent, SWT.OK | SWT.ICON_INFORMATION | SWT.APPLICATION_MODAL);
		IProduct product = Platform.getProduct();
		String name = product != null ? product.getName() : "CMS";
		Object version = (product != null ? product.getDefiningBundle() : Activator.getDefault().getBundle())
				.getHeaders().get("Bundle-Version");
		setText("About " + name);
		setMessage(name + "\nVersion " + version);
	}
}
