/*
 * Backend stand-in (stubs/server), not part of the app: the small JSON reader and writer the stand-in server uses
 * for its data file, request bodies and replies (JDK only, no library). Objects read into a LinkedHashMap where a
 * repeated name keeps its last value, as the app's org.json does. Replies are written from Fields, an ordered list
 * of name/value pairs that keeps repeated names, because most of the app's field names are hidden and all give ""
 * (see Wire).
 */
package app.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private Json() {
    }

    /** An ordered list of name/value pairs written as one JSON object; a name may repeat. */
    static final class Fields {
        final List<String> names = new ArrayList<>();
        final List<Object> values = new ArrayList<>();

        Fields add(String name, Object value) {
            names.add(name);
            values.add(value);
            return this;
        }
    }

    static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof String) {
            quote(out, (String) value);
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Fields) {
            Fields fields = (Fields) value;
            out.append('{');
            for (int i = 0; i < fields.names.size(); i++) {
                if (i > 0) {
                    out.append(',');
                }
                quote(out, fields.names.get(i));
                out.append(':');
                write(out, fields.values.get(i));
            }
            out.append('}');
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                quote(out, entry.getKey());
                out.append(':');
                write(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object element : (List<Object>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(out, element);
            }
            out.append(']');
        } else {
            quote(out, value.toString());
        }
    }

    private static void quote(StringBuilder out, String text) {
        out.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }

    /** Reads one JSON value; throws IllegalArgumentException on malformed text. */
    static Object parse(String text) {
        Reader reader = new Reader(text);
        Object value = reader.value();
        reader.skipSpace();
        if (reader.pos != text.length()) {
            throw new IllegalArgumentException("trailing text at " + reader.pos);
        }
        return value;
    }

    private static final class Reader {
        final String text;
        int pos;

        Reader(String text) {
            this.text = text;
        }

        void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        char next() {
            if (pos >= text.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            return text.charAt(pos++);
        }

        void expect(char c) {
            skipSpace();
            if (next() != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + (pos - 1));
            }
        }

        Object value() {
            skipSpace();
            char c = next();
            switch (c) {
                case '{': {
                    Map<String, Object> map = new LinkedHashMap<>();
                    skipSpace();
                    if (pos < text.length() && text.charAt(pos) == '}') {
                        pos++;
                        return map;
                    }
                    while (true) {
                        expect('"');
                        String name = string();
                        expect(':');
                        map.put(name, value());
                        skipSpace();
                        char end = next();
                        if (end == '}') {
                            return map;
                        }
                        if (end != ',') {
                            throw new IllegalArgumentException("expected ',' or '}' at " + (pos - 1));
                        }
                    }
                }
                case '[': {
                    List<Object> list = new ArrayList<>();
                    skipSpace();
                    if (pos < text.length() && text.charAt(pos) == ']') {
                        pos++;
                        return list;
                    }
                    while (true) {
                        list.add(value());
                        skipSpace();
                        char end = next();
                        if (end == ']') {
                            return list;
                        }
                        if (end != ',') {
                            throw new IllegalArgumentException("expected ',' or ']' at " + (pos - 1));
                        }
                    }
                }
                case '"':
                    return string();
                default:
                    pos--;
                    return literal();
            }
        }

        String string() {
            StringBuilder out = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                char e = next();
                switch (e) {
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            throw new IllegalArgumentException("bad escape");
                        }
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: out.append(e);
                }
            }
        }

        Object literal() {
            int start = pos;
            while (pos < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            String word = text.substring(start, pos);
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default:
                    try {
                        if (word.matches("-?\\d+")) {
                            return Long.parseLong(word);
                        }
                        return Double.parseDouble(word);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("bad value '" + word + "' at " + start);
                    }
            }
        }
    }
}
