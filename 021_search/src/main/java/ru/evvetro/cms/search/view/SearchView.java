/*
 * Shows devices found by the device search service in a sortable table, with a button that starts
 * or stops a search and an indeterminate progress bar. createPartControl builds the widgets and
 * registers the view as a search client and as a perspective listener, and dispose removes both
 * registrations. Each result passed to notify is moved onto the UI thread with asyncExec, skipped
 * if already listed, paired with its matching drivers and handed to the viewer. The viewer's
 * content provider adds it as a row. The isStart flag decides what the button does; the finish
 * callback resets it through endSearch. Double-clicking a row opens a device dialog, and
 * confirming it adds an entry to the devices registry.
 */
package ru.evvetro.cms.search.view;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.configuration.devices.dialogs.presenter.AbstractDeviceDialogPresenter;
import ru.evvetro.cms.configuration.devices.dialogs.view.AbstractDeviceDialog;
import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.core.data.drivers.Driver;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.connector.SerializeConnectorException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotAddDeviceException;
import ru.evvetro.cms.search.Activator;
import ru.evvetro.cms.search.dialog.SearchDeviceDialog;
import ru.evvetro.cms.search.dialog.SearchDeviceDialogPresenter;
import ru.evvetro.cms.search.interfaces.SearchClient;
import ru.evvetro.cms.search.interfaces.SearchServiceListener;
import ru.evvetro.cms.search.view.searchtableviewer.SearchContentProvider;
import ru.evvetro.cms.search.view.searchtableviewer.SearchTableLabelProvider;
import ru.evvetro.cms.search.view.searchtableviewer.SearchTableViewer;
import ru.evvetro.cms.ui.services.IRunnable;

/**
 * The View for search service
 */
public class SearchView extends ViewPart implements SearchClient, IPerspectiveListener {

  /** slf4j logger **/
  private static Logger logger = LoggerFactory.getLogger(SearchView.class);

  /**
   * Activating any perspective whose id differs from this one stops a running search (see
   * perspectiveActivated).
   */
  private static final String PERSPECTIVE_ID = "ru.evvetro.cms.perspectives.configuration";
  private static final String BT_SEARCH_START = "Search";
  private static final String BT_SEARCH_END = "Stop";
  private static final String EXCEPTION_MESSAGE_CAN_NOT_ADD = "Error while adding new device";
  private static final String EXCEPTION_MESSAGE_PROGRESSBAR = "ERROR_STOPPING_SEARCH";

  private SearchTableViewer searchViewer;
  private Button searchButton;
  private ProgressBar searchProgress;
  private SearchContentProvider contentProvider;

  /**
   * True from startSearch until the finish callback runs endSearch; stopSearch does not clear it,
   * so it stays true until the service reports that the search has finished.
   */
  private boolean isStart = false;

  /**
   * Stays null until createPartControl runs; notify and the finish listener check it, and whether
   * it is disposed, so callbacks that arrive before the view exists or after it closes do nothing.
   */
  private Composite parent = null;

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void createPartControl(final Composite parent) {

    this.parent = parent;

    final Composite area = new Composite(parent, SWT.NONE);
    // Two columns: the button and the progress bar share the first row, and the table below spans
    // both through horizontalSpan = 2.
    final GridLayout layout = new GridLayout(2, false);
    layout.horizontalSpacing = 3;
    layout.verticalSpacing = 3;
    area.setLayout(layout);

    // create button
    searchButton = new Button(area, SWT.PUSH);
    searchButton.setText(BT_SEARCH_START);
    searchButton.addSelectionListener(new SearchButtonListener());
    searchButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

    // create progress bar
    searchProgress = new ProgressBar(area, SWT.SMOOTH|SWT.INDETERMINATE);
    searchProgress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    searchProgress.setVisible(false);

    // default value for TableViewer
    searchViewer = new SearchTableViewer(area);
    final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
    tableData.horizontalSpan = 2;
    // Size hints request a preferred table area of 500 by 350 pixels.
    tableData.heightHint = 350;
    tableData.widthHint = 500;
    // Kept in a field so startSearch can empty it and notify can check it for duplicates.
    contentProvider = new SearchContentProvider();
    searchViewer.setContentProvider(contentProvider);
    searchViewer.setLabelProvider(new SearchTableLabelProvider());
    searchViewer.getControl().setLayoutData(tableData);

    // add double click listener
    searchViewer.addDoubleClickListener(new DoubleClickListener());

    // add the view for receiving messages from the search service
    Activator.getDeviceSearchService().addSearchClient(this);

    // The listener is added to the window active at creation, and dispose removes it from the
    // window active at that time.
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(this);
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void dispose() {
    // Unregistering before super.dispose stops the search service from delivering further results
    // to this view.
    Activator.getDeviceSearchService().removeSearchClient(this);
    PlatformUI.getWorkbench().getActiveWorkbenchWindow().removePerspectiveListener(this);
    super.dispose();
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void setFocus() {
    // Set the focus
  }

  /**
   * Сlear the write fields and start the search
   */
  private void startSearch() {
    searchProgress.setVisible(true);
    searchButton.setText(BT_SEARCH_END);
    // Сlear the write fields
    contentProvider.dispose();
    // The provider's dispose above only empties its result list, so refresh redraws an empty table
    // before new results arrive.
    searchViewer.refresh();

    // Start the search
    final SearchViewFinishSearchListener finishSearchListener = new SearchViewFinishSearchListener();
    // Each search gets its own finish listener, whose finished callback runs endSearch on the UI
    // thread.
    Activator.getDeviceSearchService().startSearch(finishSearchListener);
    isStart = true;
  }

  /**
   * The search for stop
   */
  public void stopSearch() {
    // The button stays disabled until endSearch re-enables it, which happens only when the service
    // calls the finish listener.
    searchButton.setEnabled(false);
    try {
      // The stop request runs under a busy cursor. An InvocationTargetException is logged as an
      // error and an InterruptedException only at debug level.
      Activator.getProgressService().busyCursorWhile(new IRunnable() {

        public void run() {
          Activator.getDeviceSearchService().stopSearch();
        }
      });
    } catch (InvocationTargetException e) {
      logger.error(EXCEPTION_MESSAGE_PROGRESSBAR, e);
    } catch (InterruptedException e) {
      logger.debug(EXCEPTION_MESSAGE_PROGRESSBAR, e);
    }
  }

  /**
   * After finished search
   */
  private void endSearch() {
    searchProgress.setVisible(false);
    searchButton.setText(BT_SEARCH_START);
    searchButton.setEnabled(true);

    isStart = false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void notify(final DeviceSearchResult result) {
    // asyncExec queues the work on the display's UI thread, so the service can call notify from
    // any thread.
    if (parent != null && !parent.isDisposed()) {
      parent.getDisplay().asyncExec(new Runnable() {

        public void run() {
          if (result != null) {
            // Compares the result with the listed results through equals, so repeated reports of
            // the same device produce a single row.
            if (contentProvider.containsDeviceSearchResult(result)) {
              return;
            }

            final List<Driver> drivers = Activator.getDriversRegistry().getDriverBySearchResult(result);
            // setInput does not replace the table content: the provider's inputChanged appends
            // each new FoundDevice. For example, three distinct results mean three setInput calls
            // and three rows.
            searchViewer.setInput(new FoundDevice(result, drivers));
          }
        }
      });
    }
  }

  /**
   * SearchButtonListener
   */
  private class SearchButtonListener extends SelectionAdapter {
    public void widgetSelected(final SelectionEvent e) {
      // The same button toggles the search: it starts one when none is running and stops the
      // current one otherwise.
      if (!isStart) {
          startSearch();
      } else {
          stopSearch();
      }
    }
  }

  /**
   * SearchViewFinishSearchListener
   */
  private class SearchViewFinishSearchListener implements SearchServiceListener {
    public void finished() {
      if (parent != null && !parent.isDisposed()) {
        parent.getDisplay().asyncExec(new Runnable() {
          public void run() {
            endSearch();
          }
        });
      }
    }
  }

  /**
   * DoubleClickListener
   */
  private class DoubleClickListener implements IDoubleClickListener {

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void doubleClick(final DoubleClickEvent event) {
      // Uses the row at the table's selection index and casts it to FoundDevice, the only element
      // type the content provider holds.
      final FoundDevice foundDevice = (FoundDevice) searchViewer.getElementAt(searchViewer.getTable().getSelectionIndex());

      final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

      // The presenter is created first, then the dialog, and then the presenter is given the
      // dialog, so each holds a reference to the other before the dialog opens.
      final AbstractDeviceDialogPresenter deviceDialogPresenter = new SearchDeviceDialogPresenter(foundDevice);
      final AbstractDeviceDialog abstractDeviceDialog = new SearchDeviceDialog(shell, deviceDialogPresenter);
      deviceDialogPresenter.setAbstractDeviceDialog(abstractDeviceDialog);
      // A device is added only when the dialog closes with OK; cancelling leaves the registry
      // unchanged.
      if (abstractDeviceDialog.open() == Window.OK) {
        try {
          // The entry is built from the chosen name and from the names of the model and driver,
          // plus the serialized connector. A failure to add is shown in a modal error box; a
          // serialization failure is only logged.
          final DeviceRegistryEntry entry = new DeviceRegistryEntry(
                                        deviceDialogPresenter.getName(),
                                        deviceDialogPresenter.getModel().getName(),
                                        deviceDialogPresenter.getDriver().getName(),
                                        deviceDialogPresenter.getConnector().serialize());
          Activator.getDevicesRegistry().add(entry);
        } catch (CanNotAddDeviceException e) {
          final MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
          messageBox.setText(EXCEPTION_MESSAGE_CAN_NOT_ADD);
          messageBox.setMessage(e.getMessage());
          messageBox.open();
        } catch (SerializeConnectorException e) {
          logger.error(EXCEPTION_MESSAGE_CAN_NOT_ADD, e);
        }
      }
    }
  }

  @Override
  public void perspectiveActivated(final IWorkbenchPage page, final IPerspectiveDescriptor perspective) {
    // A search is stopped only when a different perspective is activated while one is running.
    if (!perspective.getId().equals(PERSPECTIVE_ID)) {
      if (isStart) {
        stopSearch();
      }
    }
  }

  /**
   * Perspective changes other than activation are ignored.
   */
  @Override
  public void perspectiveChanged(final IWorkbenchPage page, final IPerspectiveDescriptor perspective, final String changeId) {
    // Not implemented
  }

}
