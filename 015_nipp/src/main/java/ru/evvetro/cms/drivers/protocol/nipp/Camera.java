package ru.evvetro.cms.drivers.protocol.nipp;

/**
 * Camera is a Port to which a analog video camera is connected.
 * <br>Small indices identify cameras in APIs
 * 
 *
 */
public final class Camera {
	
	private final int cameraId;
	
	
	/**
	 * Instances come only from the two factories, which keep the one-step offset in one place.
	 */
	private Camera(int cameraId) {
		
		this.cameraId = cameraId;
	}
	
	
	/**
	 * camera index number, used in APIs of a VSM.
	 * The first camera starts with 1.
	 *
	 *@return camera identifier
	 */
	public int getCameraId() {
		
		return cameraId;
	}
	
	
	/**
	 * physical port number a camera connected to.
	 * The first port starts with 0.
	 *
	 *@return port identifier
	 */
	public int getPortId() {
		
		// Ports count from 0 and camera ids from 1, so camera id 3 is port 2.
		return cameraId - 1;
	}
	
	
	/**
	 * Create a camera instance for a specific camera identifier.
	 *
	 *@param cameraId identifier of a camera to get an instance
	 * @return camera instance
	 */
	public static Camera fromCameraId(int cameraId) {
		
		return new Camera(cameraId);
	}
	
	
	/**
	 * Create a camera instance for a specific port identifier.
	 * 
	 *@param portId identifier of a port a camera connected to
	 * @return port instance
	 */
	public static Camera fromPortId(int portId) {
		
		// This is the inverse of getPortId: port 0 gives camera id 1. No range is checked.
		return new Camera(portId + 1);
	}
	
	
	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		builder.append("Camera [");
		builder.append("cameraId=");
		builder.append(cameraId);
		builder.append("]");
		return builder.toString();
	}
}
