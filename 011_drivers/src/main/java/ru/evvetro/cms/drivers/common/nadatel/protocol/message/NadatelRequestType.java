/*
 * Request kinds, each with the static signal code it sends. ClientStorLogdate and
 * ClientStorLoginfo reuse 0x21 and 0x23 from calendarData and timeBarData, so a code alone does
 * not identify one constant.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.message;

public enum NadatelRequestType {
	LoginReq(0x10),keepAlive(0x13),liveImageTransfer(0x16),searchImageTransfer(0x19),calendarData(0x21),
	timeBarData(0x23),ptz(0x25),remoteBackUp(0x27),alarmOut(0x29),audioStartStop(0x31),mac(0x33),permission(0x35),channelName(0x37),roberyBackup(0x39),
	mainSubLive(0x41),
	
	ClientStorLogdate(0x21),
	ClientStorLoginfo(0x23);

	public int staticSignal;

	private NadatelRequestType(int staticSignal) {
		this.staticSignal = staticSignal;
	}

}
