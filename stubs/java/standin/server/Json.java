// Stand-in for the app's backend (see StandInServer): JSON reading and writing, handed on to Gson.
// Objects read as maps in their order, arrays as lists, whole numbers as Long; only strict JSON is read.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.google.gson.ToNumberPolicy;

import java.util.Map;

public class Json {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().serializeNulls().setStrictness(Strictness.LEGACY_STRICT).create();

    public static Object parse(String text) {
        return GSON.fromJson(text, Object.class);
    }

    /** The object in text, or null when text is no JSON object. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> object(String text) {
        try {
            Object v = parse(text.trim());
            return v instanceof Map ? (Map<String, Object>) v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String write(Object v) {
        return GSON.toJson(v);
    }
}
