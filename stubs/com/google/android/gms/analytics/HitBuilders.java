// Stand-in for Google Analytics' HitBuilders: each builder collects a hit's fields into the map
// Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder {

        private final Map<String, String> fields = new LinkedHashMap<>();

        HitBuilder(String hitType) {
            // Keys are plain names here ("hitType", "category" and so on), not the
            // measurement-protocol keys the real builders put in the map, so code that reads the
            // map by key sees different keys.
            fields.put("hitType", hitType);
        }

        void set(String name, String value) {
            fields.put(name, value);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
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

        public EventBuilder setValue(long value) {
            set("value", Long.toString(value));
            return this;
        }
    }

    public static class ExceptionBuilder extends HitBuilder {

        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            set("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            set("fatal", Boolean.toString(fatal));
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
