/*
 * Filters logs whose type is exactly SESSION while enabled.
 */
package com.cynovio.android.logger.filter;

public class SessionLogFilter extends LogTypeFilter {
    public SessionLogFilter(boolean enabled) {
        super("SessionLogFilter", "SESSION", enabled);
    }
}
