/*
 * Turns SWT images into GL textures of one split screen and caches them by id, so a repeated id
 * returns the texture already made, whatever image is passed. Both loaders decode into ImageData
 * and hand it to addTexture(String, ImageData). That method converts the image to RGBA, uploads it
 * through a PBOUnpack and registers a module with the split screen's texture manager. release()
 * frees every cached module and empties the cache.
 */
package ru.evvetro.cms.splitscreen.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.ui.opengl.pbo.PBOUnpack;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;

/** Textures of a split screen made from images, one per id */
public class ResourceManager {
	private final SplitScreen splitScreen;
	private final Map<String, TextureModule> textures = new HashMap<String, TextureModule>();

	public ResourceManager(SplitScreen splitScreen) {
		this.splitScreen = splitScreen;
	}

	/** @param path image file */
	public TextureModule addTexture(String id, String path) {
		return textures.containsKey(id) ? textures.get(id) : addTexture(id, new ImageData(path));
	}

	/** @param path image of this bundle, e.g. resources/main_texture.png */
	public TextureModule addTextureFromPlugin(String id, String path) {
		if (textures.containsKey(id)) return textures.get(id);
		// The path is resolved by the class loader, so it is relative to the bundle root;
		// try-with-resources closes the stream once the image is decoded.
		try (InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(path)) {
			return addTexture(id, new ImageData(in));
		} catch (IOException e) {
			// Only closing the stream can raise IOException here, because ImageData reports
			// decoding errors as unchecked exceptions.
			throw new IllegalStateException(path, e);
		}
	}

	public TextureModule addTexture(String id, ImageData image) {
		TextureModule module = textures.get(id);
		if (module == null) {
			ByteBuffer rgba = ByteBuffer.allocate(image.width * image.height * 4);
			for (int y = 0; y < image.height; y++) {
				for (int x = 0; x < image.width; x++) {
					int pixel = image.getPixel(x, y);
					RGB rgb = image.palette.getRGB(pixel);
					// Pixels equal to the image's transparent pixel get alpha 0; the others take
					// getAlpha, which is 255 for images without alpha data.
					int alpha = pixel == image.transparentPixel ? 0 : image.getAlpha(x, y);
					rgba.put((byte) rgb.red).put((byte) rgb.green).put((byte) rgb.blue).put((byte) alpha);
				}
			}
			// flip() sets the limit to the bytes written and the position back to 0, so load()
			// copies from the first pixel.
			rgba.flip();
			// Four bytes per pixel make the PBO unpack as RGBA.
			PBOUnpack pbo = new PBOUnpack(image.width, image.height, 4);
			pbo.load(rgba);
			module = splitScreen.getTextureManager().addTextureModule();
			module.load(image.width, image.height, pbo);
			textures.put(id, module);
		}
		return module;
	}

	public void release() {
		for (TextureModule module : textures.values()) {
			module.release();
		}
		textures.clear();
	}
}
