package com.renvaro.common;

public class QualifiedUserName {

    /**
     * Both start empty and parse only assigns substrings, so neither is null afterwards.
     */
    private String name = "";
    private String domain = "";

    /**
     * Creates a new instance of QualifiedUserName with the identifier parameter
     *
     * @param identifier The qualified user name identifier to create
     */
    public QualifiedUserName(String identifier) {
        parse(identifier);
    }

    /**
     * Checks whether this QualifiedUserName instance matches the identifier parameter
     *
     * @param identifier The identifier to check against
     * @return true when identifier matches this QualifiedUserName instance, otherwise false
     */
    public boolean matches(String identifier) {
        return equals(new QualifiedUserName(identifier));
    }

    private void parse(String identifier) {
        // identifier must not be null. A backslash takes precedence over @, so a@b\c yields domain
        // a@b and name c.
        int markerLocation = identifier.indexOf("\\");
        if (markerLocation >= 0) {
            domain = identifier.substring(0, markerLocation);
            name = identifier.substring(markerLocation + 1);
        } else {
            // There was no backslash, so alternative is @
            markerLocation = identifier.indexOf("@");
            if (markerLocation >= 0) {
                name = identifier.substring(0, markerLocation);
                domain = identifier.substring(markerLocation + 1);
            } else {
                name = identifier;
                domain = "";
            }
        }
    }

    /**
     * Gets the name of the user
     *
     * @return the name of the user
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the domain of the user
     *
     * @return the domain of the user
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Converts the user name to a string identifier in DOMAIN\NAME format. When there
     * is not domain information, it returns the standalone username
     *
     * @return The qualified user name in string format
     */
    @Override
    public String toString() {
        if (StringUtils.isNullOrEmpty(domain)) {
            return name;
        }
        return domain + "\\" + name;
    }

    @Override
    public boolean equals(Object object) {
        boolean returnValue = false;
        if (object instanceof QualifiedUserName) {
            QualifiedUserName that = (QualifiedUserName) object;
            // Both parts are compared ignoring case.
            returnValue = (name.equalsIgnoreCase(that.getName()) && (domain.equalsIgnoreCase(that
                    .getDomain())));
        }
        return returnValue;
    }

    @Override
    public int hashCode() {
        // Upper-casing the DOMAIN\NAME form keeps hashCode consistent with the case-insensitive
        // equals.
        return this.toString().toUpperCase().hashCode();
    }

}
