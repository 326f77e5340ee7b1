/*
 * Builds, once per instance, a list of five split-screen slot layouts and hands it out to callers.
 */
package ru.evvetro.cms.playback.view.layout;

import java.util.ArrayList;
import java.util.List;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.splitscreen.layouts.SlotLayout2x2;
import ru.evvetro.cms.splitscreen.layouts.SlotLayout3x3;
import ru.evvetro.cms.splitscreen.layouts.SlotLayout4x4;
import ru.evvetro.cms.splitscreen.layouts.SlotLayout6x4;
import ru.evvetro.cms.splitscreen.layouts.SlotLayout8x8;

public class LayoutsRegister {

    private List<SlotLayout> layouts = new ArrayList<SlotLayout>(); 

    /**
     * List order follows the order of these adds.
     */
    public LayoutsRegister() {
        layouts.add(new SlotLayout2x2()); 
        layouts.add(new SlotLayout3x3()); 
        layouts.add(new SlotLayout4x4()); 
        layouts.add(new SlotLayout6x4());
        layouts.add(new SlotLayout8x8());
    }
    
    public List<SlotLayout> getLayouts() {
        // Returns the live list, so changes made by a caller affect this register.
        return layouts;
    }
    
}
