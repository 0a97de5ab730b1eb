// Stand-in for the serialization library's map codec: only what the mod and the stand-in call, written from those calls.
package com.mojang.serialization;

/** A codec for a value kept as the fields of a map element. */
public interface MapCodec<A> {
    Codec<A> codec();

    /** A value with no fields: encodes to an empty map and decodes any map to the same value. */
    static <A> MapCodec<A> unit(A value) {
        Codec<A> codec = new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A ignored) {
                return DataResult.success(ops.emptyMap());
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.isMap(input) ? DataResult.success(value) : DataResult.error(() -> "Not a map: " + input);
            }
        };
        return () -> codec;
    }
}
