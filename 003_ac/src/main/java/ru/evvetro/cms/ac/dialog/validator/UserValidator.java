package ru.evvetro.cms.ac.dialog.validator;

/**
 * The Interface UserValidator.
 */
public interface UserValidator {
	
	/**
	 * Valid name.
	 *
	 * @param name the name
	 * @return the error message
	 */
	public String isValidName(String name);
    
    /**
	 * Valid pwd.
	 *
	 * @param pwd1 the first password
	 * @param pwd2 the second password
	 * @return the error message
	 */
	public String isValidPwd(String pwd1, String pwd2);
	
	/**
	 * Valid old password.
	 *
	 * @param pwd the pwd
	 * @return the error message
	 */
	public String isValidOldPassword(String pwd);
}
