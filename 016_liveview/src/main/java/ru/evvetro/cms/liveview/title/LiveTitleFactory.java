/*
 * Creates LiveTitle widgets for a given parent and keeps the most recent one, so that dispose can
 * close it later on the UI thread.
 */
package ru.evvetro.cms.liveview.title;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.liveview.video.controllers.LiveViewController;
import ru.evvetro.cms.ui.factories.CompositeFactory;

public class LiveTitleFactory implements CompositeFactory {
  private LiveTitle liveTitle;
  private final LiveViewController liveViewController;

  public LiveTitleFactory(LiveViewController liveViewController) {
    this.liveViewController = liveViewController;
  }

  @Override
  public Composite create(Composite parent) {
    liveTitle = new LiveTitle(parent, liveViewController);
    return liveTitle;
  }

  @Override
  public void dispose(){
    if(liveTitle!=null){
      // asyncExec queues the dispose on the display's UI thread, so this method can be called from
      // any thread; it returns before the widget is actually gone. Only the most recently created
      // title is disposed.
      Display.getDefault().asyncExec(new Runnable() {
        @Override
        public void run() {
          liveTitle.dispose();
        }
      });
    }
  }
}
