/*
 * Describes an encoded field as a name plus annotation instances keyed by annotation type, for use
 * as the field argument of ObjectEncoder methods. of creates one with no properties. Builder
 * gathers annotations and, on build, copies them into an unmodifiable map. Equality and hashing
 * combine the name and the properties map.
 */
package app.encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;

    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the annotation stored under that type, or null when none was added.
     */
    public <T extends Annotation> T getProperty(Class<T> type) {
        return (T) properties.get(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof FieldDescriptor)) return false;

        FieldDescriptor that = (FieldDescriptor) o;
        return (this.name.equals(that.getName()))
                && (this.properties.equals(that.properties));
    }

    @Override
    public int hashCode() {
        // Combines both fields that equals compares, so equal descriptors hash alike.
        return (name.hashCode() * 31) + properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldDescriptor{" +
                "name=" + name +
                ", properties=" + properties.values() +
                "}";
    }

    public static final class Builder {
        public final String name;

        public Map<Class<?>, Object> properties = null;

        public Builder(String name) {
            this.name = name;
        }

        /**
         * Copying means later addProperty calls on this builder do not change descriptors already
         * built. With no properties added, the shared empty map is used.
         */
        public FieldDescriptor build() {
            return new FieldDescriptor(name,
                    properties == null
                            ? Collections.<Class<?>, Object>emptyMap()
                            : Collections.unmodifiableMap(new HashMap<Class<?>, Object>(properties)));
        }

        public <T extends Annotation> Builder addProperty(T annotation) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            // Entries are keyed by annotation type, so adding a second annotation of the same type
            // replaces the first.
            properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
