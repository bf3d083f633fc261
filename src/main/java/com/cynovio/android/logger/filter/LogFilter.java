package com.cynovio.android.logger.filter;

import com.cynovio.android.logger.LogData;

/**
 * Base for log filters. enabled is fixed at construction, and each subclass's filter checks
 * isEnabled itself.
 */
public abstract class LogFilter {
    private final String name;
    private boolean enabled;

    public LogFilter(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return {@link LogData} 가 filtering 될 경우 1, filtering 되지 않을 경우 0 을 return 합니다.
     * */
    public abstract int filter(LogData logData);
}
