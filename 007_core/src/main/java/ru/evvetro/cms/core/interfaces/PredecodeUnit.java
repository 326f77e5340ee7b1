package ru.evvetro.cms.core.interfaces;

import ru.evvetro.cms.core.data.frame.VideoFrame;

public interface PredecodeUnit {
	
	public VideoFrame readVideoFrame();
}
