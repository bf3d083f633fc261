package com.cynovio.android.unity.core.uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plug-in action address, "toast://{plug-in}/{path...}". In a template, a path segment written
 * as {name} is a variable that matches any one segment.
 */
public class CynoVioUnityUri {

    public static final String SCHEME = "toast";

    private final String host;
    private final List<String> pathSegments;

    private CynoVioUnityUri(String host, List<String> pathSegments) {
        this.host = host;
        this.pathSegments = pathSegments;
    }

    /**
     * Returns null when the text is not a "toast://" address with a plug-in name.
     */
    public static CynoVioUnityUri parse(String uri) {
        String prefix = SCHEME + "://";
        if (uri == null || !uri.startsWith(prefix)) {
            return null;
        }
        List<String> segments = new ArrayList<>();
        for (String segment : uri.substring(prefix.length()).split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        if (segments.isEmpty()) {
            return null;
        }
        return new CynoVioUnityUri(segments.get(0), segments.subList(1, segments.size()));
    }

    public static CynoVioUnityUri of(String host, String... pathSegments) {
        return new CynoVioUnityUri(host, Arrays.asList(pathSegments));
    }

    /**
     * Matches a concrete address against this template. Returns the values of the template's
     * variables by name, or null when the address does not match.
     */
    public Map<String, String> match(CynoVioUnityUri uri) {
        if (uri == null || !host.equals(uri.host) || pathSegments.size() != uri.pathSegments.size()) {
            return null;
        }
        Map<String, String> variables = new HashMap<>();
        for (int i = 0; i < pathSegments.size(); i++) {
            String segment = pathSegments.get(i);
            String value = uri.pathSegments.get(i);
            if (segment.startsWith("{") && segment.endsWith("}")) {
                variables.put(segment.substring(1, segment.length() - 1), value);
            } else if (!segment.equals(value)) {
                return null;
            }
        }
        return variables;
    }

    @Override
    public String toString() {
        if (pathSegments.isEmpty()) {
            return SCHEME + "://" + host;
        }
        return SCHEME + "://" + host + "/" + String.join("/", pathSegments);
    }
}
