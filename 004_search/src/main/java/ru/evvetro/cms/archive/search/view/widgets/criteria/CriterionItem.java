/*
 * Renders one search criterion as a card: a header with a device-name label and minimise/maximise
 * and close buttons, above a body into which the caller places the criterion's controls. A 2-pixel
 * left margin leaves a strip of the substrate background visible beside the inner content.
 * Mouse-down on a header button is not acted on here; it is forwarded to the single
 * CriterionListener, which decides whether to close the card or toggle it. toggleMinMax collapses
 * the body by hiding it and excluding it from the grid layout.
 */
package ru.evvetro.cms.archive.search.view.widgets.criteria;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.PinCBtnRenderer;

public class CriterionItem extends Composite implements MouseListener {
	public interface CriterionListener {
		void criterionMinimized(CriterionItem criterionItem);

		void criterionClosed(CriterionItem criterionItem);
	}

	private CLabel deviceName;
	private CButton minMaxButton;
	private CButton closeButton;

	private final Composite body;
	private final GridData bodyData;
	private CriterionListener listener;

	public CriterionItem(Composite parent) {
		super(parent, SWT.NONE);
		// Children inherit this card's background mode.
		setBackgroundMode(SWT.INHERIT_FORCE);

		setBackground(ArchiveDesignSettings.SUBSTRATE_BG);
		GridLayout gl = new GridLayout(1, true);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		// The 2-pixel left margin exposes SUBSTRATE_BG as a strip beside the inner content painted
		// in CRITERION_BG.
		gl.marginLeft = 2;
		setLayout(gl);

		final Composite innerContent = new Composite(this, SWT.NONE);
		innerContent.setBackground(ArchiveDesignSettings.CRITERION_BG);
		GridData innerData = new GridData(SWT.FILL, SWT.FILL, true, true);
		innerContent.setLayoutData(innerData);

		GridLayout contentLayout = new GridLayout(1, false);
		contentLayout.verticalSpacing = 0;
		contentLayout.horizontalSpacing = 0;
		contentLayout.marginWidth = 6;
		contentLayout.marginHeight = 6;
		innerContent.setLayout(contentLayout);

		// Add header
		GridData hData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// widthHint sets the header's preferred width, so the card is at least that wide.
		hData.widthHint = ArchiveDesignSettings.CRITERION_HEADER_MIN_WIDTH;
		createHeader(innerContent).setLayoutData(hData);

		// Add body
		body = new Composite(innerContent, SWT.NONE);
		bodyData = new GridData(SWT.FILL, SWT.FILL, true, true);
		body.setLayoutData(bodyData);

		FillLayout bodyLayout = new FillLayout();
		// FillLayout makes the composite the module creates fill the body, with a 10-pixel margin
		// at top and bottom.
		bodyLayout.marginHeight = 10;
		body.setLayout(bodyLayout);
	}

	public void setHeaderText(String text) {
		if (text == null) {
			// A null device name is shown as "UNKNOWN".
			text = "UNKNOWN";
		}
		this.deviceName.setText(text);
	}

	public Composite getBody() {
		return body;
	}

	protected Composite createHeader(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Three columns: the name grabs the spare width, and the two buttons sit right-aligned at
		// the top.
		GridLayout layout = new GridLayout(3, false);
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);

		deviceName = new CLabel(container, SWT.NONE);
		deviceName.setMargins(0, 0, 0, 0);
		deviceName.setFont(DesignSettings.HEADER_FONT);
		GridData gData1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		deviceName.setLayoutData(gData1);

		minMaxButton = new CButton(container, SWT.PUSH);
		minMaxButton.setImage(ArchiveDesignSettings
				.getMinimizeCriterionImage());
		minMaxButton.setCursor(Display.getDefault().getSystemCursor(
				SWT.CURSOR_HAND));
		minMaxButton.setButtonRenderer(PinCBtnRenderer.getInstance());
		GridData gData2 = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		minMaxButton.setLayoutData(gData2);

		closeButton = new CButton(container, SWT.PUSH);
		closeButton.setImage(ArchiveDesignSettings.getCloseCriterionImage());
		closeButton.setCursor(Display.getDefault().getSystemCursor(
				SWT.CURSOR_HAND));
		closeButton.setButtonRenderer(PinCBtnRenderer.getInstance());
		GridData gData3 = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		closeButton.setLayoutData(gData3);

		// Mouse listeners rather than selection listeners, so the card reacts on mouse down.
		minMaxButton.addMouseListener(this);
		closeButton.addMouseListener(this);

		return container;
	}

	public void setCriterionListener(CriterionListener listener) {
		this.listener = listener;
	}

	/**
	 * Toggles visibility of the body composite. This method might be called
	 * outside of this class.
	 * 
	 */
	public void toggleMinMax() {
		// Body visibility is the min/max state. From maximised, the button switches to the
		// maximise image and the body is hidden. exclude stops GridLayout from reserving the
		// hidden body's height; without it the card would keep its full size.
		boolean isMaximized = body.getVisible();
		if (!isMaximized) {
			minMaxButton
					.setImage(ArchiveDesignSettings.getMinimizeCriterionImage());
		} else {
			minMaxButton
					.setImage(ArchiveDesignSettings.getMaximizeCriterionImage());
		}
		bodyData.exclude = isMaximized;
		body.setVisible(!isMaximized);
		getParent().layout();
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// The card never closes or collapses itself; without a listener, clicks do nothing.
		if (e.widget.equals(closeButton)) {
			if (listener != null) {
				listener.criterionClosed(this);
			}
		} else if (e.widget.equals(minMaxButton)) {
			if (listener != null) {
				listener.criterionMinimized(this);
			}
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	@Override
	public void dispose() {
		// Drops the listener so no callback reaches the panel after disposal.
		closeButton.removeMouseListener(this);
		listener = null;
		super.dispose();
	}
}
