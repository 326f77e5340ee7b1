/*
 * Collects one audio track per channel and plays only the selected track on a Java Sound output
 * line. The constructor starts a background thread that opens a line in the AudioTrack format and
 * waits while no tracks exist. On each pass it then takes 40 ms from every unselected track with
 * skip, so their queues keep draining, and reads 40 ms from the selected track, writing it to the
 * line only when that track is on. Adding or removing a track replaces the list with a modified
 * copy, so the playback loop keeps iterating the snapshot it started with.
 */
package ru.evvetro.cms.audio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.interfaces.device.Channel;

/**
 * Базовая реализация аудио сервиса.<br><br>
 * Аудио сервис объединяет все аудио данные,
 * поступающие с от стрим каналов и воспроизводит
 * тот из них, на котором находится фокус.
 * 
 *
 */
public class AudioServiceImpl extends Thread implements AudioService {
	
	private static final Logger logger = LoggerFactory.getLogger(AudioServiceImpl.class);

	/**
	 * Lookups compare the stored channel by reference, not with equals.
	 */
	private class ChannelToTrack {
		public Channel channel;
		public AudioTrack track;

		public ChannelToTrack(Channel channel, AudioTrack track) {
			this.channel = channel;
			this.track = track;
		}
	}

	/**Потоки аудио данных.
	 */
	private List<ChannelToTrack> tracks = new ArrayList<ChannelToTrack>();

	/**
	 * Поток аудио данных, находящийся
	 * в фокусе аудиосервиса. 
	 */
	private AudioTrack selectedTrack;

	public AudioServiceImpl() {
		setName("Audio Service thread");
		// Playback begins as soon as the service is built, before any track exists.
		start();
	}

	@Override
	public AudioTrack addTrack(Channel channel) {
		logger.trace("Add track ["+channel+"] to audioService ");
		
		// Adding the same channel twice returns the existing track, so the list never holds two
		// entries for one channel.
		AudioTrack track = getTrack(channel);
		if (track == null) {
			track = new AudioTrack();
			// The list is copied, extended and then swapped in, so a loop already iterating the
			// old list is unaffected.
			ArrayList<ChannelToTrack> tmp = new ArrayList<ChannelToTrack>(tracks);
			tmp.add(new ChannelToTrack(channel, track));
			tracks = tmp;
		}

		// This wakes run() if it is waiting on an empty list; notify must be called while holding
		// this object's monitor.
		synchronized (this) {
			notify();
		}

		return track;
	}

	public AudioTrack getTrack(Channel channel) {
		for (ChannelToTrack track : tracks) {
			if (track.channel == channel) {
				return track.track;
			}
		}
		return null;
	}

	@Override
	public void removeTrack(Channel channel) {
		logger.trace("Remove track ["+channel+"]");
		if (selectedTrack == getTrack(channel)) {
			selectTrack(null);
		}

		ArrayList<ChannelToTrack> tmp = new ArrayList<ChannelToTrack>(tracks);

		for (Iterator<ChannelToTrack> it = tmp.iterator(); it.hasNext();) {
			ChannelToTrack track = it.next();
			if (track.channel == channel) {
				it.remove();
				// The reference is swapped only when a match is found, so removing an unknown
				// channel leaves the list as it was.
				tracks = tmp;
				break;
			}
		}
	}

	@Override
	public void selectTrack(Channel channel) {
		logger.trace("Select track ["+channel+"]");
		// Flushing drops audio still buffered in the line, so the previous track is not heard
		// after the switch.
		if(line!=null){
			line.flush();
		}
			

		selectedTrack = getTrack(channel);
		
		if(channel!=null && selectedTrack!=null)
			channel.turnOnAudio(selectedTrack);
		
	}

	SourceDataLine line = null;

	@Override
	public void run() {
		AudioFormat outFormat = AudioTrack.audioFormat;
		try {
			line = AudioSystem.getSourceDataLine(outFormat);
			// 8192 bytes at 16 bytes per millisecond (8000 Hz, 2-byte samples) buffer about 512
			// ms.
			line.open(outFormat, 8192);
			line.start();
		} catch (LineUnavailableException | IllegalArgumentException e1) {
			// With no line, the loop still consumes every track and simply discards the selected
			// one's data.
			logger.warn("No sound line, audio is skipped: " + e1);
			line = null;
		}

		try {
			while (!Thread.interrupted()) {
				if (tracks.isEmpty()) {
					synchronized (this) {
						// The loop re-checks the condition after each wakeup.
						while (tracks.isEmpty())
							wait();
					}
				}

				for (ChannelToTrack pTrack : tracks) {
					AudioTrack track = pTrack.track;
					if (track != selectedTrack) {
						// 40 ms is 640 bytes per unselected track on each pass.
						track.skip(40);
					}
				}

				AudioTrack track = selectedTrack;

				if (track != null) {
					// read returns null if no packet arrives within 40 ms; a track that is off is
					// still read, so its position keeps advancing.
					byte[] buf = track.read(40);
					if (buf != null && track.isOn() && line != null) {
						line.write(buf, 0, buf.length);
					}
				} else {
					// Sleeping while nothing is selected stops the loop from spinning.
					sleep(10);
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void switchAudio() {
		if (selectedTrack != null)
			selectedTrack.switchAudio();
	}

	@Override
	public boolean isAudioOn(Channel channel) {
		for (ChannelToTrack pTrack : tracks) {
			AudioTrack track = pTrack.track;
			if(pTrack.channel == channel)
				return track.isOn();
		}

		return false;
	}

	@Override
	public void turnOffAll() {
		for (ChannelToTrack pTrack : tracks) {
			AudioTrack track = pTrack.track;
			track.setOff();
		}
	}
}
