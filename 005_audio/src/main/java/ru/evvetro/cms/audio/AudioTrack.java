package ru.evvetro.cms.audio;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;

import ru.evvetro.cms.core.data.frame.AudioFrame;
import ru.evvetro.cms.core.interfaces.IAudioTrack;

/**
 * Абстракция потока аудио данных.<br><br>
 * 
 * Пакеты аудио данных, предназначенные аудио потоку,
 * декодируются и помещаются 
 * в очередь вызовом метода {@link #put(AudioFrame) put}.
 * Содержимое очереди может быть прочитано последовательно
 * вызовом метода {@link #read(int) read}.<br><br>
 * 
 * Воспроизведение содержимого очереди в текущем потоке 
 * может быть временно приостановлено (см. {@link #setOff() setOff}).
 * При возобновлении воспроизведения, содержимое очереди,
 * последовательно прочитанной в режиме приостановки воспроизведения,
 * не попадает в воспроизведение.<br><br>
 * 
 * Содержимое очереди, предназначенное для воспроизведения,
 * соответствует {@link #audioFormat аудио формату}:
 * <ul>
 * <li>PCM со знаком;</li>
 * <li>частота дискретизации - 8000 Гц;</li>
 * <li>размер семпла аудио данных - 16 бит.</li>
 * </ul><br><br>
 * 
 *
 */
public class AudioTrack implements IAudioTrack {

	private static final int sampleRate = 8000;// частота дискретизации в герцах
	private static final int sampleSizeBits = 16;// количество битов в семпле
	private static final int channels = 1;// одноканальный(моно) или двухканальный(стерео)
	private static final int frameSize = 2;// количество байтов в текущем аудиоформате
	/**
	 * 8000 samples/s × 2 bytes / 1000 ms = 16 bytes per millisecond, so 40 ms is 640 bytes.
	 * frameSize is 16 bits × 1 channel = 2 bytes.
	 */
	private static final int bytesInMs = 16;// байтов на миллисекунду при чтении и пропуске

	/**
	 * Формат аудио данных, предназначенных для воспроизведения
	 * в потоке аудио данных.
	 * 
	 * @see #track
	 */
	public static final AudioFormat audioFormat = new AudioFormat(
			AudioFormat.Encoding.PCM_SIGNED, sampleRate, sampleSizeBits,
			channels, frameSize, sampleRate, false);
	
	/**
	 * Очередь декодированных пакетов аудио данных, 
	 * предназначенных для воспроизведения в потоке аудио данных.
	 * 
	 * @see #audioFormat
	 */
	private ArrayBlockingQueue<byte[]> track = new ArrayBlockingQueue<byte[]>(
			300);

	/**
	 * Текущий блок-пакет аудио данных, извлеченный
	 * из {@link #track очереди}.<br><br>
	 * 
	 * Если {@link #readed} равно длине пакета,
	 * пакет считан полностью.
	 * 
	 * @see #read(int)
	 */
	private byte[] current;

	/**
	 * Количество байт, считанных из{@link #current текущего пакета аудио данных}.
	 */
	private int readed = 0;

	/**
	 * декодер, декодирующий аудио данные, 
	 * передаваемые методу {@link #put(AudioFrame) put}
	 * аудио потока, в аудио данные, соответствующие формату
	 * {@link #audioFormat аудио формата аудио потока}. 
	 */
	private final CommonAudioDecoderImpl decoder = new CommonAudioDecoderImpl();

	/**
	 * Признак воспроизведения потока аудио данных.
	 * 
	 * @see #setOff()
	 * @see #isOn()
	 */
	private boolean isOn = true;

	/**
	 * Помещает в очередь аудио данных 
	 * блок-пакет аудио данных frame,
	 * декодированный с использованием 
	 * {@link #decoder декодера аудио данных}.
	 * 
	 * @param frame пакет аудио ланных, 
	 * данные из которого переносятся
	 * в очередь аудио данных аудио дорожки.
	 */
	public void put(AudioFrame frame) throws InterruptedException {
		
		// A null result from the decoder drops the frame.
		byte[] fr = decoder.decode(frame);
			
		if (fr != null) {
			// Blocks while 300 packets are queued, until read() or skip() makes room.
			track.put(fr);
		}

	}

	/**
	 * пропускает заданное количество 
	 * миллисекунд аудио данных в рамках аудио дорожки.
	 * 
	 * @param millis количество обрабатываемых миллисемунд аудио данных.
	 */
	public void skip(int millis) throws InterruptedException {
		// Never waits. It stops when the queue is empty, so it may skip fewer bytes than asked.
		int toSkip = bytesInMs * millis;

		while (toSkip > 0) {
			if (current == null || readed == current.length) {
				current = track.poll();
				readed = 0;
				if (current == null) {
					break;
				}
			}

			// A packet may be consumed only partly; current and readed carry the rest to the next
			// read or skip. For example, skipping 640 bytes of a 1000-byte packet leaves 360.
			int r = Math.min(toSkip, current.length - readed);

			toSkip -= r;

			readed += r;
		}
	}

	/**
	 * читает из аудио дорожки указанное количество 
	 * миллисекунд аудио данных.
	 * 
	 * @param millis количество обрабатываемых
	 * миллисемунд аудио данных.
	 */
	public byte[] read(int millis) throws InterruptedException {
		int toRead = bytesInMs * millis;
		byte[] rslt = new byte[toRead];

		int c = 0;
		while (toRead > 0) {
			if (current == null || readed == current.length) {
				// Each poll waits up to millis, so a call spanning several packets can wait longer
				// in total.
				current = track.poll(millis, TimeUnit.MILLISECONDS);
				readed = 0;
				if (current == null) {
					// The caller gets either a full buffer or null. Bytes already copied from
					// earlier packets in this call stay consumed.
					return null;
				}
			}

			int r = Math.min(toRead, current.length - readed);

			System.arraycopy(current, readed, rslt, c, r);

			toRead -= r;
			c += r;

			readed += r;
		}

		return rslt;
	}

	/**
	 * Переключает состояние воспроизведения
	 * аудио дорожки на противоположное.
	 * 
	 * @see #isOn
	 */
	public void switchAudio() {
		isOn = !isOn;
	}

	/**
	 * Проверяет, включена ли аудио дорожка.
	 * 
	 * @return <b>true</b> - если аудио дорожка 
	 * перешла в состояние"аудио включено",
	 * <b>false</b> - в противном случае.
	 * 
	 * @see #isOn
	 */
	public boolean isOn() {
		return isOn;
	}
	
	/**Переводит аудио дорожку в состояние "аудио выключено"
	 */
	public void setOff(){
		// Only playback stops. The track keeps being read, so audio queued while off is never
		// played.
		isOn = false;
	}
	
}
