/*
 * Parses and strictly validates the JSON control payloads for status, hello and list. Each parse
 * method calls parseObject to get a JsonObject, then checks each field with isUnsigned32,
 * isZeroOrOne or isBoolean. On the first failure it throws PayloadException, whose message is the
 * payload name followed by _bad_json or _invalid_schema. On success the parsed object itself is
 * returned, so callers read fields already proven to exist and have the right type.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.Map;

final class BleDiagControlPayloadParser {
    public BleDiagControlPayloadParser() {}

    /**
     * Requires version to be exactly 1 and max_chunk to be at least 1, auth_required to be a JSON
     * boolean and the counts to be unsigned. sls_persist_exists and sls_queue_healthy must be the
     * numbers 0 or 1, not booleans. Each value check runs only after its isUnsigned32 check has
     * passed, so getAsLong always sees a number.
     */
    public static JsonObject parseStatus(String json) throws PayloadException {
        JsonObject payload = parseObject(json, "status");
        if (!isUnsigned32(payload, "version")
                || payload.get("version").getAsLong() != 1L
                || !isUnsigned32(payload, "max_chunk")
                || payload.get("max_chunk").getAsLong() <= 0L
                || !isBoolean(payload, "auth_required")
                || !isUnsigned32(payload, "cache_count")
                || !isUnsigned32(payload, "sls_pending_count")
                || !isZeroOrOne(payload, "sls_persist_exists")
                || !isZeroOrOne(payload, "sls_queue_healthy")) {
            throw new PayloadException("status_invalid_schema");
        }
        return payload;
    }

    /**
     * Uses the same version and max_chunk rules as parseStatus, but auth_required must also be
     * true, so a hello with false is rejected as invalid schema.
     */
    public static JsonObject parseHello(String json) throws PayloadException {
        JsonObject payload = parseObject(json, "hello");
        if (!isUnsigned32(payload, "version")
                || payload.get("version").getAsLong() != 1L
                || !isUnsigned32(payload, "max_chunk")
                || payload.get("max_chunk").getAsLong() <= 0L
                || !isBoolean(payload, "auth_required")
                || !payload.get("auth_required").getAsBoolean()
                || !isUnsigned32(payload, "cache_count")) {
            throw new PayloadException("hello_invalid_schema");
        }
        return payload;
    }

    public static JsonObject parseList(String json) throws PayloadException {
        JsonObject payload = parseObject(json, "list");
        // The asMap view is used for membership and lookup of items, while the counters are read
        // through payload.get after they have been validated.
        Map<String, JsonElement> members = payload.asMap();
        if (!isUnsigned32(payload, "total")
                || !isUnsigned32(payload, "count")
                || !isUnsigned32(payload, "next_offset")
                || !isZeroOrOne(payload, "truncated")
                || !members.containsKey("items")
                || !(payload.get("items") instanceof JsonArray)) {
            throw new PayloadException("list_invalid_schema");
        }
        JsonArray items = (JsonArray) members.get("items");
        long total = payload.get("total").getAsLong();
        long count = payload.get("count").getAsLong();
        long nextOffset = payload.get("next_offset").getAsLong();
        long truncated = payload.get("truncated").getAsLong();
        // Cross-checks the page: count must equal items.size() and next_offset must equal count.
        // When truncated is 0, total must equal count; when it is 1, total must exceed count.
        // Example: total 5, count 3, next_offset 3, three items and truncated 1 passes, while the
        // same payload with truncated 0 fails.
        if (count != items.size() || nextOffset != count || (truncated == 0L ? total != count : total <= count)) {
            throw new PayloadException("list_invalid_schema");
        }
        for (JsonElement itemElement : items) {
            if (!(itemElement instanceof JsonObject)) {
                throw new PayloadException("list_invalid_schema");
            }
            JsonObject item = itemElement.getAsJsonObject();
            Map<String, JsonElement> itemMembers = item.asMap();
            boolean validItem = isUnsigned32(item, "diag_id")
                    && isUnsigned32(item, "serialized_len")
                    && isUnsigned32(item, "created_s")
                    && isUnsigned32(item, "schema")
                    && isBoolean(item, "canonical_fields")
                    && itemMembers.containsKey("firmware_version")
                    && item.get("firmware_version") instanceof JsonPrimitive
                    && ((JsonPrimitive) itemMembers.get("firmware_version")).isString();
            if (validItem) {
                long schema = item.get("schema").getAsLong();
                boolean canonicalFields = item.get("canonical_fields").getAsBoolean();
                // Schema and flag must agree: schema 1 needs canonical_fields false and schema 2
                // needs true. Any other schema number rejects the whole list.
                validItem = schema == 1L && !canonicalFields || schema == 2L && canonicalFields;
            }
            if (!validItem) {
                throw new PayloadException("list_invalid_schema");
            }
        }
        return payload;
    }

    /**
     * A cheap prefix test runs before parsing. Trimmed text starting with [ is reported as invalid
     * schema, and anything else not starting with { as bad JSON. Gson parse errors also map to bad
     * JSON, and a root that parses to a non-object maps to invalid schema.
     */
    public static JsonObject parseObject(String json, String prefix) throws PayloadException {
        if (!json.trim().startsWith("{")) {
            if (json.trim().startsWith("[")) {
                throw new PayloadException(prefix + "_invalid_schema");
            }
            throw new PayloadException(prefix + "_bad_json");
        }
        try {
            new JsonParser();
            JsonElement root = JsonParser.parseString(json);
            if (!(root instanceof JsonObject)) {
                throw new PayloadException(prefix + "_invalid_schema");
            }
            return root.getAsJsonObject();
        } catch (PayloadException e) {
            throw e;
        } catch (JsonParseException | IllegalStateException e) {
            throw new PayloadException(prefix + "_bad_json");
        }
    }

    /**
     * Accepts only a JSON number written as a plain non-negative integer with no leading zeros, up
     * to 4294967295. The number's text is tested, so 1.0, 1e3, -1, 007 and the quoted string "7"
     * all fail. A digit run too long for a long makes parseLong throw, which also yields false.
     */
    public static boolean isUnsigned32(JsonObject object, String key) {
        if (!object.has(key)) {
            return false;
        }
        JsonElement value = object.get(key);
        if (!(value instanceof JsonPrimitive) || !(value.getAsJsonPrimitive().isNumber())) {
            return false;
        }
        String text = value.toString();
        if (!text.matches("0|[1-9][0-9]*")) {
            return false;
        }
        try {
            return Long.parseLong(text) <= 4294967295L;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Treats the numbers 0 and 1 as a flag; true and false fail here because isUnsigned32 requires
     * a number.
     */
    public static boolean isZeroOrOne(JsonObject object, String key) {
        return isUnsigned32(object, key) && object.get(key).getAsLong() <= 1L;
    }

    public static boolean isBoolean(JsonObject object, String key) {
        return object.has(key)
                && object.get(key) instanceof JsonPrimitive
                && ((JsonPrimitive) object.get(key)).isBoolean();
    }

    public static final class PayloadException extends Exception {
        public PayloadException(String message) {
            super(message);
        }
    }
}
