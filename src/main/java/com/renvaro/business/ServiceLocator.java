/*
 * The single enum instance resolves service addresses through discovery services. requestService
 * asks the active discovery service first, then each other service that has an environment, and
 * the first to return a non-empty address becomes active. While a service is active the locator
 * listens to DiscoveryServices, and a change event drops both the active service and the
 * subscription. A service fault ends a lookup at once, while other errors are recorded in
 * lastError and the search moves to the next candidate.
 */
package com.renvaro.business;

import com.crashlytics.android.Crashlytics;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.settings.DiscoveryService;
import com.renvaro.business.settings.DiscoveryServices;
import com.renvaro.business.settings.Settings;
import com.renvaro.common.StringUtils;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.logging.LogLevel;

import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum ServiceLocator implements DiscoveryServices.DiscoveryListener {
	Instance;

	/**
	 * Null until a selection or a successful lookup. It is reset on change events and when no
	 * service answers.
	 */
	private DiscoveryService activeService;
	/**
	 * Cached on first read and never cleared afterwards.
	 */
	private String serviceName;
	private Throwable lastError;
	private ExecutorService executor;
	private Map<String, String> discoveryCache;

	private ServiceLocator() {
		this.executor = Executors.newCachedThreadPool();
		discoveryCache = new HashMap<String, String>();
	}

	/**
	 * Gets the currently active service, selecting one if none is active.
	 */
	public DiscoveryService getActiveService() {
		// Adopts the selected discovery service on first use and subscribes to changes, which
		// onChanged undoes. If no service is selected, the next call tries again.
		if (this.activeService == null) {
			DiscoveryService service = DiscoveryServices.getSelectedService();
			DiscoveryServices.addListener(this);
			this.activeService = service;
			clearCache();
		}

		return this.activeService;
	}

	/**
	 * Gets service name.
	 */
	public String getServiceName() {
		if (this.serviceName == null) {
			DiscoveryService service = DiscoveryServices.getSelectedService();
			if (service != null) {
				this.serviceName = service.getEnvironment();
			}
		}

		// Falls back to "Unknown" when no service is selected or the selected one gives a null
		// environment.
		return (this.serviceName == null) ? "Unknown" : this.serviceName;
	}

	public Throwable getLastError() {
		return this.lastError;
	}

	/**
	 * Only services with an environment are candidates, kept in the order
	 * DiscoveryServices.getServices returns them.
	 */
	private List<DiscoveryService> findAvailableServices() {
		List<DiscoveryService> available = new ArrayList<DiscoveryService>();

		for (DiscoveryService service : DiscoveryServices.getServices()) {
			if (service.hasEnvironment()) {
				available.add(service);
			}
		}

		return available;
	}

	@Override
	public void onChanged(EventObject e) {
		// Forgets the active service and unsubscribes. A later getActiveService call or successful
		// lookup subscribes again.
		this.activeService = null;
		clearCache();
		DiscoveryServices.removeListener(this);
	}

	/**
	 * Requests the address of a service, asking the active discovery service first
	 * and then the other available discovery services.
	 *
	 * @param serviceName Name of the service.
	 * @return Service address.
	 * @throws RequestedServiceNotAvailableException The discovery service reported a fault.
	 * @throws ServiceUnavailableException No discovery service returned an address.
	 */
	public synchronized String requestService(String serviceName) throws RequestedServiceNotAvailableException, ServiceUnavailableException {
		String url = "";

		// activeService is read directly, not through getActiveService, so while it is null the
		// search starts with the candidate list.
		if (this.activeService != null) {
			url = requestFrom(this.activeService, serviceName);
			if (!StringUtils.isNullOrEmpty(url)) {
				return url;
			}
		}

		for (DiscoveryService service : findAvailableServices()) {
			// Skips the active service, which was already asked above.
			if (service != this.activeService) {
				url = requestFrom(service, serviceName);
				if (!StringUtils.isNullOrEmpty(url)) {
					// Subscribes before adopting the new service, so a later change event resets
					// it.
					DiscoveryServices.addListener(this);
					this.activeService = service;
					return url;
				}
			}
		}

		// No candidate returned an address, so the active service is cleared and the last recorded
		// error becomes the cause.
		this.activeService = null;
		throw new ServiceUnavailableException(AppContext.getContext().getString(R.string.business_serverUnavailable), getLastError());
	}

	/**
	 * Returns one host's address, or an empty string if the host has no URL or a non-fault error
	 * occurs. A ServiceFaultException is logged, recorded and rethrown wrapped, which stops
	 * requestService's search.
	 */
	private String requestFrom(DiscoveryService host, String serviceName) throws RequestedServiceNotAvailableException {
		String address = "";

		try {
			URL discoveryService = host.getUrl();

			if (discoveryService != null) {
				// The discovery URL is attached to crash reports only when the setting is true; a
				// null setting counts as off.
				Boolean enabled = Settings.Defaults.getCrashReportsEnabled();

				if (enabled != null && enabled) {
					Crashlytics.setString("DISCOVERY_URL", discoveryService.toString());
				}

				com.renvaro.services.discovery.DiscoveryService client = new com.renvaro.services.discovery.DiscoveryService(discoveryService, Settings.Defaults.isKeepAliveHttps());

				address = client.getServiceAddress(serviceName);

				// A call that completes clears any error left by earlier hosts, even when the
				// address it returns is empty.
				this.lastError = null;
			}
		} catch (ServiceFaultException e) {
			AppLog.log(LogLevel.Warning, e);
			this.lastError = e;
			// The message uses the fault's text, or its toString when that text is empty.
			String message = String.format(AppContext.getContext().getString(R.string.business_failedToLocateService), serviceName, StringUtils.isNullOrEmpty(e.getMessage()) ? e.toString() : e.getMessage());
			throw new RequestedServiceNotAvailableException(message, e);
		} catch (Throwable e) {
			String message = String.format(AppContext.getContext().getString(R.string.business_serviceAddressUnavailable), serviceName, StringUtils.isNullOrEmpty(e.getMessage()) ? e.toString() : e.getMessage());
			AppLog.log(LogLevel.Warning, message);
			this.lastError = e;
		}

		return address;
	}

	private synchronized void clearCache() {
		this.discoveryCache.clear();
	}
}
