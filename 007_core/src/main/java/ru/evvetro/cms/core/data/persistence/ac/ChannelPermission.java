/*
 * Immutable record granting one user one operation of one module on one channel of a device. Only
 * the id inherited from Entity can change afterwards.
 */
package ru.evvetro.cms.core.data.persistence.ac;

import ru.evvetro.cms.core.data.persistence.Entity;

/**
 * Канал устройства как ресурс авторизации (таблица CHANNEL_PERMISSION), см. DevicePermission.
 */
public class ChannelPermission extends Entity {

	private final int userId;
	private final String moduleId;
	private final String operationId;
	private final int deviceId;
	private final int channelId;

	public ChannelPermission(int id, int userId, String moduleId, String operationId, int deviceId, int channelId) {
		super(id);
		this.userId = userId;
		this.moduleId = moduleId;
		this.operationId = operationId;
		this.deviceId = deviceId;
		this.channelId = channelId;
	}

	/**
	 * Takes the module and operation ids from the LocalOperation and uses id 0. Since Entity
	 * equality compares class and id, all permissions built this way equal each other until an id
	 * is set.
	 */
	public ChannelPermission(LocalOperation op, int userId, int deviceId, int channelId) {
		this(0, userId, op.getModule().getModuleId(), op.getOperationId(), deviceId, channelId);
	}

	public int getUserId() {
		return userId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getOperationId() {
		return operationId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getChannelId() {
		return channelId;
	}
}
