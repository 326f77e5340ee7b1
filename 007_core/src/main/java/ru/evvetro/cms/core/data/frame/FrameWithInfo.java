package ru.evvetro.cms.core.data.frame;

import ru.evvetro.cms.core.statistic.FrameInfo;

public interface FrameWithInfo {
	FrameInfo getInfo();
}
