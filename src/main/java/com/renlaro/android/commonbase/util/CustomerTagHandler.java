/*
 * An Html.TagHandler that adds spans for two custom tags during Html.fromHtml parsing: del gets a
 * strikethrough and size gets an absolute text size. Each opening tag records the current output
 * length on a stack. For size, it also reads the value attribute out of the parser's private
 * fields by reflection. The closing tag pops these and spans the text between. Both stacks are
 * created lazily and shared by nested tags, so starts and size values pair up by nesting order.
 */
package com.renlaro.android.commonbase.util;

import android.content.res.Resources;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;

import java.lang.reflect.Field;
import java.util.Stack;

import org.xml.sax.XMLReader;

class CustomerTagHandler implements Html.TagHandler {
    /**
     * Output offsets where open del and size tags began; both tag kinds push here, so their
     * closings must come in reverse order of their openings.
     */
    public Stack<Integer> spanStarts;

    /**
     * One entry per opening size tag; null is pushed when no value attribute is found.
     */
    public Stack<String> sizeValues;

    public CustomerTagHandler() {
    }

    @Override
    public final void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            if (tag.equalsIgnoreCase("del")) {
                if (null == spanStarts) {
                    spanStarts = new Stack<>();
                }
                spanStarts.push(output.length());
            } else if (tag.equalsIgnoreCase("size")) {
                if (null == spanStarts) {
                    spanStarts = new Stack<>();
                }
                spanStarts.push(output.length());

                if (null == sizeValues) {
                    sizeValues = new Stack<>();
                }
                // read the "value" attribute of the parser's current element via reflection
                String value = null;
                try {
                    // These private parser fields are looked up by name; if any is absent or
                    // inaccessible, the exception is caught, a stack trace is printed and value
                    // stays null.
                    Field field = xmlReader.getClass().getDeclaredField("theNewElement");
                    field.setAccessible(true);
                    Object element = field.get(xmlReader);
                    Field attsField = element.getClass().getDeclaredField("theAtts");
                    attsField.setAccessible(true);
                    Object attsObject = attsField.get(element);
                    Field dataField = attsObject.getClass().getDeclaredField("data");
                    dataField.setAccessible(true);
                    String[] data = (String[]) dataField.get(attsObject);
                    Field lenField = attsObject.getClass().getDeclaredField("length");
                    lenField.setAccessible(true);
                    int len = (int) lenField.get(attsObject);
                    for (int i = 0; i < len; i++) {
                        // The attribute array is read as five entries per attribute, name at
                        // offset 1 and value at offset 4: for i = 1 it compares data[6] and takes
                        // data[9].
                        if ("value".equals(data[i * 5 + 1])) {
                            value = data[i * 5 + 4];
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Pushed even when null, so each closing size tag pops the value from its own
                // opening tag.
                sizeValues.push(value);
            }
        } else {
            if (tag.equalsIgnoreCase("del")) {
                // Takes the offset pushed by the matching opening del; the strikethrough covers
                // all text appended since.
                Integer start = spanStarts.pop();
                // Exclusive at both ends, so text later inserted at either edge of the range does
                // not take on the span.
                output.setSpan(new StrikethroughSpan(), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (tag.equalsIgnoreCase("size")) {
                // A closing size tag with no recorded value is ignored.
                if (null == sizeValues || sizeValues.isEmpty()) return;
                try {
                    // A null or non-numeric value makes parseInt throw, and the catch skips this
                    // span.
                    int size = Integer.parseInt(sizeValues.pop());
                    // The value is taken as dp and rounded to pixels using the system display
                    // density: 14 at density 3.0 gives (int)(42 + 0.5) = 42, and 15 at 1.5 gives
                    // (int)(22.5 + 0.5) = 23.
                    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) (size * Resources.getSystem().getDisplayMetrics().density + 0.5f));
                    Integer start = spanStarts.pop();
                    output.setSpan(sizeSpan, start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
