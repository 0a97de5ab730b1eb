// Stand-in for the game's renderer, written from the mod's calls.
package com.mojang.renderpearl.api.vertex;

import com.mojang.renderpearl.api.GpuFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/** Attributes by name, packed in declaration order. */
public record VertexFormat(Map<String, GpuFormat> attributes) {
    public static Builder builder(int binding) { return new Builder(); }

    public int getVertexSize() { return attributes.values().stream().mapToInt(f -> f.bytes).sum(); }

    /** Byte offset of the attribute in a vertex, -1 when absent. */
    public int offset(String name) {
        int offset = 0;
        for (var entry : attributes.entrySet()) {
            if (entry.getKey().equals(name)) return offset;
            offset += entry.getValue().bytes;
        }
        return -1;
    }

    public enum IndexType { INT }

    public static final class Builder {
        private final Map<String, GpuFormat> attributes = new LinkedHashMap<>();

        public Builder addAttribute(String name, GpuFormat format) { attributes.put(name, format); return this; }
        public VertexFormat build() { return new VertexFormat(new LinkedHashMap<>(attributes)); }
    }
}
