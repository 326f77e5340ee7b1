package ru.evvetro.cms.decoder.service;

import java.nio.ByteBuffer;
import java.util.List;

import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.decoder.exceptions.DecodeException;

/**
 * Декодер
 * 
 */
public interface FramesDecoder {
	/**
	 * Декодирования фрейм с возможность его изменения.
	 * @param frame - декодируемый фрейм
	 * @param outputWidth - ширима результирующего изображение
	 * @param outputHeight - высота результирующего изображение
	 * @return - массив данных в формате RGB24. Обычно используется для создания org.eclipse.swt.graphics.ImageData 
	 * @throws DecodeException 
	 */
	public ByteBuffer decode(final VideoFrame frame, final int outputWidth, final int outputHeight) throws DecodeException;
	
	/**
	 * Декодирования пакета фреймов
	 */
	public ByteBuffer decode(final List<VideoFrame> framesPacket, final int outputWidth, final int outputHeight);
}
