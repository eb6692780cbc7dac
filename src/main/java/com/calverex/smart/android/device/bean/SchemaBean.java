/*
 * Plain holder for one product data point; its fields are public and also mirrored by getters and
 * setters, so field access and accessor calls reach the same values.
 */
package com.calverex.smart.android.device.bean;

/**
 * One data point of a product: its id, code, access mode ("rw", "ro", "wr") and value type.
 */
public class SchemaBean {
    public String id;
    public String code;
    public String name;
    /**
     * Keeps the access text as given, for example "rw", "ro" or "wr"; nothing here checks it
     * against those values.
     */
    public String mode;
    public String type;
    public String schemaType;
    public String property;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public void setSchemaType(String schemaType) {
        this.schemaType = schemaType;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }
}
