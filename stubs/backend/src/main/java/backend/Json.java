package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, part of BackendServer: JSON replies, written by hand. Values are text,
 * numbers, objects or arrays.
 */
final class Json {

    /** A JSON object with its keys in the order they were put. */
    static final class Obj {
        final Map<String, Object> values = new LinkedHashMap<>();

        Obj put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<String, Object> e : values.entrySet()) {
                b.append(b.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(write(e.getValue()));
            }
            return b.append('}').toString();
        }
    }

    /** A JSON array. */
    static final class Arr {
        final List<Object> values = new ArrayList<>();

        Arr put(Object value) {
            values.add(value);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("[");
            for (Object v : values) {
                b.append(b.length() > 1 ? "," : "").append(write(v));
            }
            return b.append(']').toString();
        }
    }

    private static String write(Object v) {
        return v instanceof Number || v instanceof Obj || v instanceof Arr ? v.toString() : quote(String.valueOf(v));
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> b.append("\\\"");
                case '\\' -> b.append("\\\\");
                case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r");
                case '\t' -> b.append("\\t");
                default -> b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return b.append('"').toString();
    }

    private Json() {
    }
}
