package com.zalredex.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * JSON 序列化
 */
public class JSONUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    /**
     * Writes the object with Jackson. With a view, only the properties of that view and those
     * without any @JsonView are written; a null view writes every property.
     */
    public static String stringify(Object object, Class<?> view) {
        try {
            return view == null ? MAPPER.writeValueAsString(object) : MAPPER.writerWithView(view).writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
