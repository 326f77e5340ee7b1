package ru.evvetro.cms.decoder.interfaces;

import ru.evvetro.cms.core.interfaces.PredecodeUnit;

/**
 * Starts and stops CommonDecoder threads; stopping can be interrupted while it waits.
 */
public interface DecoderService
{
	/**
	 * <p>Запуск потока декодирования для переданного PredecodeUnit.</p>
	 * @param pdu
	 * @return
	 */
	public CommonDecoder startDecoderThread(PredecodeUnit pdu);

	/**
	 * <p>Остановка потока декодирования CommonDecoder.</p>
	 * @param cd
	 * @throws InterruptedException
	 */
	public void stopDecoderThread(CommonDecoder cd) throws InterruptedException;

	public CommonDecoder getCommonDecoder();

}
