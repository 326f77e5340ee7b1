/*
 * Answers permission questions for one logged-in user at global, module, device and channel level,
 * and checks that user's id and password.
 */
package ru.evvetro.cms.ac.service;

public interface UserSession {

	boolean isGlobalOperationAllowed(String operationId,
			String objectId);

	boolean isAllowedOnModule(String moduleId, String operationId);

	boolean isAllowedOnDevice(String moduleId, String operationId,
			int deviceId);

	boolean isAllowedOnChannel(String moduleId, String operationId,
			int deviceId, int channelId);

	boolean isForUser(int userId);

	boolean checkPassword(String pwd);

}
