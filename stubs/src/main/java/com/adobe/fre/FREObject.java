// Stand-in for the Adobe AIR runtime's FREObject: a value passed between ActionScript and Java.
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public String getAsString() {
        // Non-String values throw IllegalStateException here, where the AIR runtime throws
        // FRETypeMismatchException.
        if (!(value instanceof String)) {
            throw new IllegalStateException("not a String: " + value);
        }
        return (String) value;
    }

    public int getAsInt() {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        throw new IllegalStateException("not an int: " + value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
