/*
 * Radio menu over the Scaler's own list of steps, read once at construction; the checked item
 * follows the current scaler step, and a choice makes that step current.
 */
package ru.evvetro.cms.widgets.recordsdiagram.cont;

import org.eclipse.swt.widgets.Menu;

import ru.evvetro.cms.widgets.recordsdiagram.model.internal.Scaler;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.ScalerStep;

public class ScalerMenuController extends RadioMenuController<ScalerStep> {

	private final Scaler mScaler;

	public ScalerMenuController(Menu menu, Scaler scaler) {
		super(menu, scaler.getScalerSteps());
		mScaler = scaler;
	}

	@Override
	protected ScalerStep current() {
		return mScaler.getCurrentScalerStep();
	}

	@Override
	protected void select(ScalerStep value) {
		mScaler.setCurrentScalerStep(value);
	}
}
