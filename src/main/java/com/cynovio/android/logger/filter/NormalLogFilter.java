/*
 * Filters logs whose type is exactly NORMAL while enabled.
 */
package com.cynovio.android.logger.filter;

public class NormalLogFilter extends LogTypeFilter {
    public NormalLogFilter(boolean enabled) {
        super("NormalLogFilter", "NORMAL", enabled);
    }
}
