/*
 * Map object for a registrator device. It accepts only objects of type REGISTRATOR and throws
 * IllegalArgumentException for any other type. It draws the registrator image, and dragging,
 * saving and deleting come from IntermediateObject.
 */
package ru.evvetro.cms.map.window.object;

import org.eclipse.swt.graphics.Image;

import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.design.DeviceMapSettings;

public class Registrator extends IntermediateObject {

    public Registrator(DeviceMapObject mapObject) {
        super(mapObject);
        if(!mapObject.getType().equals(DeviceMapObject.Type.REGISTRATOR))
            throw new IllegalArgumentException("Invalid type of map object. Must be REGISTRATOR");
    }

    @Override
    public Image getPixmap() {
        return DeviceMapSettings.getRegistratorImage();
    }

}
