/*
 * Holds one decoded picture in a pixel buffer object and uploads it to its texture module on
 * request. load fills the buffer from decoded data and poll copies it into the texture.
 * PBOSurfaceFactory calls poll on each of its surfaces after a frame has been loaded.
 */
package ru.evvetro.cms.splitscreen.pbo;

import java.nio.ByteBuffer;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.splitscreen.interfaces.GLSurface;
import ru.evvetro.cms.ui.opengl.pbo.PBOLoader;
import ru.evvetro.cms.ui.opengl.pbo.PBOUnpack;
import ru.evvetro.cms.ui.opengl.pbo.PBOUnpackQueue;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;

public class PBOSurface  implements GLSurface
{
	private PBOUnpackQueue queue = new PBOUnpackQueue(2);
	private PBOUnpack pbo;
	public TextureModule texture;
	private Point size = new Point(0,0);
	public PBOSurface(TextureModule textureModule)
	{
		this.texture = textureModule;
	}
	
	/**
	 * The buffer is created at the first picture's size and resized whenever width or height
	 * change. A 704x576 picture followed by 352x288 resizes once.
	 */
	@Override
	public void load(ByteBuffer pic, int width, int height) 
	{
		if(pbo == null)
		{
			pbo = new PBOUnpack(width,height,3);
			size.x = width;
			size.y = height;
		}
		if((pbo.getWidth() != width) || (pbo.getHeight() != height))
		{
			pbo.resize(width,height, 3);
			size.x = width;
			size.y = height;
			
		}
		pbo.load(pic);
	}
	
	/**
	 * Does nothing until the first load has created the buffer.
	 */
	public void poll()
	{
		if(pbo != null)
		{
			texture.load(pbo.getWidth(),pbo.getHeight(), pbo);
		}
	 	
	}
	
	private class ByteBufferPBOLoader implements PBOLoader
	{
		private ByteBuffer buffer;
		
		
		public ByteBufferPBOLoader(ByteBuffer buffer) 
		{
			this.buffer = buffer;
		}

		@Override
		public void load(PBOUnpack pbo, int width, int height) 
		{
			pbo.load(buffer);
		}
	
	}

	public TextureModule getTextureModule()
	{
		return this.texture;
	}

	/**
	 * Returns the same Point instance, which later loads update in place.
	 */
	@Override
	public Point getSize() 
	{
		return size;
	}

}
