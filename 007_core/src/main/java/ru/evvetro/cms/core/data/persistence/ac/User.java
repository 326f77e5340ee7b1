package ru.evvetro.cms.core.data.persistence.ac;

import ru.evvetro.cms.core.data.persistence.Entity;

/**
 * Пользователь, отражаемый в таблице БД USER
 */
public class User extends Entity {
	public static final String TABLE_NAME = "USER";
	
	public class Columns {
		/** Идентификатор (первичный ключ) */
		public static final String ID = "ID";
		/** Логин */
		public static final String LOGIN = "LOGIN";
		/** Пароль */
		public static final String PASS = "PASS";
		/** Описание (например, имя и фамилия) */
		public static final String DESCRIPTION = "DESCRIPTION";
	}
	
	/**
	 * Maximum lengths of LOGIN, PASS and DESCRIPTION. The setters do not enforce them.
	 */
	public class SizeOfFields {
		/** Размер поля "логин" */
		public static final int LOGIN = 255;
		/** Размер поля "пароль" */
		public static final int PASS = 255;
		/** Размер поля "описание" */
		public static final int DESCRIPTION = 255;
	}
	
	/** Логин */
	private String login;
	/** Пароль */
	private String pass;
	/** Краткое описание */
	private String description;
	
	/**
	 * The argument called name is stored as the login. No value is checked against SizeOfFields.
	 */
	public User(int id, String name, String pass, String description) {
		super(id);
		
		setLogin(name);
		setPass(pass);
		setDescription(description);
	}
	
	/** Возвращает login */
	public String getLogin() {
		return login;
	}
	/** Устанавливает login */
	public void setLogin(String name) {
		this.login = name;
	}
	
	/** Возвращает pass */
	public String getPass() {
		return pass;
	}
	/** Устанавливает pass */
	public void setPass(String pass) {
		this.pass = pass;
	}
	
	/** Возвращает description */
	public String getDescription() {
		return description;
	}
	/** Устанавливает description */
	public void setDescription(String description) {
		this.description = description;
	}

    @Override
    public String toString() {
        // The password is never included. A null login or description prints as empty, so login
        // "admin" with no description gives "Login: admin ()".
        StringBuilder buf = new StringBuilder();
        buf.append("Login: ");
        buf.append(getLogin() == null ? "" : getLogin());
        buf.append(" (");
        buf.append(getDescription() == null ? "" : getDescription());
        buf.append(")");
        return buf.toString();
    }
}
