package ru.evvetro.cms.core.data.persistence.ac;

/**
 * Локальная операция, вызываемая с клиента и выполняемая на сервере в контексте устройства и, <br> 
 * возможно, канала из канальной группы модуля.
 */
public class LocalOperation {
	// Данные
	/** Модуль, содержащий операцию */
	private final Module module;
	/** Идентификатор операции, по которому она вызывается и которым она для этого идентифицируется */
	private final String operationId;
	/** Наименование операции, отображаемое в клиентской программе */
	private final String operationName;
	/** Операция применима к модулю в целом */
	private final boolean onModule;
	/** Операция применима к устройству */
	private final boolean onDevice;
	/** Операция применима к каналу */
	private final boolean onChannel;
	
	/**
	 * Создает новую локальную операцию.
	 * @param module модуль, содержащий операцию
	 * @param operationId идентификатор операции,
	 *  по которому она вызывается и которым она для этого идентифицируется
	 * @param operationName наименование операции, отображаемое <br>
	 *  в клиентской программе
	 * @param onModule операция может быть применима к модулю в целом
	 * @param onDevice если true, то операция применима к устройству <br>
	 *  	(например, изменить параметр устройства)
	 * @param onChannel если true, то операция применима к каналу <br>
	 *  	(например, включить запись канала)
	 */
	public LocalOperation(Module module, String operationId, String operationName,
			boolean onModule, boolean onDevice, boolean onChannel) {
		// The three flags are independent. Nothing stops all of them from being false, or several
		// from being true. Readers must decide how to treat such combinations.
		this.module = module;
		this.operationId = operationId;
		this.operationName = operationName;
		this.onModule = onModule;
		this.onDevice = onDevice;
		this.onChannel = onChannel;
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
	/** Операция применима к модулю в целом */
	public boolean isOnModule() {
		return onModule;
	}
	/** Операция применима к устройству */
	public boolean isOnDevice() {
		return onDevice;
	}
	/** Операция применима к каналу */
	public boolean isOnChannel() {
		return onChannel;
	}
	
	
}
