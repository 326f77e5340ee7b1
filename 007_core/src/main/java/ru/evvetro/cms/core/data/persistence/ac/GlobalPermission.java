package ru.evvetro.cms.core.data.persistence.ac;

import ru.evvetro.cms.core.data.persistence.Entity;

/**
 * Глобальное разрешение на выполнение глобальной операции
 */
public class GlobalPermission extends Entity {
	// Параметры
	public static final String TABLE_NAME = "GLOBAL_PERMISSION";
	/**
	 * Column names of the GLOBAL_PERMISSION table.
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
		/** Идентификатор объекта */
		public static final String OBJECT_ID = "OBJECT_ID";
	}
	/**
	 * Maximum lengths of the string columns, including OBJECT_ID, which DevicePermission and
	 * ModulePermission lack.
	 */
	public class SizeOfFields {
		/** Размер поля "идентификатор модуля" */
		public static final int MODULE_ID = 4000;
		/** Размер поля "идентификатор операции" */
		public static final int OPERATION_ID = 4000;
		/** Размер поля "идентификатор объекта" */
		public static final int OBJECT_ID = 4000;
	}
	// Данные
	/** Идентификатор пользователя */
	private int userId;
	/** Идентификатор модуля, авторизуемого для пользователя */
	private String moduleId;
	/** Идентификатор операции модуля, авторизуемой для пользователя */
	private String operationId;
	/** Идентификатор ресурса (объекта), на выполнение операции к которому дается разрешение */
	private String objectId;
	
	/**
	 * The setters only assign, and no value is checked against SizeOfFields.
	 */
	public GlobalPermission(int id, int userId, String moduleId, String operationId, String objectId) {
		super(id);
		setUserId(userId);
		setModuleId(moduleId);
		setOperationId(operationId);
		setObjectId(objectId);
	}
	
	/**
	 * The id is always 0. The module, operation and object ids are copied from globalOperation
	 * once. A null operation or a null module throws NullPointerException.
	 */
	public GlobalPermission(GlobalOperation globalOperation, int userId) {
		this(0, userId, globalOperation.getModule().getModuleId(), 
				globalOperation.getOperationId(), globalOperation.getObjectId());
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
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	
	
}
