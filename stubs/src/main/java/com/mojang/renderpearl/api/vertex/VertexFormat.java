// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.vertex;

import com.mojang.renderpearl.api.GpuFormat;
import java.util.*;

/** Attributes by name, packed in declaration order. */
public final class VertexFormat {
    private final Map<String, GpuFormat> attributes;
    private final Map<String, Integer> offsets = new HashMap<>();
    private int size;

    private VertexFormat(Map<String, GpuFormat> attributes) {
        this.attributes = attributes;
        attributes.forEach((name, format) -> {
            offsets.put(name, size);
            size += format.bytes;
        });
    }

    public static Builder builder(int binding) { return new Builder(); }

    public int getVertexSize() { return size; }
    public Map<String, GpuFormat> attributes() { return attributes; }
    /** Byte offset of the attribute in a vertex, -1 when absent. */
    public int offset(String name) { return offsets.getOrDefault(name, -1); }

    @Override
    public String toString() { return attributes.toString(); }

    public enum IndexType { INT }

    public static final class Builder {
        private final Map<String, GpuFormat> attributes = new LinkedHashMap<>();

        public Builder addAttribute(String name, GpuFormat format) { attributes.put(name, format); return this; }
        public VertexFormat build() { return new VertexFormat(Collections.unmodifiableMap(new LinkedHashMap<>(attributes))); }
    }
}
