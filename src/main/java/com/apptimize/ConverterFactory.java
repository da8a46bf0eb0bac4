/*
 * Supplies the converters that image settings are read with. The URI converter parses a stored
 * string, and it also records every URI it decodes in the given collector, so reading settings
 * gathers the images they point to as a side effect.
 */
package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;

/** Builds the converters that image settings are read with. */
final class ConverterFactory {
    private ConverterFactory() {
    }

    /** A converter that reads a setting's string as a URI and adds it to the collector. */
    static Converter<String, URI> forUris(final UriCollector collector) {
        return new Converter<String, URI>() {
            @Override
            public String encode(URI value) {
                return value.toString();
            }

            @Override
            public URI decode(String stored) {
                try {
                    URI uri = new URI(stored);
                    // Recording happens on every decode, so a URI that is decoded twice reaches
                    // the collector twice.
                    collector.add(uri);
                    return uri;
                } catch (URISyntaxException e) {
                    // A malformed string becomes a ValueException, which must be unchecked because
                    // this override declares no checked exception, and nothing is added to the
                    // collector.
                    throw new ValueException(e);
                }
            }

            @Override
            public Class<String> getInputType() {
                return String.class;
            }

            @Override
            public Class<URI> getOutputType() {
                return URI.class;
            }
        };
    }
}
