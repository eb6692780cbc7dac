/*
 * Checks that BleDiagControlPayloadParser rejects hello payloads that break its schema, giving its
 * reason as the exception message. It also checks that the parser accepts one well-formed hello
 * and rejects a list whose only item is schema 1 with canonical fields.
 */
package com.renlaro.android.hholove.impl.flutter.blediag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BleDiagControlPayloadParserTest {
    @Test
    public void parserHoldsTheSchema() throws Exception {
        // This payload differs from the accepted one only in auth_required false. The next cases
        // use a float version, a numeric auth_required and a top-level array, while text that is
        // not JSON gets a separate reason.
        assertParseFails("{\"version\":1,\"max_chunk\":64,\"auth_required\":false,\"cache_count\":0}", "hello_invalid_schema");
        assertParseFails("{\"version\":1.0,\"max_chunk\":64,\"auth_required\":true,\"cache_count\":0}", "hello_invalid_schema");
        assertParseFails("{\"version\":1,\"max_chunk\":64,\"auth_required\":1,\"cache_count\":0}", "hello_invalid_schema");
        assertParseFails("[1]", "hello_invalid_schema");
        assertParseFails("hello", "hello_bad_json");
        // No exception means the payload is accepted; the result is not examined.
        BleDiagControlPayloadParser.parseHello("{\"version\":1,\"max_chunk\":64,\"auth_required\":true,\"cache_count\":0}");
        String item = "{\"diag_id\":1,\"serialized_len\":9,\"created_s\":1,\"schema\":1,\"canonical_fields\":true,"
                + "\"firmware_version\":\"1\"}";
        try {
            BleDiagControlPayloadParser.parseList("{\"total\":1,\"count\":1,\"next_offset\":1,\"truncated\":0,\"items\":[" + item + "]}");
            fail("schema 1 with canonical fields passed");
        } catch (BleDiagControlPayloadParser.PayloadException e) {
            assertEquals("list_invalid_schema", e.getMessage());
        }
    }

    /**
     * The parse must throw, with the message equal to the given reason; returning normally fails
     * the test.
     */
    private static void assertParseFails(String json, String reason) {
        try {
            BleDiagControlPayloadParser.parseHello(json);
            fail("parsed " + json);
        } catch (BleDiagControlPayloadParser.PayloadException e) {
            assertEquals(reason, e.getMessage());
        }
    }
}
