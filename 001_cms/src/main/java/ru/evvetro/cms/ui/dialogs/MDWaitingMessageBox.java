/*
 * Shows a message box whose icon is a shared waiting animation. createIcon registers the dialog as
 * an animation listener, and each nextImage call puts the new frame on the label on the UI thread,
 * either directly or through syncExec. dispose removes the listener. With ignoreClick, no buttons
 * or cross are built and selections are dropped, so only close() ends the dialog; visible=false
 * keeps it hidden until show().
 */
package ru.evvetro.cms.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import ru.evvetro.cms.design.DialogSettings;
import ru.evvetro.cms.ui.resources.AnimationImage;
import ru.evvetro.cms.ui.resources.AnimationListener;

public class MDWaitingMessageBox extends MDMessageBox implements AnimationListener {

	private Label iconLabel;
	private ImageSetter setter;
	private boolean ignoreClick = false;

	public MDWaitingMessageBox(Shell parent) {
		super(parent);
	}

	/**
	 * Добвавляет возможнотсь изменить  стандартное поведение ожидающего диалогового окна.
	 */
	public MDWaitingMessageBox(Shell parent, boolean ignoreClick, boolean visible) {
		super(parent);
		setVisibleOnOpen(visible);
		makeDialogButtonLess(ignoreClick);
		this.ignoreClick = ignoreClick;
	}

	@Override
	protected void createIcon(Composite parent) {
		Composite iconContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = DialogSettings.ICON_MARGIN;
		layout.marginLeft = DialogSettings.ICON_MARGIN;
		iconContainer.setLayout(layout);
		
		iconLabel = new Label(iconContainer, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		iconLabel.setLayoutData(gridData);
		iconLabel.setImage(getAnimation().getImage());
		GridData iData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		iconContainer.setLayoutData(iData);

		// One setter is reused for every frame; nextImage stores the frame in it and then runs it.
		setter = new ImageSetter(iconLabel);
		getAnimation().addAnimationListener(this);
	}

	protected AnimationImage getAnimation(){
		return DialogSettings.getWaitingAnimation();
	}

	@Override
	public void nextImage(AnimationImage animation, Image image) {
		// Frames may still arrive after the label is gone. getDisplay is null until open has
		// created the shell, so frames before that are skipped.
		if ( !iconLabel.isDisposed() ) {
			final Display display = getDisplay();
			if (display != null && !display.isDisposed() ){
				setter.setImage(image);
				// syncExec makes the animation thread wait until the label shows the frame.
				if (display.getThread().equals(Thread.currentThread()) ) setter.run();
				else display.syncExec(setter);
			}
		} 
	}

	public void show(){
		// The base setVisible also sets the wait cursor on the shell.
		setVisible(true);
	}

	@Override
	public void widgetSelected(SelectionEvent e){
		// The result stays 12 and the dialog stays open.
		if (ignoreClick) return;
		super.widgetSelected(e);
	}

	@Override
	protected void dispose(){
		// Without this the shared animation would keep calling into this closed dialog.
		getAnimation().removeAnimationListener(this);
		super.dispose();
	}

	private static class ImageSetter implements Runnable {
		Label label;
		Image image;

		public ImageSetter(Label label){
			this.label = label;
		}

		public void setImage(Image image){
			this.image = image;
		}

		@Override
		public void run() {
			label.setImage(image);
		}
	}
}
