/*
 * Radio menu over every ZoomPolicy value, bound to the diagram: its current zoom policy is checked
 * whenever the menu shows, and choosing a different one applies it through setZoomPolicy.
 */
package ru.evvetro.cms.widgets.recordsdiagram.cont;

import java.util.Arrays;

import org.eclipse.swt.widgets.Menu;

import ru.evvetro.cms.widgets.recordsdiagram.RecordsDiagram;
import ru.evvetro.cms.widgets.recordsdiagram.policy.ZoomPolicy;

public class ZoomPolicyMenuController extends RadioMenuController<ZoomPolicy> {

	private final RecordsDiagram mDiagram;

	public ZoomPolicyMenuController(Menu menu, RecordsDiagram diagram) {
		super(menu, Arrays.asList(ZoomPolicy.values()));
		mDiagram = diagram;
	}

	@Override
	protected ZoomPolicy current() {
		return mDiagram.getZoomPolicy();
	}

	@Override
	protected void select(ZoomPolicy value) {
		mDiagram.setZoomPolicy(value);
	}
}
