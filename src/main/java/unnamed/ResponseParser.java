package unnamed;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Turns a JSON reply into an ApiResponse of the given type.
 */
public class ResponseParser {

    private static final Gson gson = new Gson();

    public static <T> ApiResponse<T> parse(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> ApiResponse<T> parse(Reader reader, Type type) {
        return gson.fromJson(reader, type);
    }
}
