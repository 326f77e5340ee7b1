/*
 * Response kinds, each with its static signal code. client_stor_logdate and client_stor_loginfo
 * reuse 0x22 and 0x24 from calendarData and timeBarData, so a lookup by code does not give a
 * unique constant.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.message;

public enum  NadatelResponseType {

	loginReq(0x11),keepAlive(0x14),liveImageTransfer(0x18),searchImageTransfer(0x20),

	calendarData(0x22),timeBarData(0x24),ptz(0x26),remoteBackUp(0x28),alarmOut(0x30),audioStartStop(0x32),
	mac(0x34),permission(0x36),channelName(0x38),roberyBackup(0x40),mainSubLive(0x42),
	
	client_stor_logdate(0x22),
	client_stor_loginfo(0x24);

	public int staticSignal;

	private NadatelResponseType(int staticSignal) {
		this.staticSignal = staticSignal;
	}
}
