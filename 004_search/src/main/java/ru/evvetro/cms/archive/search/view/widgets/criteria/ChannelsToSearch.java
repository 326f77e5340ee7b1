/*
 * Shows a bold "Channels:" label, a "Select all" link and a nested column with one checkbox per
 * channel name. setChannels rebuilds the checkboxes, getSelectedChannels reports the positions of
 * the ticked ones, and the composite itself handles the link's selection by ticking every box.
 */
package ru.evvetro.cms.archive.search.view.widgets.criteria;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.checkbox.CheckBox;

public class ChannelsToSearch extends Composite implements SelectionListener {
	private Composite channelsList;

	public ChannelsToSearch(Composite parent) {
		super(parent, SWT.NONE);
		// The layout is set after initGUI but before any layout pass; its single default column
		// stacks the label, the link and the list vertically.
		initGUI();

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
	}

	private void initGUI() {
		Label lbl = new Label(this, SWT.NONE);
		lbl.setText("Channels:");
		lbl.setFont(DesignSettings.BOLD_FONT);

		Link selectAll = new Link(this, SWT.NONE);
		selectAll.setText("<a>Select all</a>");
		selectAll.addSelectionListener(this);

		// Kept as a separate child so setChannels can dispose the checkboxes without touching the
		// label or the link.
		channelsList = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		channelsList.setLayout(layout);
		channelsList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	public void setChannels(String[] channels) {
		// Old checkboxes are disposed first, so each call replaces the list. An empty array leaves
		// it empty, and a null array throws NullPointerException after the old boxes are gone.
		for (Control channel : channelsList.getChildren()) {
			channel.dispose();
		}
		for (String channel : channels) {
			CheckBox chkBox = new CheckBox(channelsList, SWT.NONE);
			chkBox.setText(channel);
			chkBox.setBoxBackground(ArchiveDesignSettings.SUBSTRATE_BG);
		}
	}

	/**
	 * Returns zero-based positions among channelsList's children, which follow the order of the
	 * names given to setChannels. For example, {"A","B","C"} with B and C ticked gives [1, 2].
	 */
	public List<Integer> getSelectedChannels() {
		List<Integer> rslt = new ArrayList<Integer>();
		Control[] children = channelsList.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof CheckBox) {
				if (((CheckBox) children[i]).getSelection()) {
					rslt.add(i);
				}
			}
		}
		return rslt;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Control[] children = channelsList.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof CheckBox) {
				if (!((CheckBox) children[i]).getSelection()) {
					((CheckBox) children[i]).setSelection(true);
				}
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
