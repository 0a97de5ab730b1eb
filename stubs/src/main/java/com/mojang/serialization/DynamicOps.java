// Stand-in for the serialization library's format operations: only what the codecs call, written from those calls.
package com.mojang.serialization;

/** How a format (NBT, JSON) builds and reads its elements of type T. */
public interface DynamicOps<T> {
    T createInt(int value);

    T createBoolean(boolean value);

    T createString(String value);

    T emptyMap();

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    boolean isMap(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        // Reads intValue here, where the library reads byteValue: 256 decodes as true here but
        // false there.
        return getNumberValue(input).map(n -> n.intValue() != 0);
    }
}
