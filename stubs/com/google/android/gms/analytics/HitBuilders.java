/*
 * Stand-in for the Google Analytics hit builders (com.google.android.gms.analytics, not
 * served). Each builder collects the fields its callers set; build() gives them as a map.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    /** Fields of one hit, in the order they were set. */
    protected static class HitBuilder {
        private final Map<String, String> fields = new LinkedHashMap<>();

        HitBuilder(String hitType) {
            // The hit type is kept under the plain key "hitType" and the other fields under plain
            // names, unlike the library's builders, which key fields by protocol parameters such
            // as "&t".
            fields.put("hitType", hitType);
        }

        void set(String name, String value) {
            fields.put(name, value);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            set("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            set("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            set("label", label);
            return this;
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            set("category", category);
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            set("variable", variable);
            return this;
        }

        /** Time in milliseconds. */
        public TimingBuilder setValue(long value) {
            set("value", Long.toString(value));
            return this;
        }

        public TimingBuilder setLabel(String label) {
            set("label", label);
            return this;
        }
    }
}
