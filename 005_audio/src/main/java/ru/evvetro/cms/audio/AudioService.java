package ru.evvetro.cms.audio;

import ru.evvetro.cms.core.interfaces.device.Channel;

/**
 * Интерфейс аудио сервиса.<br><br>
 * Аудио сервис объединяет все аудио данные,
 * поступающие с от стрим каналов и воспроизводит
 * тот из них, на котором находится фокус.
 * 
 *
 */
public interface AudioService {

	/**
	 * Добавляет поток аудио данных, 
	 * как только в нем возникнет необходимость.
	 *  
	 * @param channel канал 
	 * 
	 * @return поток аудио данных
	 */
	public AudioTrack addTrack(Channel channel);

	/**
	 * Удаляет поток аудио данных.
	 * 
	 * @param channel канал
	 */
	public void removeTrack(Channel channel);
	
	/**
	 * Выбирает поток аудио данных.
	 * Именно прведенные аудио
	 * данные данные из выбранного потока
	 * воспроизводится.
	 *  
	 * @param channel канал
	 */
	public void selectTrack(Channel channel);

	/**
	 * Переключает аудио выбранного потока.
	 */
	public void switchAudio();

	/**
	 * Проверяет, включено ли аудио
	 * определенного потока.
	 * 
	 * @param channel канал
	 * 
	 * @return <b>true</b> - включено аудио данного потока.
	 * <b>false</b> - в противном случае. 
	 */
	public boolean isAudioOn(Channel channel);

	/**
	 * Выключает все потоки.
	 */
	public void turnOffAll();
	
}
