/*
 * Extends the decoder Surface contract with a getter for the surface's TextureModule.
 */
package ru.evvetro.cms.splitscreen.interfaces;

import ru.evvetro.cms.decoder.interfaces.Surface;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;

public interface GLSurface extends Surface {
    public TextureModule getTextureModule();
}
