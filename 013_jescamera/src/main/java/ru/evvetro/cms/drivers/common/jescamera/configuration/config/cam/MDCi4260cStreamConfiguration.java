/*
 * Stream settings for one camera model, adding motion-detection and audio flags and two mutually
 * exclusive encoding setups on top of StreamConfiguration. setMJpegParams and setH264Params each
 * rewrite the shared property store so that only the keys of the chosen mode remain. Codec type is
 * kept in a separate field, not in the store. This is because setCodecType is overridden here, and
 * the base constructor's call to it lands in that field. equals compares the stored camera name,
 * quality, audio and motion-detection settings, but not the codec type.
 */
package ru.evvetro.cms.drivers.common.jescamera.configuration.config.cam;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import ru.evvetro.cms.drivers.common.jescamera.configuration.info.cam.CamInformation;

public class MDCi4260cStreamConfiguration extends StreamConfiguration {

	private static final Logger logger = LoggerFactory.getLogger(MDCi4260cStreamConfiguration.class);
	
	/**
	 * Set during base construction from CamInformation, before this class's own constructor body
	 * runs. It has no initializer, so that value is kept; with the Element constructor it stays
	 * null until setCodecType is called.
	 */
	private String codecType;

	public MDCi4260cStreamConfiguration(CamInformation camInformation) {
		super(camInformation);
	}

	public MDCi4260cStreamConfiguration(Element cameraElement) {
		super(cameraElement);
	}
	
	public void setMdEnable(int mdEnable) {
		if ((mdEnable < 0) || (mdEnable > 1)) {
			throw new IllegalArgumentException("Motion detection flag must be 0 or 1.");
		}
		addProperty(CamConfiguration.CamParameter.MdEnable.name(), mdEnable);
	}
	
	public void setMdSens(int mdSens) {
		// Sensitivity is a signed offset; -100 and 100 are both accepted.
		if ((mdSens < -100) || (mdSens > 100)) {
			throw new IllegalArgumentException("MdSens must be in range [-100..100].");
		}
		addProperty(CamConfiguration.CamParameter.MdSens.name(), mdSens);
	}
	
	public void setMdMask(String mdMask) {
		// The mask must split on ':' into exactly 18 fields, for example eighteen 0/1 values; a
		// null mask throws NullPointerException here.
		if (mdMask.split(":").length != 18) {
			throw new IllegalArgumentException("MdMask must be formatted like \u0432\u0402\ufffd0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0\u0432\u0402\u2122");
		}
		addProperty(CamConfiguration.CamParameter.MdMask.name(), mdMask);
	}
	
	public void setAudioInstalled(int audioInstalled) {
		if ((audioInstalled < 0) || (audioInstalled > 1)) {
			throw new IllegalArgumentException("Audio installed must be 0 or 1.");
		}
		addProperty(CamConfiguration.CamParameter.AudioInstalled.name(), audioInstalled);
	}
	
	public int getCodecType() {
		// Parses the field; if it is null or not numeric, Integer.valueOf throws
		// NumberFormatException.
		return Integer.valueOf(codecType);
	}
	
	public void setCodecType(String codecType) {
		this.codecType = codecType;
	}

	/**
	 * Switches to MJPEG: it stores quality and drops the H.264-only keys so equals and
	 * serialization see one mode's settings.
	 */
	public void setMJpegParams(int quality) {
		addProperty(CamConfiguration.CamParameter.Quality.name(), quality);
		if (containsKey(CamConfiguration.CamParameter.RateSelect.name())) {
			remove(CamConfiguration.CamParameter.RateSelect.name());
		}
		if (containsKey(CamConfiguration.CamParameter.GopValue.name())) {
			remove(CamConfiguration.CamParameter.GopValue.name());
		}
		if (containsKey(CamConfiguration.CamParameter.CbrValue.name())) {
			remove(CamConfiguration.CamParameter.CbrValue.name());
		}
	}
	
	public void setH264Params(int rateSelect, int quality, int gopValue, int cbrValue) {
		// Out-of-range values are logged and replaced, not thrown: rateSelect falls back to 0 and
		// gopValue to 1.
		if ((rateSelect < 0) || (rateSelect > 1)) {
			logger.warn("RateSelect flag must be 0 or 1. rateSelect: {}.", rateSelect);
			rateSelect = 0;
		}
		if ((gopValue < 1) || (gopValue > 255)) {
			logger.warn("Gop value must be in range [1..255]. gopValue: {}.", gopValue);
			gopValue = 1;
		}
		addProperty(CamConfiguration.CamParameter.RateSelect.name(), rateSelect);
		addProperty(CamConfiguration.CamParameter.GopValue.name(), gopValue);
		
		// rateSelect 1 means constant bitrate, so cbrValue is kept and any quality removed. For
		// example, (1, 50, 30, 2048) stores RateSelect 1, GopValue 30, CbrValue 2048 and no
		// Quality. (7, 50, 0, 2048) becomes RateSelect 0, GopValue 1, Quality 50, CbrValue 0.
		if (rateSelect == 1) {
			addProperty(CamConfiguration.CamParameter.CbrValue.name(), cbrValue);
			if (containsKey(CamConfiguration.CamParameter.Quality.name())) {
				remove(CamConfiguration.CamParameter.Quality.name());
			}
		} else {
			addProperty(CamConfiguration.CamParameter.Quality.name(), quality);
			addProperty(CamConfiguration.CamParameter.CbrValue.name(), 0);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (this.getClass() != obj.getClass()) {
			return false;
		}
		MDCi4260cStreamConfiguration other = (MDCi4260cStreamConfiguration)obj;
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.CamName).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.CamName))) {
			return false;
		}
		// Objects.equals tolerates a missing quality, since setH264Params in constant-bitrate mode
		// removes it.
		if (!Objects.equals(this.getPropertyConfiguration(CamConfiguration.CamParameter.Quality),
				other.getPropertyConfiguration(CamConfiguration.CamParameter.Quality))) {
			return false;
		}
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.AudioInstalled).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.AudioInstalled))) {
			return false;
		}
		// CbrValue and GopValue are compared only when both objects hold them, because MJPEG mode
		// removes them.
		if ((this.containsKey(CamConfiguration.CamParameter.CbrValue.name())) && (other.containsKey(CamConfiguration.CamParameter.CbrValue.name()))) {
			if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.CbrValue).equals(
					other.getPropertyConfiguration(CamConfiguration.CamParameter.CbrValue))) {
				return false;
			}
		}
		if ((this.containsKey(CamConfiguration.CamParameter.GopValue.name())) && (other.containsKey(CamConfiguration.CamParameter.GopValue.name()))) {
			if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.GopValue).equals(
					other.getPropertyConfiguration(CamConfiguration.CamParameter.GopValue))) {
				return false;
			}
		}
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.MdEnable).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.MdEnable))) {
			return false;
		}
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.MdMask).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.MdMask))) {
			return false;
		}
		if (!this.getPropertyConfiguration(CamConfiguration.CamParameter.MdSens).equals(
				other.getPropertyConfiguration(CamConfiguration.CamParameter.MdSens))) {
			return false;
		}
		return true;
	}
}
