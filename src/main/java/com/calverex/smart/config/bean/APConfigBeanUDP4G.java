/*
 * Holds cellular network settings plus a token as a fastjson-mapped bean. apn and oper map to the
 * JSON keys "APN" and "Operator", while the other fields use their own names. Each field is a
 * plain value with a getter and setter.
 */
package com.calverex.smart.config.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class APConfigBeanUDP4G {
    @JSONField(
            name = "APN"
    )
    private String apn;
    @JSONField(
            name = "Operator"
    )
    private String oper;
    private String password;
    /**
     * Declared as Object, so any JSON value type can be bound here, and toString prints it through
     * its own toString.
     */
    private Object reg;
    /**
     * Public as well as having accessors, so callers can also read or set it directly.
     */
    public String token;
    private String username;

    public String getApn() {
        return this.apn;
    }

    public String getOper() {
        return this.oper;
    }

    public String getPassword() {
        return this.password;
    }

    public Object getReg() {
        return this.reg;
    }

    public String getToken() {
        return this.token;
    }

    public String getUsername() {
        return this.username;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setOper(String oper) {
        this.oper = oper;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReg(Object reg) {
        this.reg = reg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Lists token first, then oper, apn, username, password and reg, each wrapped in single
        // quotes. A null field prints as 'null', for example APConfigBeanUDP4G{token='t',
        // oper='null', ...}.
        StringBuilder builder = new StringBuilder();
        builder.append("APConfigBeanUDP4G{token='");
        builder.append(this.token);
        builder.append('\'');
        builder.append(", oper='");
        builder.append(this.oper);
        builder.append('\'');
        builder.append(", apn='");
        builder.append(this.apn);
        builder.append('\'');
        builder.append(", username='");
        builder.append(this.username);
        builder.append('\'');
        builder.append(", password='");
        builder.append(this.password);
        builder.append('\'');
        builder.append(", reg='");
        builder.append(this.reg);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
