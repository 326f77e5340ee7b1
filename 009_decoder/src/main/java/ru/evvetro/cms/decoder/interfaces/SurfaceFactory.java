/*
 * Supplies an array of surfaces for a requested level count.
 */
package ru.evvetro.cms.decoder.interfaces;

public interface SurfaceFactory
{
	public Surface[] getSurfaces(int levelCount);
}
