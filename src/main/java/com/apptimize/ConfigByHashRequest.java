/*
 * Builds the URL as the config URL, the token and the hash joined by slashes. It passes no held
 * hash, so the request carries no entity tag.
 */
package com.apptimize;

// Fetches the config of an app environment by its hash, from the config server of the SDK's settings.
class ConfigByHashRequest extends ConfigRequest {
    ConfigByHashRequest(ConfigFetcher fetcher, String appEnvironmentToken, String configHash) {
        super(fetcher, fetcher.settings.getConfigUrl() + "/" + appEnvironmentToken + "/" + configHash, null);
    }
}
