package tools.braintree.steps.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers shared by the step cores.
 */
public class Utils {

    /**
     * A new list with the first list's items, then the second's.
     */
    public static List<String> combineLists(List<String> first, List<String> second) {
        List<String> combined = new ArrayList<>(first);
        combined.addAll(second);
        return combined;
    }

    /**
     * Gson throws if the text is not valid JSON or if its top level is not an object, such as an
     * array.
     */
    public static JsonObject deserializeJson(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
