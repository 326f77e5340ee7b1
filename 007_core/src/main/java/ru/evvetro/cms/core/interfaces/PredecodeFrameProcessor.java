/*
 * Callback that receives frames one at a time through processFrame.
 */
package ru.evvetro.cms.core.interfaces;

import ru.evvetro.cms.core.data.frame.Frame;

public interface PredecodeFrameProcessor {
	public void processFrame(Frame frame);
}
