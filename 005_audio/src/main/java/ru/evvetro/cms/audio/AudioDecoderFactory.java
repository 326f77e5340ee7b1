package ru.evvetro.cms.audio;

import ru.evvetro.cms.audio.g711.G711Decoder;
import ru.evvetro.cms.audio.ima.IMADecoder;

/**
 * Фабрика, возвращающая реализацию 
 * механизма декодирования аудио потока данных
 * в зависимости от формата аудио.
 * 
 */
public class AudioDecoderFactory {

	/**
	 * Created lazily by getInstance(); there is only one instance per class loader.
	 */
	private static AudioDecoderFactory instance = null;

	/**
	 * Приватный конструктор.
	 */
	private AudioDecoderFactory() {
	}

	/**
	 * Возвращает реализацию механизма декодирования
	 * аудио потока данных, отвечающую формату аудио.
	 * 
	 * @param codec аудио формат.
	 * 
	 * @return реализацию механизма декодирования. 
	 */
	public AudioDecoder createDecoder(String codec) {
		// equals() is called on the literal, so a null codec falls through. An unknown or null
		// codec returns null, and callers must check for it.
		if ("G711".equals(codec))
			return new G711Decoder();
		if ("IMA".equals(codec))
			return new IMADecoder();
		return null;
	}

	/**
	 * Возвращает единственный экземпляр
	 * фабрики механизмов декодирования
	 * аудио потоков данных.
	 * 
	 * @return синглтон фабрики.
	 */
	public static synchronized AudioDecoderFactory getInstance() {
		if (instance == null) {
			instance = new AudioDecoderFactory();
		}
		return instance;
	}
}
