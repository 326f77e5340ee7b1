/*
 * Decodes the body of a login reply into device capabilities and the user's access. readBody reads
 * eleven fixed fields in wire order, decoding the coded ones through the nested enums' valueOf,
 * and ends with a model-name string from readString(20). The enum decoders throw
 * NadatelProtocolException on any value they do not list, so one unexpected byte aborts the whole
 * reply. Count fields such as maxVideo and maxRelay are kept as signed bytes without any check.
 */
package ru.evvetro.cms.drivers.common.nadatel.protocol.response;

import java.io.IOException;

import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.helpers.NadatelInputStream;
import ru.evvetro.cms.drivers.common.nadatel.protocol.message.NadatelResponseType;

public class LoginResponse extends NadatelResponse {

	/**
	 * Zero is success and every other listed code is a negative refusal reason. The byte is
	 * matched signed, so wire byte 0xF7 arrives as -9 and maps to Server_Not_Ready.
	 */
	public enum ErrorCode {
		OK(0),
		No_permission(-1),
		ID_Error(-2),
		Password_Error(-3),
		Max_client_connection(-4),
		Local_priority_user_access(-5),
		Remote_priority_user_access(-6),
		Client_access_off(-7),
		Admin(-8),
		Server_Not_Ready(-9);

		int type;

		ErrorCode(int type) {
			this.type = type;
		}

		public static ErrorCode valueOf(int type) throws NadatelProtocolException {
			switch (type) {
				case 0:
					return OK;
				case -1:
					return No_permission;
				case -2:
					return ID_Error;
				case -3:
					return Password_Error;
				case -4:
					return Max_client_connection;
				case -5:
					return Local_priority_user_access;
				case -6:
					return Remote_priority_user_access;
				case -7:
					return Client_access_off;
				case -8:
					return Admin;
				case -9:
					return Server_Not_Ready;
			}

			throw new NadatelProtocolException("Unexpected value for LoginReply error code " + type);
		}

	}

	/**
	 * Only 0, 1 and 12 are accepted; any other value, for example 2, throws.
	 */
	public enum OEMType {
		OEM_NADA(0),
		OEM_NADA_1(1),
		EvveTro(12);

		int type;

		OEMType(int type) {
			this.type = type;
		}

		public static OEMType valueOf(int type) throws NadatelProtocolException {
			switch (type) {
				case 0:
					return OEM_NADA;
				case 1:
					return OEM_NADA_1;
				case 12:
					return EvveTro;

			}

			throw new NadatelProtocolException("Unexpected value for LoginReply error code " + type);

		}
	}


	public enum UserRights {
		Admin(1),
		User(2);

		int type;

		UserRights(int type) {
			this.type = type;
		}

		public static UserRights valueOf(int type) throws NadatelProtocolException {
			switch (type) {
				case 1:
					return Admin;
				case 2:
					return User;
			}

			throw new NadatelProtocolException("Unexpected value for LoginReply error code " + type);

		}
	}

	/**
	 * 0 means On and 1 means Off, the same mapping that KeepAliveResponse uses for Switch.
	 */
	public enum Authority {
		On(0),
		Off(1);

		int type;

		Authority(int type) {
			this.type = type;
		}

		public static Authority valueOf(int type) throws NadatelProtocolException {
			switch (type) {
				case 0:
					return On;
				case 1:
					return Off;
			}

			throw new NadatelProtocolException("Unexpected value for LoginReply error code " + type);
		}

	}

	private ErrorCode errorCode;
	private byte deviceType;
	private OEMType oemType;
	private byte maxVideo;
	private LoginResponse.UserRights userRights;
	private byte maxRelay;
	private short webPort;
	private byte maxSensor;
	private byte maxAudio;
	private LoginResponse.Authority authority;
	private byte reserved;
	private String modelName;

	public LoginResponse() {
		super(NadatelResponseType.loginReq);
	}

	@Override
	protected void readBody(NadatelInputStream nis) throws IOException, NadatelProtocolException {
		errorCode = ErrorCode.valueOf(nis.readByte());
		deviceType = nis.readByte();
		oemType = OEMType.valueOf(nis.readByte());
		maxVideo = nis.readByte();
		userRights = UserRights.valueOf(nis.readByte());
		maxRelay = nis.readByte();
		// The port is read as a signed 16-bit value, so a port above 32767 comes back negative;
		// for example, port 40000 is returned as -25536.
		webPort = nis.readShort();
		maxSensor = nis.readByte();
		maxAudio = nis.readByte();
		authority = Authority.valueOf(nis.readByte());
		reserved = nis.readByte();
		// The model name follows 12 bytes of fixed fields, and its length and decoding are set by
		// readString(20).
		modelName = nis.readString(20);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public byte getDeviceType() {
		return deviceType;
	}

	public byte getMaxVideo() {
		return maxVideo;
	}

	public UserRights getUserRights() {
		return userRights;
	}

	public byte getMaxRelay() {
		return maxRelay;
	}

	public short getWebPort() {
		return webPort;
	}

	public byte getMaxSensor() {
		return maxSensor;
	}

	public byte getMaxAudio() {
		return maxAudio;
	}

	public LoginResponse.Authority getAuthority() {
		return authority;
	}

	public byte getReserved() {
		return reserved;
	}

	public String getModelName() {
		return modelName;
	}

	public OEMType getOemType() {
		return oemType;
	}
}
