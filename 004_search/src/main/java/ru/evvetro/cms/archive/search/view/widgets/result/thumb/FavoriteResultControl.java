/*
 * A result tile for entries already in favorites, built by overriding init from
 * SearchResultControl. It puts a header row with the channel name and the favorite button above
 * the thumbnail, followed by the device name and the date range. The base constructor calls init
 * before this class's own fields are set up. channelName and deviceName have no initializers, so
 * the values assigned during init survive. The tile starts in the favorite state, so its button
 * offers removal.
 */
package ru.evvetro.cms.archive.search.view.widgets.result.thumb;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.button.CButton;

public class FavoriteResultControl extends SearchResultControl {

    protected CLabel channelName;
    protected Label deviceName;
    
    public FavoriteResultControl(Composite parent) {
        super(parent, SWT.NONE);
    }

    @Override
    protected void init() {
        // Same single-column, zero-margin layout as the base tile, so both variants space their
        // parts alike.
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = SearchResultControl.LAYOUT_SPACING;
        setLayout(layout);
        
        Composite topPanel = new Composite(this, SWT.NONE);
        topPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Two columns: the channel label takes the spare width and the button is pushed to the
        // right edge.
        GridLayout topLayout = new GridLayout(2, false);
        topLayout.marginWidth = 0;
        topLayout.marginHeight = 0;
        topPanel.setLayout(topLayout);
        
        channelName = new CLabel(topPanel, SWT.NONE);
        GridData chData = new GridData(SWT.FILL, SWT.FILL, true, false);
        channelName.setLayoutData(chData);
        channelName.setFont(DesignSettings.BOLD_FONT);
        channelName.setForeground(ArchiveDesignSettings.TEXT_COLOR);
        
        // This replaces the base tile's button creation, so the button must still register this
        // control, whose widgetSelected routes clicks to the favorites listener.
        favor = new CButton(topPanel, SWT.PUSH);
        favor.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        favor.addSelectionListener(this);
        GridData favorData = new GridData(SWT.END, SWT.FILL, false, false);
        favor.setLayoutData(favorData);
        
        img = new SearchThumbnail(this, SWT.NONE);
        // The thumbnail starts at the small size; select in the base class enlarges it through
        // this same GridData.
        imgGd = new GridData(SMALL_WIDTH, SMALL_HEIGHT);
        img.setLayoutData(imgGd);
        
        deviceName = new Label(this, SWT.NONE);
        GridData devData = new GridData(SWT.FILL, SWT.FILL, true, false);
        deviceName.setLayoutData(devData);
        deviceName.setFont(DesignSettings.BOLD_FONT);
        deviceName.setForeground(ArchiveDesignSettings.TEXT_COLOR);
        
        dateRange = new Label(this, SWT.NONE);
        GridData dataRData = new GridData(SWT.FILL, SWT.FILL, true, false);
        dateRange.setLayoutData(dataRData);
        dateRange.setForeground(ArchiveDesignSettings.TEXT_COLOR);
        
        img.addMouseListener(this);
        // Marks the tile as favorite so it shows the remove image, and a button click calls
        // removeFromFavorites.
        setFavoriteState(true);
    }
    
    /**
     * Height adds spacing, the channel row, spacing, the thumbnail, spacing, the device line,
     * spacing and the date line. With a 15-pixel text height that is 4+15+4+150+4+15+4+15 = 211 by
     * 200 pixels wide.
     */
    public static Point getDefaultFavoriteSize(GC gc) {
        Point defaultFontExtent = gc.stringExtent("A");
        Point size = new Point(SMALL_WIDTH, LAYOUT_SPACING + defaultFontExtent.y + LAYOUT_SPACING + SMALL_HEIGHT + LAYOUT_SPACING + defaultFontExtent.y + LAYOUT_SPACING + defaultFontExtent.y);
        return size;
    }
    
    public void setDeviceName(String name) {
        this.deviceName.setText(name);
    }
    
    public void setChannelName(String name) {
        this.channelName.setText(name);
    }
}
