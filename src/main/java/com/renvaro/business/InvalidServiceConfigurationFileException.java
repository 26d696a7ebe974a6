package com.renvaro.business;

/**
 * Thrown when a service configuration file is invalid.
 */
public class InvalidServiceConfigurationFileException extends Exception {

	/**
	 * Creates a standard instance.
	 */
	public InvalidServiceConfigurationFileException() {
		super();
	}

	/**
	 * Creates an instance.
	 * @param message Message to help describe the error.
	 */
	public InvalidServiceConfigurationFileException(String message) {
		super(message);
	}
}
