/*
 * Command handler that opens an MDAboutDialog parented to the active shell and returns null.
 * getActiveShellChecked throws ExecutionException when the event carries no active shell.
 */
package ru.evvetro.cms.ui.dialogs.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

import ru.evvetro.cms.ui.dialogs.MDAboutDialog;

public class MDAboutHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    new MDAboutDialog(HandlerUtil.getActiveShellChecked(event)).open();
    return null;
  }

}
