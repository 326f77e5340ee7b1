package ru.evvetro.cms.drivers.common.jescamera.configuration.config.vmd;

import org.w3c.dom.Element;

import ru.evvetro.cms.drivers.common.jescamera.configuration.info.vmd.VmdInformation;

/**
 * Specific configuration for MDCI4260CD.
 */
public class MDCi4260cVmdConfiguration extends VmdConfiguration {

	/**
	 * The superclass constructor reads the element through overridable setters, so the no-op
	 * overrides below already apply during construction.
	 */
	public MDCi4260cVmdConfiguration(Element element) {
		super(element);
	}
	
	public MDCi4260cVmdConfiguration(VmdInformation vmdInformation) {
		super(vmdInformation);
	}

	/**
	 * To store empty value by this command.
	 *
	 * @param value the new video format
	 */
	@Override
	public void setVideoFormat(int value) {
	}

	/**
	 * To store empty value by this command.
	 *
	 * @param value the new frame skip count
	 */
	@Override
	public void setFrameSkipCount(int value) {
	}

	/**
	 * To store empty value by this command.
	 *
	 * @param value the new time stamp
	 */
	@Override
	public void setTimeStamp(int value) {
	}

	/**
	 * To store empty value by this command.
	 *
	 * @param value the new codec type
	 */
	@Override
	public void setCodecType(int value) {
	}

	/**
	 * To store empty value by this command.
	 *
	 * @param value the new audio installed
	 */
	@Override
	public void setAudioInstalled(int value) {
	}
	
	/**
	 * Unlike the base comparison, AudioInstalled is never compared, and FrameSkipCount counts only
	 * when both objects hold it, matching the setters here that store nothing.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final VmdConfiguration other = (VmdConfiguration) obj;
		
		// OptionFlag is compared as a number after its two-character prefix, so "0x5" and "0x05"
		// match.
		int optionFlagNew = Integer.valueOf(getPropertyConfiguration(VmdParameter.OptionFlag).substring(2), 16);
		int optionFlagOld = Integer.valueOf(other.getPropertyConfiguration(VmdParameter.OptionFlag).substring(2), 16);
		if (optionFlagNew != optionFlagOld) {
			return false;
		}
		
		if (containsKey(VmdParameter.FrameRate.name()) && other.containsKey(VmdParameter.FrameRate.name()))
			if (!getPropertyConfiguration(VmdParameter.FrameRate).equals(other.getPropertyConfiguration(VmdParameter.FrameRate)))
				return false;
		
		// Only streams 0 and 1 are compared. A per-stream frame rate counts only when this object
		// holds one.
		int count = 2;
		for (int i = 0; i < count; i++) {
			if (!getDynamicPropertyConfiguration(VmdParameter.ImgSize, i).equals(other.getDynamicPropertyConfiguration(VmdParameter.ImgSize, i))) {
				return false;
			}
			if (!getDynamicPropertyConfiguration(VmdParameter.CodecType, i).equals(other.getDynamicPropertyConfiguration(VmdParameter.CodecType, i))) {
				return false;
			}
			if (containsKey(VmdParameter.FrameRate.name().concat(String.valueOf(i)))) {
				if (!getDynamicPropertyConfiguration(VmdParameter.FrameRate, i).equals(other.getDynamicPropertyConfiguration(VmdParameter.FrameRate, i))) {
					return false;
				}
			}
		}
		
		if (containsKey(VmdParameter.FrameSkipCount.name()) && other.containsKey(VmdParameter.FrameSkipCount.name()))
			if (!getPropertyConfiguration(VmdParameter.FrameSkipCount).equals(other.getPropertyConfiguration(VmdParameter.FrameSkipCount)))
				return false;
		
		return true;
	}
	
}
