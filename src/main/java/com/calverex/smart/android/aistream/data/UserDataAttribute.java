/*
 * Carries one typed attribute that ThingStreamManager sends with sessions and events: an attribute
 * type code, a payload type code and the value as text.
 */
package com.calverex.smart.android.aistream.data;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserDataAttribute {
    public UserDataAttribute() {
    }
    public UserDataAttribute(@AttributeType int attributeType, @PayloadDataType int payloadDataType, @NonNull String payloadValue) {
        this.attributeType = attributeType;
        this.payloadType = payloadDataType;
        this.payloadValue = payloadValue;
    }
    @Override
    public String toString() {
        return "UserDataAttribute{" +
                "attributeType=" + attributeType +
                ", payloadType=" + payloadType +
                ", payloadValue='" + payloadValue + '\'' +
                '}';
    }

    @AttributeType
    public int attributeType;
    @PayloadDataType
    public int payloadType;
    @NonNull
    public String payloadValue;

    /**
     * Both annotations have source retention only, so they mark the expected int codes but leave
     * nothing in class files and check no range at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AttributeType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface PayloadDataType{}

}
