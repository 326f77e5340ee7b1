/*
 * Shows a bold "Select events:" caption above a nested composite that holds one check box per
 * given event name, in list order. getEventsIdxs reports the child positions of the checked boxes
 * within that composite. Those positions therefore match the indices of the name list passed to
 * the constructor.
 */
package ru.evvetro.cms.archive.search.view.widgets.criteria;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.checkbox.CheckBox;

public class EventsList extends Composite {
    private Composite eventsList;

    public EventsList(Composite parent, List<String> eventsNames) {
        super(parent, SWT.NONE);
        init(eventsNames);
    }

    private void init(List<String> eventsNames) {
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        Label lbl = new Label(this, SWT.NONE);
        lbl.setText("Select events:");
        lbl.setFont(DesignSettings.BOLD_FONT);

        // A separate composite holds the check boxes so their child indices start at 0 for the
        // first event and are not shifted by the caption label.
        eventsList = new Composite(this, SWT.NONE);
        GridLayout evLayout = new GridLayout();
        evLayout.marginWidth = 0;
        evLayout.marginHeight = 0;
        eventsList.setLayout(evLayout);
        for (String eventName : eventsNames) {
            CheckBox chkBox = new CheckBox(eventsList, SWT.NONE);
            chkBox.setText(eventName);
            chkBox.setBoxBackground(ArchiveDesignSettings.SUBSTRATE_BG);
        }
    }

    /**
     * For example, with names [A, B, C] and A and C checked, the result is [0, 2]. Children that
     * are not CheckBox instances are skipped but still advance i. If nothing is checked, the
     * result is an empty list.
     */
    public List<Integer> getEventsIdxs() {
        List<Integer> rslt = new ArrayList<>();
        Control[] children = eventsList.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof CheckBox) {
                if (((CheckBox) children[i]).getSelection()) {
                    rslt.add(i);
                }
            }
        }
        return rslt;
    }
}
