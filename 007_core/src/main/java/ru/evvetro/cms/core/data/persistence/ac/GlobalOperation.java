package ru.evvetro.cms.core.data.persistence.ac;

/**
 * Глобальная операция, вызываемая с клиента и выполняемая на сервере в каком-либо модуле
 * по имени.
 */
public class GlobalOperation {
	// Данные
	/** Модуль, содержащий операцию */
	private final Module module;
	/** Идентификатор операции, по которому она вызывается и которым она для этого идентифицируется */
	private final String operationId;
	/** Наименование операции, отображаемое в клиентской программе */
	private final String operationName;
	/** Идентификатор ресурса (объекта), к которому применяется операция */
	private final String objectId;
	
	/**
	 * The prefix is the simple class name, joined with no separator. For example, HIDE_VIEW_OP_ID
	 * is "GlobalOperationhideViewOperationId". Renaming the class changes both ids.
	 */
	private static final String prefix = GlobalOperation.class.getSimpleName();
	/** Идентификатор операции скрытия перспективы */
	public static final String HIDE_PERSPECTIVE_OP_ID = prefix.concat("hidePerspectiveOperationId");
	/** Идентификатор операции скрытия представления */
	public static final String HIDE_VIEW_OP_ID = prefix.concat("hideViewOperationId");
	
	/**
	 * Создает новую глобальную операцию.
	 * @param module модуль, содержащий операцию
	 * @param operationId идентификатор операции,
	 *  по которому она вызывается и которым она для этого идентифицируется
	 * @param operationName наименование операции, отображаемое <br>
	 *  в клиентской программе
	 * @param objectId Идентификатор ресурса (объекта), к которому применяется операция
	 */
	public GlobalOperation(Module module, String operationId, String operationName, String objectId) {
		// The fields are final and the arguments are stored as given, with no null checks. The
		// object cannot change after it is built.
		this.module = module;
		this.operationId = operationId;
		this.operationName = operationName;
		this.objectId = objectId;
	}
	
	/** Возвращает модуль, содержащий операцию */
	public Module getModule() { return module; }
	/** Возвращает идентификатор операции */
	public String getOperationId() {
		return operationId;
	}
	/** Возвращает наименование операции для отображения в клиентской программе */
	public String getOperationName() {
		return operationName;
	}
	/** @return Идентификатор ресурса (объекта), к которому применяется операция */
	public String getObjectId() {
		return objectId;
	}

}
