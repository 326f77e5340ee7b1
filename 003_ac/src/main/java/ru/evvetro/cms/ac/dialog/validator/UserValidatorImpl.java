/*
 * Checks user names and passwords for the dialogs, returning null when a value is acceptable and
 * an error message otherwise.
 */
package ru.evvetro.cms.ac.dialog.validator;

import java.util.regex.Pattern;

import ru.evvetro.cms.ac.Activator;

/**
 * The Class UserValidatorImpl.
 */
public class UserValidatorImpl implements UserValidator {
 
    /** The without white spaces reg exp pattern. */
	private static final Pattern withoutWhiteSpacesPattern = Pattern.compile("([\\S]+)");

	/* (non-Javadoc)
	 * @see ru.evvetro.cms.ac.dialog.validator.UserValidator#isValidName(java.lang.String)
	 */
	@Override
	public String isValidName(String name) {
		// matches() needs the whole name to be non-whitespace with at least one character, so
		// "admin" passes while "john doe" and the empty string fail; a null name throws.
		if (withoutWhiteSpacesPattern.matcher(name).matches()) {
            return null;
        }
        return "Username contains invalid characters";    
	}

	/* (non-Javadoc)
	 * @see ru.evvetro.cms.ac.dialog.validator.UserValidator#isValidPwd(java.lang.String, java.lang.String)
	 */
	@Override
	public String isValidPwd(String pwd1, String pwd2) {
		// Both passwords must be non-null and equal; if either is null, the mismatch message is
		// returned.
		if ((pwd1 != null) && (pwd2 != null) && pwd1.equals(pwd2)) {
			return null;
		}
		return "Password does not match the confirm password";
	}
	
	/* (non-Javadoc)
	 * @see ru.evvetro.cms.ac.dialog.validator.UserValidator#isValidOldPassword(java.lang.String)
	 */
	@Override
	public String isValidOldPassword(String pwd) {
        // Compares against the password held by the current session of the access control service.
        if (!Activator.getAccessControlService().getCurrentSession().checkPassword(pwd)) {
           return "Old password not match current user's password";
        }
        return null;
	}
}
