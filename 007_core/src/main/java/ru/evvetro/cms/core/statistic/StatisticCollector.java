/*
 * Records per-frame pipeline timestamps and periodically appends them to a binary file. received()
 * wraps a frame and stamps its arrival. predecode(), decoded() and output() then stamp later
 * stages, casting to FrameWithInfo, so they need a frame that received() returned. output() groups
 * frames by output object and flushes every record through saveInfos() after more than 500 frames.
 */
package ru.evvetro.cms.core.statistic;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.frame.AudioFrame;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.FrameWithInfo;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.statistic.wrappers.AudioFrameWrapper;
import ru.evvetro.cms.core.statistic.wrappers.VideoFrameWrapper;

public class StatisticCollector {

	private static Logger logger = LoggerFactory.getLogger(StatisticCollector.class);
	
	public static AudioFrame received(AudioFrame frame) {
		AudioFrameWrapper wrapper = new AudioFrameWrapper(frame);
		wrapper.getInfo().receive = System.nanoTime();
		
		return wrapper;
	}
	
	public static VideoFrame received(VideoFrame frame) {
		VideoFrameWrapper wrapper = new VideoFrameWrapper(frame);
		wrapper.getInfo().receive = System.nanoTime();
		return wrapper;
	}
	
	public static Frame received(Frame frame) {
		if(frame instanceof AudioFrame) return received((AudioFrame)frame);
		else return received((VideoFrame)frame);
	}
	
	public static void predecode(Frame frame) {
		FrameWithInfo frameWithInfo = ((FrameWithInfo)frame);
		frameWithInfo.getInfo().predecode = System.nanoTime();
	}
	
	public static void decoded(VideoFrame frame) {
		FrameWithInfo frameWithInfo = ((FrameWithInfo)frame);
		frameWithInfo.getInfo().decoded = System.nanoTime();
	}
	
	private static int framesCnt = 0;

	/**
	 * Keyed by output object; each list holds that output's frames since the last save.
	 */
	private static Map<Object, List<FrameWithInfo>> frames = new HashMap<>();
	
	public static void output(Object output, Object device, VideoFrame frame) {
		
		FrameWithInfo frameWithInfo = ((FrameWithInfo)frame);
		frameWithInfo.getInfo().deviceId = device.hashCode();
		frameWithInfo.getInfo().output = System.nanoTime();
		
		List<FrameWithInfo> infos = frames.get(output);
		if(infos == null) {
			infos = new ArrayList<FrameWithInfo>(512);
			frames.put(output, infos);
		}
		
		infos.add(frameWithInfo);
		
		// The 501st call flushes, then the counter restarts at zero.
		if(++framesCnt > 500) {
			try {
				saveInfos();
			} catch (IOException e) {
				// On a write failure the buffered frames are dropped rather than kept for retry.
				frames.clear();
				logger.error("Frame save exception", e);
			}
			framesCnt = 0;
		}
		
	}
	
	private static DataOutputStream ous;
	
	/**
	 * The file stream is opened lazily on first save and reused afterwards, so every record is
	 * appended. Each record is the output's hashCode as a long, then the FrameInfo record.
	 */
	public static void saveInfos() throws IOException {
		if(ous == null)
			ous = new DataOutputStream(new FileOutputStream("fr_stat.dat"));
		
		for(Map.Entry<Object, List<FrameWithInfo>> infos: frames.entrySet()) {
			long outputId = infos.getKey().hashCode();
			for(FrameWithInfo info : infos.getValue()) {
				ous.writeLong(outputId);
				info.getInfo().write(ous);
			}
		}
		frames.clear();
	}
}
