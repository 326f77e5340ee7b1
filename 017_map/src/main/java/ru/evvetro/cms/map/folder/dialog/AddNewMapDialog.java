/*
 * Message box that asks for a map name and an image file path, laid out as a Name row and an Image
 * row. The Image row has a browse button that opens a file chooser filtered to image extensions.
 * On the confirming button the inputs are validated, and an error box keeps the dialog open while
 * they are invalid. The typed values are copied into fields in dispose, so getName and getPath
 * return null until the dialog has been disposed.
 */
package ru.evvetro.cms.map.folder.dialog;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ru.evvetro.cms.design.DialogSettings;
import ru.evvetro.cms.ui.dialogs.MDMessageBox;

public class AddNewMapDialog extends MDMessageBox {

    private String name;
    private Text nameInput;
    private String path;
    private Text pathInput;
    
    /**
     * Shared by both captions; its widthHint grows to the widest caption, so the labels line up.
     * Example: "Name: " measuring 40 px gives 45, then "Image: " at 44 px raises it to 49 for
     * both.
     */
    private final GridData cData = new GridData(SWT.FILL, SWT.CENTER, false, true);
    /**
     * Width hint used for both text-field wrappers.
     */
    private static int MIN_WIDTH = 120;

    public AddNewMapDialog(Shell parent) {
        super(parent, SWT.OK | SWT.CANCEL | SWT.ICON_INFORMATION);
    }

    protected Composite createCustomArea(Composite container) {
        Composite cont = new Composite(container, SWT.NONE);
        // Vertical, filled and non-wrapping, so both rows stretch to the same width.
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        layout.fill = true;
        layout.wrap = false;
        cont.setLayout(layout);
        
        createNameInput(cont);
        createPathInput(cont);
        
        return cont;
    }
    
    private void createNameInput(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        // Two columns, caption and field, with zero spacing and margins so the rows sit flush.
        GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);
        
        Label caption = new Label(container, SWT.NONE);
        caption.setText("Name: ");
        GC gc = new GC(caption);
        // Measured caption width plus 5 px padding; the GC is disposed right after because it
        // holds a native resource.
        int w = gc.textExtent(caption.getText()).x + 5;
        if(cData.widthHint < w) {
            cData.widthHint = w;
        }
        gc.dispose();
        caption.setLayoutData(cData);
        
        // The bordered wrapper's FillLayout margins pad the flat text field, and the wrapper takes
        // the field's background so the padding looks like part of the field.
        Composite nameWrapper = new Composite(container, SWT.BORDER);
        FillLayout nwLayout = new FillLayout();
        nwLayout.marginHeight = 5;
        nwLayout.marginWidth = 5;
        nameWrapper.setLayout(nwLayout);
        nameInput = new Text(nameWrapper, SWT.FLAT);
        nameInput.setFont(DialogSettings.TEXT_FONT);
        nameWrapper.setBackground(nameInput.getBackground());
        
        GridData nwData = new GridData(SWT.FILL, SWT.FILL, true, false);
        nwData.widthHint = AddNewMapDialog.MIN_WIDTH;
        nameWrapper.setLayoutData(nwData);
    }
    
    private void createPathInput(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        // Three columns: caption, path field and browse button.
        GridLayout layout = new GridLayout(3, false);
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);
        
        Label caption = new Label(container, SWT.NONE);
        caption.setText("Image: ");
        GC gc = new GC(caption);
        int w = gc.textExtent(caption.getText()).x + 5;
        if(cData.widthHint < w) {
            cData.widthHint = w;
        }
        gc.dispose();
        caption.setLayoutData(cData);
        
        Composite pathWrapper = new Composite(container, SWT.BORDER);
        FillLayout pwLayout = new FillLayout();
        pwLayout.marginHeight = 5;
        pwLayout.marginWidth = 5;
        pathWrapper.setLayout(pwLayout);
        pathInput = new Text(pathWrapper, SWT.FLAT);
        pathInput.setFont(DialogSettings.TEXT_FONT);
        pathWrapper.setBackground(pathInput.getBackground());
        
        GridData pwData = new GridData(SWT.FILL, SWT.FILL, true, false);
        pwData.widthHint = AddNewMapDialog.MIN_WIDTH;
        pathWrapper.setLayoutData(pwData);
        
        Button browse = new Button(container, SWT.PUSH);
        browse.setText("...");
        browse.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	FileDialog dialog = new FileDialog(getParent(),SWT.OPEN);
            	dialog.setText("Select file");
            	dialog.setFilterExtensions(new String[] { "*.jpg;*.jpeg;*.png;*.bmp;*.gif;*.tiff" });
                String path = dialog.open();
                // FileDialog.open returns null on cancel, and then the typed path is kept.
                if (path != null) {
                	pathInput.setText(path);
                }
            }        	
        });
    }
    
    public String getName() {
        return name;
    }
    
    public String getPath() {
        return path;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // result 0 is the confirming button; only then the input is checked
        int result = (Integer)e.widget.getData("MD_dialog_result");
        if(result == 0) {
            // Returning before super.widgetSelected keeps the dialog open so the user can correct
            // the input; the other buttons close without checks.
            if(!validate()) {
                return;
            }
        }
        super.widgetSelected(e);
    }
    
    /**
     * Shows only the first failure, checked in this order: empty name, missing path, then a path
     * that is not a regular file, such as a directory. A name made only of spaces passes, and the
     * file's extension and content are not checked.
     */
    private boolean validate() {
        if(nameInput.getText().isEmpty()) {
            MDMessageBox errorDialog = new MDMessageBox(getParent(), SWT.ICON_ERROR);
            errorDialog.open("Error", "Name cannot be empty");
            return false;
        } else {
            File f = new File(pathInput.getText());
            if(!f.exists()) {
                MDMessageBox errorDialog = new MDMessageBox(getParent(), SWT.ICON_ERROR);
                errorDialog.open("Error", "Selected file doesn't exist");
                return false;
            } else if(!f.isFile()) {
                MDMessageBox errorDialog = new MDMessageBox(getParent(), SWT.ICON_ERROR);
                errorDialog.open("Error", "Choose the correct filename");
                return false;
            }
        }
        return true;
    }
    
    @Override
    protected void dispose() {
        // Copies the text while the widgets still exist; getName and getPath return these copies.
        name = nameInput.getText();
        path = pathInput.getText();
        super.dispose();
    }
}
