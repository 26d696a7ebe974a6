/*
 * Describes one discovery endpoint as a name, server, port, service location and optional
 * environment. It converts that endpoint to and from a tab-separated line and builds an https URL
 * from it. DiscoveryServices stores these lines one per row and selects the first entry whose
 * environment is non-empty. Setters raise a PropertyChangeEvent with null old and new values,
 * which PropertyChangeSupport still delivers because it only suppresses equal non-null values.
 */
package com.renvaro.business.settings;

import com.renvaro.common.StringUtils;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.R;
import com.renvaro.business.InvalidServiceConfigurationFileException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.net.MalformedURLException;
import java.net.URL;

public class DiscoveryService {
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private String environment = "";
    private String name = "";
    private String serverName = "";
    private String portNumber = "";
    private String serviceLocation = "";

    @Override
    public Object clone() {
        // Delegates to copy, so Object.clone is never called and no Cloneable check applies.
        return copy();
    }

    public DiscoveryService() {
        this.portNumber = "";
        // Only the service location gets a default, taken from an app string resource; the other
        // fields start empty.
        this.serviceLocation = AppContext.getContext().getString(R.string.business_defaultDiscoveryLocation);
        this.name = "";
        this.serverName = "";
        this.environment = "";
    }

    public DiscoveryService(String line) throws InvalidServiceConfigurationFileException {
        // All fields come from the line; parseLine defines the accepted shapes.
        parseLine(line);
    }

    public DiscoveryService(String name, String serverName, String portNumber, String serviceLocation, String environment) {
        super();

        this.name = name;
        this.serverName = serverName;
        this.portNumber = portNumber;
        this.serviceLocation = serviceLocation;
        this.environment = environment;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        if (this.name != name) {
            this.name = name;
            firePropertyChange("Name", null, null);
        }
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setServerName(final String serverName) {
        if (this.serverName != serverName) {
            this.serverName = serverName;
            firePropertyChange("ServerName", null, null);
        }
    }

    public String getPortNumber() {
        return this.portNumber;
    }

    public void setPortNumber(String portNumber) {
        if (this.portNumber != portNumber) {
            this.portNumber = portNumber;
            firePropertyChange("PortNumber", null, null);
        }
    }

    public String getServiceLocation() {
        return this.serviceLocation;
    }

    public void setServiceLocation(final String serviceLocation) {
        if (this.serviceLocation != serviceLocation) {
            this.serviceLocation = serviceLocation;
            firePropertyChange("ServiceLocation", null, null);
        }
    }

    public String getEnvironment() {
        return this.environment;
    }

    public void setEnvironment(final String environment) {
        if (this.environment != environment) {
            this.environment = environment;
            firePropertyChange("Environment", null, null);
        }
    }

    public boolean hasEnvironment() {
        return !StringUtils.isNullOrEmpty(this.getEnvironment());
    }

    private void parseLine(String line) throws InvalidServiceConfigurationFileException {
        if (StringUtils.isNullOrEmpty(line)) {
            throw new InvalidServiceConfigurationFileException();
        }

        // split with limit -1 keeps trailing empty fields, so a line ending in a tab after the
        // location still yields five fields, the last being an empty environment.
        String[] fields = DiscoveryService.splitFields(line);

        // Example: Prod, host, 443, svc/x and live joined by tabs give five fields, read as name
        // Prod, server host, port 443, location svc/x and environment live. Without the last field
        // the environment becomes empty.
        if (fields.length != 5 && fields.length != 4) {
            throw new InvalidServiceConfigurationFileException();
        }

        this.name = fields[0];
        this.serverName = fields[1];
        this.portNumber = fields[2];
        this.serviceLocation  = fields[3];

        // Environment is optional..
        if (fields.length == 5) {
            this.environment = fields[4];
        } else {
            this.environment = "";
        }

        if ((this.getServerName() == null) || (this.getServiceLocation() == null)) {
            throw new InvalidServiceConfigurationFileException();
        }
    }

    static String[] splitFields(String line) {
        return line.split("\t", -1);
    }

    /**
     * Always writes all five fields, so an empty environment leaves a trailing tab that
     * splitFields reads back as an empty fifth field.
     */
    public String toLine() {
        return String.format(
                "%1$s%6$s%2$s%6$s%3$s%6$s%4$s%6$s%5$s",
                this.getName(),
                this.getServerName(),
                this.getPortNumber(),
                this.getServiceLocation(),
                this.getEnvironment(),
                "\t");
    }

    public URL getUrl() {
        URL result = null;

        try {
        	// With server host, port 443 and location svc/x, the text is the https scheme followed
        	// by host:443/svc/x. An empty port drops both the colon and the port.
        	String fullUrl = StringUtils.isNullOrEmpty(this.getPortNumber())
        			? StringUtils.concat(new CharSequence[] { "https://", this.getServerName(), "/", this.getServiceLocation() })
        					: StringUtils.concat( new CharSequence[] { "https://", this.getServerName(), ":", this.getPortNumber(), "/", this.getServiceLocation() });
        	
            // A malformed result makes the method return null, so callers must handle null.
            result = new URL(fullUrl);
        }
        catch(MalformedURLException ignored) {
        }

        return result;
    }

    @Override
    public String toString() {
        // With name Prod and environment live the text is "Prod [live]"; without an environment
        // the name is followed by a resource string.
        return !StringUtils.isNullOrEmpty(this.getEnvironment())
                ? String.format("%s [%s]", this.getName(), this.getEnvironment())
                : String.format("%s %s", this.getName(),
                AppContext.getContext().getString(R.string.common_unvalidatedServiceLocation));
    }

    public DiscoveryService copy() {
        // Copies through the default constructor and the setters, so change events may fire on the
        // new object, which has no listeners yet.
        DiscoveryService returnObject = new DiscoveryService();
        returnObject.setName(this.getName());
        returnObject.setPortNumber(this.getPortNumber());
        returnObject.setServerName(this.getServerName());
        returnObject.setServiceLocation(this.getServiceLocation());
        returnObject.setEnvironment(this.getEnvironment());

        return returnObject;
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);

        changeSupport.firePropertyChange(event);
    }
}
