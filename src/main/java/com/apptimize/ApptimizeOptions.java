/*
 * Plain mutable holder of the settings the app passes in: each option is a package field, read by
 * a public getter and written by a public setter with no checks and no synchronization.
 */
package com.apptimize;

/**
 * The options the app sets the SDK up with.
 */
public class ApptimizeOptions implements Settings {
    /**
     * Defaults: log level INFO, visual changes and persistence on, every other flag off, and no
     * device name.
     */
    LogLevel logLevel = LogLevel.INFO;
    String deviceName;
    boolean multiprocessModeEnabled;
    boolean visualChangesEnabled = true;
    boolean thirdPartyEventImportingEnabled;
    boolean thirdPartyEventExportingEnabled;
    boolean developerModeDisabled;
    boolean explicitEnablingRequired;
    boolean persistenceEnabled = true;

    public enum LogLevel {
        /**
         * Declared from most to least verbose, so the ordinals run from VERBOSE at 0 to ERROR at
         * 4.
         */
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        String getTag() {
            // The tag is the constant's own name, for example WARNING for LogLevel.WARNING.
            return name();
        }
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isMultiprocessModeEnabled() {
        return multiprocessModeEnabled;
    }

    public boolean isVisualChangesEnabled() {
        return visualChangesEnabled;
    }

    public boolean isThirdPartyEventImportingEnabled() {
        return thirdPartyEventImportingEnabled;
    }

    public boolean isThirdPartyEventExportingEnabled() {
        return thirdPartyEventExportingEnabled;
    }

    public boolean isDeveloperModeDisabled() {
        return developerModeDisabled;
    }

    public boolean isExplicitEnablingRequired() {
        return explicitEnablingRequired;
    }

    public boolean isPersistenceEnabled() {
        return persistenceEnabled;
    }

    /**
     * Null is stored as given, with no check.
     */
    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMultiprocessModeEnabled(boolean multiprocessModeEnabled) {
        this.multiprocessModeEnabled = multiprocessModeEnabled;
    }

    public void setVisualChangesEnabled(boolean visualChangesEnabled) {
        this.visualChangesEnabled = visualChangesEnabled;
    }

    public void setThirdPartyEventImportingEnabled(boolean thirdPartyEventImportingEnabled) {
        this.thirdPartyEventImportingEnabled = thirdPartyEventImportingEnabled;
    }

    public void setThirdPartyEventExportingEnabled(boolean thirdPartyEventExportingEnabled) {
        this.thirdPartyEventExportingEnabled = thirdPartyEventExportingEnabled;
    }

    public void setDeveloperModeDisabled(boolean developerModeDisabled) {
        this.developerModeDisabled = developerModeDisabled;
    }

    /**
     * Only stored here; ApptimizeExplicitlyEnabled marks the activity classes that this
     * requirement applies to.
     */
    public void setExplicitEnablingRequired(boolean explicitEnablingRequired) {
        this.explicitEnablingRequired = explicitEnablingRequired;
    }

    public void setPersistenceEnabled(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
    }
}
