/*
 * An immutable server push message, made only through its Builder. name, data, handlerType and
 * featureId are required by the Builder's constructor. The flags, the member list and the app
 * token are optional. Builder.from makes a renamed copy of another builder's values, and build
 * hands the builder to the private constructor, which copies each field once.
 */
package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * One server push message from the gateway (e.g. "appKickout").
 */
public class ServerPushData extends ValueObject {
    public final String name;
    public final String data;
    public final String handlerType;
    public final String featureId;
    public final boolean reportType;
    public final boolean reportInCP;
    public final boolean enableAck;
    public final boolean saveReport;
    public final List<String> membersList;
    public final String appToken;

    /**
     * Private, so build is the only way in. Each field is read from the builder at this moment;
     * later changes to the builder do not affect this object.
     */
    private ServerPushData(Builder builder) {
        name = builder.name;
        data = builder.data;
        handlerType = builder.handlerType;
        featureId = builder.featureId;
        reportType = builder.reportType;
        reportInCP = builder.reportInCP;
        enableAck = builder.enableAck;
        saveReport = builder.saveReport;
        membersList = builder.membersList;
        appToken = builder.appToken;
    }

    /**
     * Setters return the builder, so calls chain. Unset flags stay false and an unset list or
     * token stays null.
     */
    public static class Builder {
        private final String name;
        private final String data;
        private final String handlerType;
        private final String featureId;
        private boolean reportType;
        private boolean reportInCP;
        private boolean enableAck;
        private boolean saveReport;
        private List<String> membersList;
        private String appToken;

        /**
         * The four values every message carries; they cannot change after this point.
         */
        public Builder(String name, String data, String handlerType, String featureId) {
            this.name = name;
            this.data = data;
            this.handlerType = handlerType;
            this.featureId = featureId;
        }

        /**
         * A copy of the builder's values under another name.
         */
        public static Builder from(Builder builder, String name) {
            // The member list is the same list object in both builders, not a new list, so a
            // change to it shows in both.
            return new Builder(name, builder.data, builder.handlerType, builder.featureId)
                    .setReportType(builder.reportType)
                    .setReportInCP(builder.reportInCP)
                    .setEnableAck(builder.enableAck)
                    .setSaveReport(builder.saveReport)
                    .setMembersList(builder.membersList)
                    .setAppToken(builder.appToken);
        }

        public Builder setReportType(boolean reportType) {
            this.reportType = reportType;
            return this;
        }

        public Builder setReportInCP(boolean reportInCP) {
            this.reportInCP = reportInCP;
            return this;
        }

        public Builder setEnableAck(boolean enableAck) {
            this.enableAck = enableAck;
            return this;
        }

        public Builder setSaveReport(boolean saveReport) {
            this.saveReport = saveReport;
            return this;
        }

        public Builder setMembersList(List<String> membersList) {
            this.membersList = membersList;
            return this;
        }

        public Builder setAppToken(String appToken) {
            this.appToken = appToken;
            return this;
        }

        /**
         * Each call gives a new object, so one builder can make several messages.
         */
        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}
