package ru.evvetro.cms.core.data.persistence.ac;

import ru.evvetro.cms.core.data.persistence.Entity;

/**
 * Модуль как ресурс авторизации.<br>
 * Параметры авторизации:<ul>
 * <li>ресурс: модуль;</li>
 * <li>кто (обязательный): пользователь;</li>
 * <li>действие ресурса: операция модуля;</li>
 * </ul>
 * Для использования этого класса необходимо:<ol>
 * <li>иметь простое действие на модуле;</li>
 * <li>объект, который говорит модулю о пользователе;</li>
 * <li>в общем случае, набор правил авторизации доступа к методам модуля для каждого
 * пользователя.</li>
 * </ol>
 */
public class ModulePermission extends Entity {
	// Параметры
	public static final String TABLE_NAME = "MODULE_PERMISSION";
	public class Columns {
		/** Идентификатор (первичный ключ) */
		public static final String ID = "ID";
		/** Идентификатор пользователя */
		public static final String USER_ID = "USER_ID";
		/** Идентификатор модуля */
		public static final String MODULE_ID = "MODULE_ID";
		/** Идентификатор операции */
		public static final String OPERATION_ID = "OPERATION_ID";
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
	/** Идентификатор модуля, авторизуемого для пользователя */
	private String moduleId;
	/** Идентификатор операции модуля, авторизуемой для пользователя */
	private String operationId;
	
	/**
	 * The setters only assign, and no value is checked against SizeOfFields.
	 */
	public ModulePermission(int id, int userId, String moduleId, String operationId) {
		super(id);
		setUserId(userId);
		setModuleId(moduleId);
		setOperationId(operationId);
	}

	/**
	 * The id is always 0. Only the module and operation ids of op are used, and its onModule,
	 * onDevice and onChannel flags are not consulted. A null op or a null module throws
	 * NullPointerException.
	 */
	public ModulePermission(LocalOperation op, int userId) {
		this(0, userId, op.getModule().getModuleId(), op.getOperationId());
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
}
