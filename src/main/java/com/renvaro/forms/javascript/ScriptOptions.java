package com.renvaro.forms.javascript;

/**
 * Facts about the application and the device that form scripts can read (ApplicationName(), OsVersion(),
 * IsSupported(capability) ...). The application supplies the values; the evaluator reads them through the
 * script-facing names.
 */
public abstract class ScriptOptions {

	public abstract String getAppName();

	public abstract String getVersionName();

	public abstract String getDeviceModel();

	public abstract String getPlatform();

	public abstract String getOsVersion();

	public abstract String getPackageName();

	public abstract String getServiceName();

	/**
	 * @return 1 when the feature (for example "Phone", "Navigation", "Camera") is supported, else 0.
	 */
	public abstract int getFeature(String featureName);

	public final String applicationName() {
		return getAppName();
	}

	public final String applicationVersion() {
		return getVersionName();
	}

	public final String deviceName() {
		return getDeviceModel();
	}

	public final String osName() {
		return getPlatform();
	}

	public final String osVersion() {
		return getOsVersion();
	}

	public final String packageName() {
		return getPackageName();
	}

	public final String environmentName() {
		return getServiceName();
	}

	public final int isSupported(String capability) {
		return getFeature(capability);
	}
}
