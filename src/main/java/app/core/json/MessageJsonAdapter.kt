/*
 * Lets Gson write and read Joda DateTime values as ISO-8601 text.
 */
package app.core.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.joda.time.DateTime
import java.lang.reflect.Type

/**
 * Joda DateTime as an ISO-8601 string, both ways.
 */
class MessageJsonAdapter : JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    /**
     * toString keeps the value's own offset, which parse reads back.
     */
    override fun serialize(src: DateTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.toString())

    /**
     * Text that isn't ISO-8601 makes parse throw, and so does a non-primitive element in asString;
     * either way the Gson read fails.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DateTime =
        DateTime.parse(json.asString)
}
