/*
 * Wraps a frame in the statistics wrapper for its type, so timing info can travel with it through
 * the pipeline.
 */
package ru.evvetro.cms.core.statistic;

import ru.evvetro.cms.core.data.frame.AudioFrame;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.frame.VideoFrame;
import ru.evvetro.cms.core.statistic.wrappers.AudioFrameWrapper;
import ru.evvetro.cms.core.statistic.wrappers.VideoFrameWrapper;

public class FrameWrapperFactory {
	  
	public static Frame wrap(Frame frame) {
		if(frame instanceof AudioFrame) {
			return new AudioFrameWrapper((AudioFrame) frame);
		}
		else if(frame instanceof VideoFrame) {
			return new VideoFrameWrapper((VideoFrame)frame);
		}
		else
			return frame;
	}
}
