/*
 * Turns a list of data-point rules into three parallel lists, holding ids, numeric type codes and
 * encoded byte payloads, and stores them in a DpsCombine. parse walks the rules in order and picks
 * an encoder from rule.type and, for "obj" rules, from schemaType. It adds to all three lists
 * together, so index i in each list describes the same rule. Rules with a null value, an unhandled
 * type or a value that fails its check are dropped, and some of those drops are logged.
 */
package com.calverex.sdk.ble.core.manager;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.calverex.sdk.ble.core.bean.DpRule;
import com.calverex.sdk.ble.core.bean.DpsCombine;
import com.calverex.sdk.ble.core.bean.RequestPackage;
import com.calverex.sdk.ble.utils.BLog;
import com.calverex.smart.android.common.utils.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@Keep
public class DpsParseHelper {
    private static final String TAG = "DpsParseHelper";

    /**
     * Writes one byte, 1 for true and 0 for false; parse checks instanceof Boolean before calling,
     * so the cast cannot fail from there.
     */
    private static RequestPackage getBoolPackage(Object value) {
        RequestPackage requestPackage = new RequestPackage(1);
        requestPackage.getData()[0] = (byte) (((Boolean) value).booleanValue() ? 1 : 0);
        return requestPackage;
    }

    /**
     * Only the low 8 bits of the index survive the cast, so an index of 300 would be sent as 44.
     */
    private static RequestPackage getEnumPackage(int value) {
        RequestPackage requestPackage = new RequestPackage(1);
        requestPackage.getData()[0] = (byte) value;
        return requestPackage;
    }

    private static RequestPackage getRawPackage(Object value) {
        // The value is first turned into text, so a hex string or any object whose String.valueOf
        // is hex text works; decoding is left to HexUtil.
        byte[] byteArray = HexUtil.hexStringToBytes(String.valueOf(value));
        return new RequestPackage(byteArray);
    }

    private static RequestPackage getStringPackage(Object value) {
        // Any object is accepted through String.valueOf, so Integer 12 becomes the two UTF-8 bytes
        // of "12".
        byte[] bytes = String.valueOf(value).getBytes(StandardCharsets.UTF_8);
        return new RequestPackage(bytes);
    }

    // Encodes the integer as 4 bytes, big-endian
    private static RequestPackage getValuePackage(Object value) {
        int x = ((Integer) value).intValue();
        // Worked example: 258 gives 00 00 01 02, and -1 gives FF FF FF FF.
        byte[] data = {(byte) ((x >> 24) & 255), (byte) ((x >> 16) & 255), (byte) ((x >> 8) & 255), (byte) (x & 255)};
        return new RequestPackage(data);
    }

    public static DpsCombine parse(List<DpRule> rules) {
        DpsCombine dpsCombine = new DpsCombine();
        ArrayList<Integer> dpIdList = new ArrayList<>();
        ArrayList<Integer> dpTypeList = new ArrayList<>();
        ArrayList<RequestPackage> valueList = new ArrayList<>();
        // This early return skips the assignments at the end, so the three lists keep whatever
        // defaults DpsCombine gives them.
        if (rules == null || rules.size() == 0) {
            return dpsCombine;
        }
        for (DpRule rule : rules) {
            int dpId = rule.dpId;
            Object dpValue = rule.dpValue;
            // Null values are skipped without logging.
            if (dpValue == null) {
                continue;
            }
            boolean isRaw = TextUtils.equals(rule.type, "raw");
            boolean isObj = TextUtils.equals(rule.type, "obj");
            if (isObj) {
                String str = rule.schemaType;
                int c = -1;
                // schemaType must be non-null for "obj" rules, because a switch on a null String
                // throws NullPointerException.
                switch (str) {
                    case "string":
                        c = 0;
                        break;
                    case "bool":
                        c = 1;
                        break;
                    case "enum":
                        c = 2;
                        break;
                    case "value":
                        c = 3;
                        break;
                }
                // c stays -1 for any other schema type, so such a rule is dropped and nothing is
                // logged.
                switch (c) {
                    case 0:
                        dpIdList.add(Integer.valueOf(dpId));
                        valueList.add(getStringPackage(dpValue));
                        // Type codes used here are raw 0, bool 1, value 2, string 3 and enum 4.
                        dpTypeList.add(3);
                        break;
                    case 1:
                        if (dpValue instanceof Boolean) {
                            dpIdList.add(Integer.valueOf(dpId));
                            dpTypeList.add(1);
                            valueList.add(getBoolPackage(dpValue));
                            break;
                        } else {
                            BLog.e(TAG, "combineSendDps error because the dpValue cannot cast to Boolean, the dpValue is :" + dpValue);
                            break;
                        }
                    case 2:
                        int enumValue = -1;
                        List<String> enumRange = rule.enumRange;
                        if (enumRange != null && enumRange.size() > 0) {
                            // The value is matched by its text against the range, and its position
                            // becomes the payload; with range ["low","mid","high"] and value "mid"
                            // the payload is 1.
                            enumValue = rule.enumRange.indexOf(String.valueOf(dpValue));
                        }
                        if (enumValue != -1) {
                            dpIdList.add(Integer.valueOf(dpId));
                            valueList.add(getEnumPackage(enumValue));
                            dpTypeList.add(4);
                            break;
                        } else {
                            BLog.e(TAG, "combineSendDps enum, dpValue cannot match the content in range, the dpValue is :" + dpValue + ",range: " + rule.enumRange);
                            break;
                        }
                    case 3:
                        // Only Integer is accepted; a Long or Double is logged and dropped, even
                        // if it holds a whole number.
                        if (dpValue instanceof Integer) {
                            dpIdList.add(Integer.valueOf(dpId));
                            dpTypeList.add(2);
                            valueList.add(getValuePackage(dpValue));
                            break;
                        } else {
                            BLog.e(TAG, "combineSendDps error because the dpValue cannot cast to Integer, the dpValue is :" + dpValue);
                            break;
                        }
                }
            } else if (isRaw) {
                dpIdList.add(Integer.valueOf(dpId));
                dpTypeList.add(0);
                valueList.add(getRawPackage(dpValue));
            }
        }
        dpsCombine.dpIdList = dpIdList;
        dpsCombine.dpTypeList = dpTypeList;
        dpsCombine.valueList = valueList;
        return dpsCombine;
    }
}
