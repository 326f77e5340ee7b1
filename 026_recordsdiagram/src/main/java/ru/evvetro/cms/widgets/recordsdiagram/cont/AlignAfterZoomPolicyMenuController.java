/*
 * Radio menu over every AlignAfterZoomPolicy value, bound to the diagram: the diagram's current
 * policy is checked whenever the menu shows, and choosing a different item sets that policy on the
 * diagram.
 */
package ru.evvetro.cms.widgets.recordsdiagram.cont;

import java.util.Arrays;

import org.eclipse.swt.widgets.Menu;

import ru.evvetro.cms.widgets.recordsdiagram.RecordsDiagram;
import ru.evvetro.cms.widgets.recordsdiagram.policy.AlignAfterZoomPolicy;

public class AlignAfterZoomPolicyMenuController extends RadioMenuController<AlignAfterZoomPolicy> {

	private final RecordsDiagram mDiagram;

	public AlignAfterZoomPolicyMenuController(Menu menu, RecordsDiagram diagram) {
		super(menu, Arrays.asList(AlignAfterZoomPolicy.values()));
		mDiagram = diagram;
	}

	@Override
	protected AlignAfterZoomPolicy current() {
		return mDiagram.getAlignAfterZoomPolicy();
	}

	@Override
	protected void select(AlignAfterZoomPolicy value) {
		mDiagram.setAlignAfterZoomPolicy(value);
	}
}
