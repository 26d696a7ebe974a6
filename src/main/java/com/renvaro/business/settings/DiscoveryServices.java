/*
 * Keeps a process-wide list of DiscoveryService entries, loaded lazily from the
 * "DiscoveryServiceConfiguration" setting with one tab-separated line per entry, and written back
 * by save. The selected service is the first entry with a non-empty environment. Its line is
 * mirrored into the "LastDiscoveryService" setting after every parse, and on save when dirty;
 * Settings clears its provisioned keys whenever that key is written. Listeners registered here are
 * notified after each save.
 */
package com.renvaro.business.settings;

import com.renvaro.common.ChangeEventArgs;
import com.renvaro.common.EventDispatcher;
import com.renvaro.common.StringUtils;
import com.renvaro.business.InvalidServiceConfigurationFileException;
import com.renvaro.logging.AppLog;
import com.renvaro.services.logging.LogLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DiscoveryServices {

    private static class DiscoveryNotifier extends EventDispatcher<DiscoveryListener, EventObject>
    {
        @Override
        protected void notifyListener(DiscoveryListener listener, EventObject event)
        {
            listener.onChanged(event);
        }
    }

    public interface DiscoveryListener
    {
        void onChanged(EventObject e);
    }

    /**
     * Null until the first load. load replaces it with a new list before parsing, so after a parse
     * error it holds the entries read before the bad line.
     */
    private static List<DiscoveryService> services = null;
    private static DiscoveryNotifier notifier = new DiscoveryNotifier();
    private static boolean dirty = false;

    public static boolean hasEnabledService()
    {
        List<DiscoveryService> allServices = getServices();
        if (allServices == null) {
            return false;
        }

        if (allServices != null) {
            for (DiscoveryService discoveryService : allServices) {
                if (discoveryService.hasEnvironment()) {
                    return true;
                }
            }
        }

        return false;
    }

    public static List<DiscoveryService> getServices()
    {
        try
        {
            // A parse failure is swallowed here, so callers get a partial list rather than an
            // exception.
            if (DiscoveryServices.services == null)
            {
                load();
            }
        }
        catch (InvalidServiceConfigurationFileException ignored)
        {
        }

        return DiscoveryServices.services;
    }

    public static void load() throws InvalidServiceConfigurationFileException {
        DiscoveryServices.services = new ArrayList<DiscoveryService>();
        // getString2 returns an empty string for a missing key, which leaves the list empty.
        String serviceConfiguration = Settings.getInstance().getString2("DiscoveryServiceConfiguration");

        if (!StringUtils.isNullOrEmpty(serviceConfiguration)) {
            try {
                parseServices(serviceConfiguration);
            }
            catch(InvalidServiceConfigurationFileException e) {
                AppLog.log(LogLevel.Error, String.format("Invalid service configuration: %1$s", serviceConfiguration));

                throw e;
            }
            catch(IOException e) {
                // Read errors are logged and not rethrown, so load ends normally with whatever was
                // parsed.
                AppLog.log(LogLevel.Error, "Unable to read the service configuration: " + e.getMessage());
            }
        }
    }

    private static void parseServices(String serviceConfiguration) throws InvalidServiceConfigurationFileException, IOException {

        BufferedReader reader = null;

        try {

            reader = new BufferedReader(new StringReader(serviceConfiguration));

            String line = "";

            while ((line = reader.readLine()) != null) {
                // Trimming drops trailing tabs, so a stored line with an empty environment comes
                // back as four fields, which DiscoveryService still accepts.
                line = line.trim();
                if (StringUtils.isNullOrEmpty(line)) {
                    continue;
                }

                DiscoveryService service = new DiscoveryService(line);

                DiscoveryServices.services.add(service);
            }

        }
        finally {

            if (reader != null) {
                reader.close();
            }
            // Runs in finally, so the selected service is stored even when a line fails to parse.
            saveLastDiscovery();
        }
    }

    private static void saveLastDiscovery() {
        DiscoveryService service = null;

        service = getSelectedService();

        // A null value makes Settings remove the key; the write is skipped while
        // LastDiscoveryService is provisioned.
        Settings.getInstance().setString("LastDiscoveryService", (service == null)
                ? null
                : service.toLine());
    }

    public static void save() {

        saveServices();

        // dirty is set only by useServiceUrl, so a plain save rewrites the list but leaves
        // LastDiscoveryService untouched.
        if (dirty) {
            saveLastDiscovery();
            dirty = false;
        }

        notifyChanged();
    }

    private static void saveServices() {

        // Requires services to be loaded already; the size serves only as an initial capacity.
        StringBuilder builder = new StringBuilder(services.size());

        for (DiscoveryService service : services) {

            builder.append(String.format("%s\n", service.toLine()));
        }

        Settings.getInstance().setString("DiscoveryServiceConfiguration", builder.toString());
    }

    private static void notifyChanged() {
        ChangeEventArgs changeArgs = new ChangeEventArgs();

        notifier.fire(changeArgs);
    }

    public static void addListener(DiscoveryListener listener) {
        notifier.addListener(listener);
    }

    public static void removeListener(DiscoveryListener listener) {
        notifier.removeListener(listener);
    }

    public static void useServiceUrl(String name, String url) throws InvalidServiceConfigurationFileException {

        // Ensure discovery services are initialised
        load();

        // Delete any current services in the configuration
        services.clear();

        // The pattern needs the https scheme, a colon after the host, and a path with at least one
        // slash. For host srv, port 8443 and path env1/api it yields server srv, port 8443,
        // location env1/api and environment env1. The port may be empty, but the colon may not.
        final Pattern pattern = Pattern.compile("https://(.*?):([0-9]*)/((.*?)/.*)");
        final Matcher matcher = pattern.matcher(url);
        if(!matcher.find()) {
            throw new InvalidServiceConfigurationFileException("Couldn't match string " +  url);
        }

        // create a new service using the url provided
        String serverName = matcher.group(1);
        String portNumber = matcher.group(2);
        String serviceLocation = matcher.group(3);
        String environment = matcher.group(4);

        DiscoveryService service = new DiscoveryService(name, serverName, portNumber, serviceLocation, environment);

        // Add the new service
        services.add(service);
        // Marks LastDiscoveryService for rewriting by the save below, so the new entry becomes the
        // stored selection.
        dirty = true;

        save();
    }

    public static DiscoveryService getSelectedService() {

        // Iterates services directly, so it needs a prior load or getServices call.
        for (DiscoveryService service : services) {
            if (service.hasEnvironment()) {
                return service;
            }
        }

        return null;
    }
}
