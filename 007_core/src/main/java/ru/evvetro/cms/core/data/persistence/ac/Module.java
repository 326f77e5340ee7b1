package ru.evvetro.cms.core.data.persistence.ac;

/**
 * Модуль (bundle), чьи операции авторизуются: идентификатор - имя bundle, наименование - его Bundle-Name.
 */
public class Module {

	private final String moduleId;
	private final String name;

	/**
	 * Id and name are fixed at construction; neither has a setter.
	 */
	public Module(String moduleId, String name) {
		this.moduleId = moduleId;
		this.name = name;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getName() {
		return name;
	}
}
