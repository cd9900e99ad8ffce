/*
 * Unchecked exception reporting that the device cannot run the game, with an optional underlying
 * cause.
 */
package fabrica;

/**
 * The device cannot run the game; handed to AppEvents.onDeviceError.
 */
public class DeviceException extends RuntimeException {

	public DeviceException(String message) {
		super(message);
	}

	public DeviceException(String message, Throwable cause) {
		super(message, cause);
	}

}
