/*
 * Radio menu over every HScrollPolicy value, bound to DiagramProperties rather than to the
 * diagram: the scroll policy read from the properties decides the checked item, and a new choice
 * is written back to them.
 */
package ru.evvetro.cms.widgets.recordsdiagram.cont;

import java.util.Arrays;

import org.eclipse.swt.widgets.Menu;

import ru.evvetro.cms.widgets.recordsdiagram.policy.HScrollPolicy;
import ru.evvetro.cms.widgets.recordsdiagram.util.DiagramProperties;

public class HScrollPolicyMenuController extends RadioMenuController<HScrollPolicy> {

	private final DiagramProperties mProperties;

	public HScrollPolicyMenuController(Menu menu, DiagramProperties properties) {
		super(menu, Arrays.asList(HScrollPolicy.values()));
		mProperties = properties;
	}

	@Override
	protected HScrollPolicy current() {
		return mProperties.getScrollPolicy();
	}

	@Override
	protected void select(HScrollPolicy value) {
		mProperties.setScrollPolicy(value);
	}
}
