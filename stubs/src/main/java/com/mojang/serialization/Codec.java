// Stand-in for the serialization library's codec: only what the mod and the stand-in call, written from those calls.
package com.mojang.serialization;

/** Turns a value into a format's element (NBT tag, JSON element) and back. */
public interface Codec<A> {
    Codec<Integer> INT = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) { return DataResult.success(ops.createInt(value)); }
        @Override public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
    };
    Codec<Boolean> BOOL = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) { return DataResult.success(ops.createBoolean(value)); }
        @Override public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
