/*
 * Describes a product whose data-point schema arrives as JSON text in SchemaInfo. The map of data
 * points by DP id is parsed from that text on first request and cached until setSchema replaces
 * the text. DeviceBean.getSchemaMap reads the map through this class.
 */
package com.calverex.smart.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.device.bean.SchemaBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A product as the cloud describes it; its schema lists the data points of its devices.
 */
public class ProductBean {
    private String id;
    private String name;
    private String category;
    private SchemaInfo schemaInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public SchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    public void setSchemaInfo(SchemaInfo schemaInfo) {
        this.schemaInfo = schemaInfo;
    }

    /**
     * The schema arrives as JSON text (an array of data points); the map keyed by DP id is built
     * from it on first use.
     */
    public static class SchemaInfo {
        private String schema;
        private String schemaExt;
        /**
         * Derived from schema; null means it has not been built from the current text yet.
         */
        private transient Map<String, SchemaBean> schemaMap;

        public String getSchema() {
            return schema;
        }

        public void setSchema(String schema) {
            this.schema = schema;
            // Drops the cached map so the next getSchemaMap parses the new text; without it the
            // old data points would remain.
            this.schemaMap = null;
        }

        public String getSchemaExt() {
            return schemaExt;
        }

        public void setSchemaExt(String schemaExt) {
            // The map depends only on schema, so changing schemaExt leaves the cache alone.
            this.schemaExt = schemaExt;
        }

        public Map<String, SchemaBean> getSchemaMap() {
            if (schemaMap == null) {
                Map<String, SchemaBean> map = new HashMap<>();
                // A null schema gives an empty map; a schema text with entries of ids "1" and "2"
                // gives a map keyed "1" and "2", and a repeated id keeps its last entry.
                List<SchemaBean> list = schema == null ? null : JSON.parseArray(schema, SchemaBean.class);
                if (list != null) {
                    for (SchemaBean bean : list) {
                        map.put(bean.getId(), bean);
                    }
                }
                // An empty result is cached too, so a null schema is not parsed again until
                // setSchema runs.
                schemaMap = map;
            }
            // Returns the cached HashMap itself, so changes made through it last until setSchema
            // clears the cache.
            return schemaMap;
        }
    }
}
