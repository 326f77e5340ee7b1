/*
 * Hosts a set of slots on one OpenGL composite and places each at the rectangle its SlotLayout
 * computes for the control's size. setLayout discards any old slots and builds one per layout
 * entry, with each slot's id equal to its array index; getSlotById, getSlots and the maximize code
 * rely on this. resize passes the new size to the layout and repositions the slots. A mouse press
 * records the selected slot, and a double click switches that slot between filling the control and
 * its layout rectangle. Drag-over highlighting, the drag source and the menu listeners all use
 * getSlot to find the slot under a point.
 */
package ru.evvetro.cms.splitscreen;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.data.CMSRectangle;
import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.splitscreen.resources.ResourceManager;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.impl.SlotImpl;
import ru.evvetro.cms.ui.dndstorage.DNDStorage;
import ru.evvetro.cms.ui.menu.MDMenu;
import ru.evvetro.cms.ui.opengl.SwtGLControl;
import ru.evvetro.cms.ui.opengl.font.FontManager;
import ru.evvetro.cms.ui.opengl.resources.GLColor;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLControl;

public class SplitScreen extends SwtGLControl implements DragSourceListener
{
	/**
	 * Slot highlighted by the last dragOver call; dragLeave clears it.
	 */
	private Slot	        dragOverSlot;
	private SlotLayout	    layout;
	/**
	 * Indexed by slot id; each setLayout call builds a new array.
	 */
	protected Slot[]	    slots;
	/**
	 * Slot currently filling the whole control, or null when every slot shows at its layout
	 * rectangle.
	 */
	protected Slot	        maximazedSlot;
	/**
	 * Slot under the last mouse press, and the slot a double click maximizes.
	 */
	private Slot	        selectedSlot;
	private final ResourceManager	resourceManager;
	private final FontManager	    deviceChannelFont;
	private final FontManager       timeFont;
	private final FontManager	    stateFont;
                
	private final TextureModule	              mainTexture;
                
	private final GLComposite	              slotsComposite;
	private DragSource	                      dragSource;
							                  
	/**
	 * addMenuListener keeps this free of duplicates, and listeners are notified in registration
	 * order.
	 */
	private final List<MenuListener>          menuListeners = new ArrayList<MenuListener>();
									          
	
	/**
	 * Slot under the pointer when a drag starts; dragSetData hands it to DNDStorage.
	 */
	private Slot	                          selected;
	// =============================================================
	public SplitScreen(Composite parent, SlotLayout layout)
	{
	    super(parent, SWT.NONE);
	    deviceChannelFont = new FontManager("Arial", 12);
	    stateFont = new FontManager("Arial", 14);
	    timeFont = new FontManager("Arial", 13);
	    
	    Color sC = DesignSettings.C_SPLITSCREEN;
	    slotsComposite = new GLComposite(getComposite());
	    
	    // SWT colour channels run from 0 to 255 and GLColor takes fractions, so 255 becomes 1.0
	    // and 128 becomes about 0.502.
	    slotsComposite.setBackground(new GLColor(sC.getRed()/255.0,sC.getGreen()/255.0,sC.getBlue()/255.0));
	    		
	    resourceManager = new ResourceManager(this);
	    mainTexture = resourceManager.addTextureFromPlugin("main_texture", "resources/main_texture.png");
	    
	    selectedSlot = null;
	    
	    // setLayout must run before resize because resizeSlots reads both layout and slots; slots
	    // is still null here, so nothing is disposed.
	    setLayout(layout); 	    
	    
	    // Only this constructor releases the resource manager on disposal; the sharing constructor
	    // adds no such listener, so shared resources are released only when the main instance is
	    // disposed.
	    addDisposeListener(new DisposeListener()
	    {
	        public void widgetDisposed(DisposeEvent e)
	        {
	    	    getResourceManager().release();
	        }
	    });
	    
	    resize(getBounds().width, getBounds().height);
	    parent.layout();
	}
	
	private void createDragSupport()
	{
	    Transfer[] types = new Transfer[] {TextTransfer.getInstance()};

	    // A control can carry only one DragSource, so any earlier live one is disposed before a
	    // new one is attached.
	    if (dragSource != null && !dragSource.isDisposed()) dragSource.dispose();
	    
	    // Only move operations are offered, with the data carried as text through TextTransfer.
	    dragSource = new DragSource(this, DND.DROP_MOVE);
	    dragSource.setTransfer(types);
	    dragSource.addDragListener(this);

	}
	
	// =============================================================
	public SplitScreen(Composite parent, SplitScreen mainSplitScreen, SlotLayout layout)
	{
	    super(parent, SWT.NONE, mainSplitScreen);
	    
	    // The resource manager, fonts and texture come from the main instance, so they are created
	    // once and shared.
	    resourceManager = mainSplitScreen.resourceManager;
	    deviceChannelFont = mainSplitScreen.deviceChannelFont;
	    timeFont = mainSplitScreen.timeFont;
	    stateFont = mainSplitScreen.stateFont;
	    mainTexture = mainSplitScreen.mainTexture;
	    
	    selectedSlot = null;
	    
	    slotsComposite = new GLComposite(getComposite());
	    Color sC = DesignSettings.C_SPLITSCREEN;
	    slotsComposite.setBackground(new GLColor(sC.getRed()/255.0,sC.getGreen()/255.0,sC.getBlue()/255.0));
	    
	    setLayout(layout); 
	    resize(getBounds().width, getBounds().height);
	    parent.layout();
	}

	// =============================================================
	@Override
	protected void resize(int x, int y)
	{
	    // The slot composite is sized to the full area and the slots are repositioned before the
	    // base class handles the resize.
	    slotsComposite.setBounds(0, 0, x, y);	    
	    
	    Point size = new Point(x, y);
	    resizeSlots(size);
	    super.resize(x,y);
	}

	// =============================================================
	public FontManager getDeviceChannelFont()
	{
	    return deviceChannelFont;
	}
	// =============================================================
	public ResourceManager getResourceManager()
	{
	    return resourceManager;
	}

	// =============================================================
	public int getSlotCount()
	{
	    // The count comes from the layout and matches slots.length after setLayout.
	    return layout.getSlotsCount();
	}

	public int getSlotIndex(Slot slot)
	{
	   // setLayout assigns each id as the slot's array index, so the id is also the index.
	   return slot.getId();
	}

	// =============================================================
	public Slot[] getSlots()
	{
	    // Returns the live array, not a copy; setLayout replaces it with a new one.
	    return slots;
	}
	
	// =============================================================
	public FontManager getStateFont()
	{
	    return stateFont;
	}
	
	// =============================================================
	public void setLayout(SlotLayout layout)
	{
	    // Old slot composites are disposed only when a previous layout exists.
	    if (slots != null)
	    {
		disposeSlots();
	    }
	    this.layout = layout;
	    
	    // Selection and maximized state point at discarded slots, so both are cleared; with no
	    // maximized slot, createSlot places every new slot at its layout rectangle.
	    selectedSlot = null;
	    maximazedSlot = null;
	    
	    // Each slot is created with id i, which keeps id and index equal.
	    slots = new Slot[layout.getSlotsCount()];
	    for (int i = 0; i < slots.length; ++i)
	    {
		slots[i] = createSlot(i);
	    }
	    
	    // Positions are then recomputed through layout.resize for the current control size.
	    resizeSlots(getSize());
	}

	// =============================================================
	private void disposeSlots()
	{
	    for (int i = 0; i < slots.length; ++i)
	    {
		// The entry is nulled after its composite is disposed, so the old array holds no disposed
		// slots.
		slots[i].getComposite().dispose();
		slots[i] = null;
	    }

	}
	// =============================================================
	protected Slot createSlot(int id)
	{
	    Slot slot = new SlotImpl(slotsComposite, id);
            
	    // Each slot's composite gets its own listener for selection and maximize toggling.
	    slot.getComposite().addMouseListener(new SlotMouseListener(slot));

	    // A slot equal to the maximized one takes the control's full width and height; any other
	    // slot takes its layout rectangle, which must be a GLRectangle or the cast throws.
	    if (maximazedSlot != null && slot.equals(maximazedSlot))
	    {
	        slot.getComposite().setSize(getBounds().width, getBounds().height);
	    }
	    else
	    {
	        slot.getComposite().setBounds((GLRectangle) layout.getRectangle(id));
	    }


	    return slot;
	}
	// =============================================================
	private void resizeSlots(Point size)
	{
	    // layout.resize returns rectangles for the given size, and the loop indexes slots by them,
	    // so the layout must return no more entries than there are slots.
	    CMSRectangle[] n = layout.resize(size.x, size.y);
	    
	    for (int i = 0; i < n.length; ++i)
	    {
	        // The maximized slot keeps filling the control: at 800x600 it gets 800x600, while the
	        // hidden slots still receive their layout rectangles.
	        if (maximazedSlot != null && slots[i].getId() == maximazedSlot.getId())
	        {
	    	    slots[i].getComposite().setSize(size.x, size.y);
	        }
	        else
	        {
	    	    slots[i].getComposite().setBounds((GLRectangle) n[i]);
	        }
	    }
	}
		
	// =============================================================
	private class SlotMouseListener extends MouseAdapter
	{
	    private final Slot slot;

	    public SlotMouseListener(Slot slot)
	    {
	        this.slot = slot;
	    }
			
	    @Override
	    public void mouseDoubleClick(MouseEvent e)
	    {
	        // A slot is maximized only when none is maximized already and a slot has been pressed;
	        // with no selection, a double click does nothing.
	        if (maximazedSlot == null && selectedSlot != null)
	        {
	    	    maximazedSlot = selectedSlot;
	    	    // The other slots are hidden and the chosen one is raised to the top of its
	    	    // parent, so it alone shows while it expands.
	    	    for (Slot slot : slots)
	    	    {
	    		if (slot.getId() != maximazedSlot.getId())
	    		{
	    		    slot.getComposite().hide();
	    		}
	    	    }
	    	    maximazedSlot.getComposite().getParent().moveOnTop(maximazedSlot.getComposite());
	    	    
	    	    // Expansion starts from the slot's current bounds.
	    	    maximazedSlot.expand(maximazedSlot.getComposite().getBounds());
	        }
	        else if (maximazedSlot != null)
	        {
	    	    // To restore, the maximized slot contracts back to the layout rectangle at its
	    	    // index, every other slot is shown again, and then the state is cleared.
	    	    for (int i = 0; i < slots.length; i ++)
	    	    {
	    		if (maximazedSlot.getId() == slots[i].getId())
	    		{
	    		    maximazedSlot.contract((GLRectangle) layout.getRectangle(i));
	    		}
	    		else
	    		{
	    		    slots[i].getComposite().show();
	    		}
	    	    }
	    	    maximazedSlot = null;
	        }
	    }
	    
	    @Override
	    public void mouseDown(MouseEvent e)
	    {
	        // getSlot returns null when the press misses every slot, which leaves nothing selected
	        // for the next double click.
	        selectedSlot = getSlot(e.x, e.y);
	    }
	}
	
	// =============================================================
	public Slot getSlotById(int id)
	{
	    // The id doubles as the index; an id outside 0 to slotCount-1 throws
	    // ArrayIndexOutOfBoundsException.
	    return slots[id];
	}
		
	// =============================================================
	public List<Slot> getSlots(Slot slot, int count)
	{
			
	    // Returns the given slot followed by the next slots in id order, wrapping to 0, up to
	    // count slots and never more than slots.length.
	    List<Slot> rslt = new ArrayList<Slot>(count);
			
	    rslt.add(slots[slot.getId()]);
			
	    int slotIdx = getSlotIndex(slot);
			
	    // While a slot is maximized, only the given slot is returned.
	    if (maximazedSlot != null)
	    {
	    	count = 1;
	    } 
	    // Example with four slots and slot id 2: count 3 gives ids 2, 3, 0; count 6 is capped at 4
	    // and gives 2, 3, 0, 1; count 0 or 1 gives just 2.
	    for (int i = 1; i < Math.min(count, slots.length); i++)
	    {
	    	slotIdx = (slotIdx + 1) % slots.length;
	    	rslt.add(slots[slotIdx]);
	    }
					
	    return rslt;
	}

	// =============================================================
	public SlotLayout getSlotsLayout()
	{
	    return layout;
	}

	// =============================================================
	// Слот при перетаскивании
	// =============================================================

	// =============================================================
	public void dragLeave()
	{
	    // Removes the highlight from the slot the drag last passed over and forgets that slot.
	    if (dragOverSlot != null)
	    {
		dragOverSlot.setDragOver(false);
		dragOverSlot = null;
	    }
	    
        }

	// =============================================================
	public void dragOver(int x, int y)
	{
	    Slot onSlot = getSlot(x, y);
	    
	    if (onSlot != null)
	    {
	        // Moving onto a different slot unhighlights the previous one; staying on the same slot
	        // just sets its flag again.
	        if (dragOverSlot != null && dragOverSlot != onSlot)
	        { 
	    	    dragOverSlot.setDragOver(false);
	        }
	        
	        dragOverSlot = onSlot;
	        dragOverSlot.setDragOver(true);
	    }
	    else
	    {
	        // Off every slot the highlight is cleared, but dragOverSlot keeps the last slot, so
	        // getDragOverSlot still returns it until dragLeave.
	        if (dragOverSlot != null)
	        {
	    	    dragOverSlot.setDragOver(false);
	        }
	    }
	}
	
	// =============================================================
	public Slot getSlot(int x, int y)
	{
	    // Finds the innermost control at the point and climbs through its parents until it reaches
	    // a Slot; returns null if no ancestor is a slot.
	    GLControl control = getComposite().getControl(x, y);
	    
	    while (control != null && !(control instanceof Slot))
	    {
		control = control.getParent();
	    }
	    
	    return (Slot)control;	    
	}
		
	// =============================================================
	public Slot getDragOverSlot()
	{
	    return dragOverSlot;
	}

	// =============================================================
	public TextureModule getMainTexture()
	{
	    return mainTexture;
	}
	
	// =============================================================
	public FontManager getTimeFont()
	{
	    return timeFont;
	}
	
	//=============================================================
	public void addMenuListener(MenuListener menuListener)
	{
	    // contains uses equals, so an equal listener is not added twice.
	    if (!menuListeners.contains(menuListener))
	        menuListeners.add(menuListener);
	}
	//=============================================================
	public void removeMenuListener(MenuListener menuListener)
	{
	    menuListeners.remove(menuListener);
	}
	//=============================================================
	protected void notifyMenuShow(Slot slot, MDMenu slotMenu)
	{
	    // Listeners are called in registration order, each with the same menu instance.
	    for (MenuListener listener : menuListeners)
	    {
	        listener.createMenu(slot, slotMenu);
	    }
	}
	
	// =============================================================
	// Передача данных при перетаскивании
	// =============================================================
	
	// =============================================================
	public void dragStart(DragSourceEvent event)
	{
	    // The slot under the drag start point is kept for dragSetData; setting doit to false tells
	    // SWT not to start the drag.
	    selected = getSlot(event.x, event.y);
	    
	    event.doit = false;
	}
		
	// =============================================================
	public void dragSetData(DragSourceEvent event)
	{
	    // No data is set when the drag began outside every slot.
	    if (selected != null)
	    {
		event.data = DNDStorage.set(selected);
	    }
	}
	
	// =============================================================
	public void dragFinished(DragSourceEvent event)
	{
	}

	// =============================================================
}
