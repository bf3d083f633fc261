/*
 * Escapes user field names so they cannot collide with names the logger itself uses: the name is
 * trimmed, spaces become underscores, and a reserved name gets a "reserved_" prefix. Reserved
 * names are the String constants marked with ReservedField, found by reflection on each check.
 * Constants without log types are reserved for every log type; the others only for the log types
 * they list.
 */
package com.cynovio.android.logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Utilities to deal with names.
 */
public class FieldNames {
    /**
     * These constants are the only source of reserved names; adding another annotated static
     * String reserves its value with no other list to update.
     */
    @ReservedField
    static final String LOG_TYPE = "logType";
    @ReservedField
    static final String LOG_LEVEL = "logLevel";
    @ReservedField
    static final String BODY = "body";
    @ReservedField
    static final String TRANSACTION_ID = "transactionID";
    @ReservedField
    static final String CREATE_TIME = "createTime";
    @ReservedField
    static final String SEND_TIME = "sendTime";
    /**
     * Reserved only when the log type equals one of these, ignoring case.
     */
    @ReservedField(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "CRASH_FROM_UNITY", "HANDLED"})
    static final String DUMP_DATA = "dmpData";
    @ReservedField(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "CRASH_FROM_UNITY", "HANDLED"})
    static final String SYM_METHOD = "SymMethod";

    private static String replaceSpaces(String value) {
        return value.replace(' ', '_');
    }

    /**
     * Example: " send time" becomes "send_time", which does not match "sendTime" and is kept;
     * "SENDTIME" becomes "reserved_SENDTIME" because matching ignores case while the prefix keeps
     * the caller's spelling.
     */
    static String escapeFieldName(String name, String source) {
        String ret = replaceSpaces(name.trim());
        if (isReserved(ret, source)) {
            return "reserved_" + ret;
        }
        return ret;
    }

    /**
     * Reads each annotated field with get(null), relying on the fields being static; an
     * IllegalAccessException is printed and that field is skipped.
     */
    private static boolean hasReservedField(Class<?> clazz, String name, String logTypes) {
        for (Field field : clazz.getDeclaredFields()) {
            ReservedField annotation = field.getAnnotation(ReservedField.class);
            if (annotation != null) {
                try {
                    String fieldName = (String) field.get(null);
                    boolean nameMatch = name.equalsIgnoreCase(fieldName);
                    if (!nameMatch) {
                        continue;
                    }

                    String[] logTypeSet = annotation.logTypes();
                    //로그 유형이 없으면 항상 reserved field임.
                    if (logTypeSet.length == 0) {
                        return true;
                    }

                    //로그 유형이 정의돼있으면, 탐색.
                    if (logTypes != null) {
                        for (String type : logTypeSet) {
                            if (type.equalsIgnoreCase(logTypes)) {
                                DebugLog.logMessage("LogField", "\"" + name + "\" is a reserved field.");
                                return true;
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    static boolean isReserved(String name, String logTypes) {
        return hasReservedField(FieldNames.class, name, logTypes);
    }

    /**
     * Reserved field.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface ReservedField {
        /**
         * The empty default makes a field reserved for every log type.
         */
        String[] logTypes() default {};
    }
}
