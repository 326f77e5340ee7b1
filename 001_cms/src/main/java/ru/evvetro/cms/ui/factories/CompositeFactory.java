/*
 * Creates a child Composite under a given parent, with a separate dispose step.
 */
package ru.evvetro.cms.ui.factories;

import org.eclipse.swt.widgets.Composite;

public interface CompositeFactory {

  public Composite create(Composite parent);

  public void dispose();

}
