/*
 * Typed value holder. Each fixed-type setter stores the value and group and stamps a matching
 * data_type, so a reader knows how to treat value.
 */
package com.briletro.sdk.entities;

public class MetadataItem {
    /**
     * None of the setters touch name, so it stays null unless it is assigned directly.
     */
    public String name;
    public Object value;
    public String data_type;
    public String group;

    public void setString(String string, String group) {
        this.value = string;
        this.group = group;
        this.data_type = "string";
    }

    /**
     * Ints and doubles both get "number", so data_type alone can't tell them apart; value still
     * holds a boxed Integer or Double.
     */
    public void setInt(int aInt, String group) {
        this.value = aInt;
        this.group = group;
        this.data_type = "number";
    }

    public void setBoolean(boolean bool, String group) {
        this.value = bool;
        this.group = group;
        this.data_type = "boolean";
    }

    public void setDouble(double value, String group) {
        this.value = value;
        this.group = group;
        this.data_type = "number";
    }

    /**
     * The dataType argument is stored as given and is not checked against the runtime type of
     * value.
     */
    public void setObject(Object value, String group, String dataType) {
        this.value = value;
        this.group = group;
        this.data_type = dataType;
    }

}
