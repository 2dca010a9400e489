/*
 * Reads an HTTP reply into the response class that belongs to a request. parse finds that class
 * with responseClassOf, then reads either the data object of a WIM envelope or, when there is no
 * envelope, the whole object. It copies the envelope's status fields onto the result. The Gson
 * instance honours SerializedAlias names and, through FieldMappingFactory, flattens the
 * sub-objects that @FieldMapping lists before the fields are read.
 */
package ru.pelraro.jproto.wim.http;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import ru.pelraro.jproto.wim.annotation.FieldMapping;
import ru.pelraro.jproto.wim.dto.request.WimRequest;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

/**
 * Reads a reply into the request's response class. A WIM reply is
 * {"response":{"statusCode":..,"statusText":..,"statusDetailCode":..,"data":{..}}} and the
 * members of data are the class's fields; a Robusto reply carries "status" beside its fields.
 */
public class ResponseParser {

    /**
     * A single Gson instance is shared by every parse call.
     */
    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field field) {
                    SerializedAlias alias = field.getAnnotation(SerializedAlias.class);
                    // An empty alias counts as no alias, so the Java field name is used.
                    return alias != null && !alias.value().isEmpty() ? alias.value() : field.getName();
                }
            })
            .registerTypeAdapterFactory(new FieldMappingFactory())
            .create();

    public <T extends WimResponse> T parse(Reader reader, WimRequest<T> request) {
        Class<? extends WimResponse> type = responseClassOf(request.getClass());
        JsonElement root = new JsonParser().parse(reader);
        // A root that is an array, a primitive or null is treated as an empty object, so parsing
        // still returns an instance with default fields.
        JsonObject object = root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
        // The envelope is used only when "response" is itself an object.
        JsonObject envelope = object.has("response") && object.get("response").isJsonObject()
                ? object.getAsJsonObject("response") : null;
        // Without an envelope (a Robusto reply) the whole object is the data, so top-level members
        // such as "status" map straight onto fields.
        JsonObject data = object;
        if (envelope != null) {
            // An envelope with no data object yields a response with default field values that
            // still carries the status.
            data = envelope.has("data") && envelope.get("data").isJsonObject()
                    ? envelope.getAsJsonObject("data") : new JsonObject();
        }
        @SuppressWarnings("unchecked")
        T response = (T) gson.fromJson(data, type);
        // Without an envelope the status fields keep their defaults, 0 and null, so
        // WimResponse.isSuccess is false unless a subclass overrides it.
        if (envelope != null) {
            // getAsInt throws if statusCode is not a number; the exception is not caught here.
            response.statusCode = envelope.has("statusCode") ? envelope.get("statusCode").getAsInt() : 0;
            response.statusText = envelope.has("statusText") ? envelope.get("statusText").getAsString() : null;
            response.statusDetailCode = envelope.has("statusDetailCode")
                    ? envelope.get("statusDetailCode").getAsString() : null;
        }
        return response;
    }

    /**
     * The first type argument that is a response class, up the request's superclasses; a raw
     * request (FooRequest) falls back to FooResponse in the response package, else WimResponse.
     */
    @SuppressWarnings("unchecked")
    static Class<? extends WimResponse> responseClassOf(Class<?> requestClass) {
        // Walks up from the request class. A superclass written with a type variable, such as
        // ApiBasedRequest<TResponse>, gives no Class argument and is passed over, so the concrete
        // argument is found where a subclass names it.
        for (Class<?> c = requestClass; c != null; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type argument : ((ParameterizedType) superType).getActualTypeArguments()) {
                    // Only arguments that are themselves response classes count, so other type
                    // arguments are skipped.
                    if (argument instanceof Class && WimResponse.class.isAssignableFrom((Class<?>) argument)) {
                        return (Class<? extends WimResponse>) argument;
                    }
                }
            }
        }
        // Example: SetTypingRequest becomes SetTypingResponse in WimResponse's package. Only a
        // trailing "Request" is stripped, and a name without it just gets "Response" appended.
        String name = WimResponse.class.getPackage().getName() + '.'
                + requestClass.getSimpleName().replaceAll("Request$", "") + "Response";
        try {
            return (Class<? extends WimResponse>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A reply that has no matching class is still parsed, and only its status fields are
            // read.
            return WimResponse.class;
        }
    }

    /** Merges the members of the @FieldMapping paths into the object before it is read. */
    private static final class FieldMappingFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            final FieldMapping mapping = typeToken.getRawType().getAnnotation(FieldMapping.class);
            if (mapping == null) {
                // Returning null lets Gson use the next factory for classes without the
                // annotation.
                return null;
            }
            // The delegate skips this factory, so reading the merged tree does not come back here.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The value is read into a tree first, since paths can only be followed on a
                    // tree.
                    JsonElement element = new JsonParser().parse(in);
                    if (element.isJsonObject()) {
                        // Paths are followed in the original element, not the copy, so one path
                        // cannot reach members that an earlier path merged in.
                        JsonObject merged = element.getAsJsonObject().deepCopy();
                        for (String path : mapping.value()) {
                            JsonElement sub = element;
                            // Example: path "a->b" on {"a":{"b":{"x":1}},"y":2} reaches {"x":1}; a
                            // missing step or a non-object makes sub null and the path is skipped.
                            for (String step : path.split("->")) {
                                sub = sub != null && sub.isJsonObject() ? sub.getAsJsonObject().get(step) : null;
                            }
                            if (sub != null && sub.isJsonObject()) {
                                for (Map.Entry<String, JsonElement> entry : sub.getAsJsonObject().entrySet()) {
                                    // Members from a path replace top-level members of the same
                                    // name, and a later path replaces an earlier one.
                                    merged.add(entry.getKey(), entry.getValue());
                                }
                            }
                        }
                        element = merged;
                    }
                    // Elements that are not objects reach the delegate unchanged.
                    return delegate.fromJsonTree(element);
                }
            };
        }
    }
}
