package ru.evvetro.cms.core.data.persistence.ac;

import ru.evvetro.cms.core.data.persistence.Entity;

/**
 * Устройство как ресурс авторизации.<br>
 * Параметры авторизации:<ul>
 * <li>ресурс: устройство;</li>
 * <li>кто (обязательный): пользователь;</li>
 * <li>действие ресурса: операция модуля;</li>
 * </ul>
 * Для использования этого класса необходимо:<ol>
 * <li>иметь простое действие на устройстве;</li>
 * <li>объект, который говорит модулю об устройстве;</li>
 * <li>объект, который говорит модулю о пользователе;</li>
 * <li>в общем случае, набор правил авторизации доступа к методам модуля для каждого
 * пользователя;</li>
 * <li>в общем случае, набор правил авторизации доступа к методам модуля для каждого
 * пользователя и для каждого устройства.</li>
 * </ol>
 */
public class DevicePermission extends Entity {
	// Параметры
	public static final String TABLE_NAME = "DEVICE_PERMISSION";
	/**
	 * Column names of the DEVICE_PERMISSION table.
	 */
	public class Columns {
		/** Идентификатор (первичный ключ) */
		public static final String ID = "ID";
		/** Идентификатор пользователя */
		public static final String USER_ID = "USER_ID";
		/** Идентификатор модуля */
		public static final String MODULE_ID = "MODULE_ID";
		/** Идентификатор операции */
		public static final String OPERATION_ID = "OPERATION_ID";
		/** Идентификатор устройства */
		public static final String DEVICE_ID = "DEVICE_ID";
	}
	/**
	 * Maximum lengths of the string columns. The setters do not enforce them.
	 */
	public class SizeOfFields {
		/** Размер поля "идентификатор модуля" */
		public static final int MODULE_ID = 4000;
		/** Размер поля "идентификатор операции" */
		public static final int OPERATION_ID = 4000;
	}
	// Данные
	/** Идентификатор пользователя */
	private int userId;
	/** Идентификатор модуля, авторизуемого для пользователя и устройства по отдельности */
	private String moduleId;
	/** Идентификатор операции модуля, авторизуемой для пользователя и устройства по отдельности */
	private String operationId;
	/** Идентификатор устройства */
	private int deviceId;
	
	/**
	 * The setters only assign, so the order of these calls does not matter. No argument is
	 * checked, and a null id string is accepted.
	 */
	public DevicePermission(int id, int userId, String moduleId, String operationId, int deviceId) {
		super(id);
		setDeviceId(deviceId);
		setUserId(userId);
		setModuleId(moduleId);
		setOperationId(operationId);
	}

	/**
	 * The id is always 0. Module and operation ids are read from op once. A null op or a null
	 * module throws NullPointerException.
	 */
	public DevicePermission(LocalOperation op, int userId, int deviceId) {
		this(0, userId, op.getModule().getModuleId(), op.getOperationId(), deviceId);
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getModuleId() {
		return moduleId;
	}
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	public String getOperationId() {
		return operationId;
	}
	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
}
