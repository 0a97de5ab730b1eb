// Stand-in for the game's option instances, written from the mod's calls.
package net.minecraft.client;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public final class OptionInstance<T> {
    private final Component caption;
    private final TooltipSupplier<T> tooltip;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String key, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString,
                          ValueSet<T> values, T value, Consumer<T> onValueUpdate) {
        this.caption = Component.translatable(key);
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = value;
        this.onValueUpdate = onValueUpdate;
    }

    public static OptionInstance<Boolean> createBoolean(String key, TooltipSupplier<Boolean> tooltip, boolean value,
                                                        Consumer<Boolean> onValueUpdate) {
        return new OptionInstance<>(key, tooltip,
            (caption, on) -> Component.literal(caption.getString() + ": " + (on ? "ON" : "OFF")),
            new Enum<>(List.of(true, false), Codec.BOOL), value, onValueUpdate);
    }

    public static <T> TooltipSupplier<T> cachedConstantTooltip(Component tooltip) {
        return value -> tooltip;
    }

    public T get() { return value; }

    /** Keeps what the value set accepts (a range clamps, a list refuses others) and reports a change. */
    public void set(T value) {
        Optional<T> valid = values.validateValue(value);
        // A value the set refuses is simply ignored here, where the game's OptionInstance logs an
        // error and falls back to the initial value.
        if (valid.isEmpty() || valid.get().equals(this.value)) return;
        this.value = valid.get();
        onValueUpdate.accept(this.value);
    }

    public Component getCaption() { return caption; }

    /** What the row shows: the caption with the current value. */
    public Component getMessage() { return toString.toString(caption, value); }

    public Component getTooltip() { return tooltip.apply(value); }

    /** The row's control: a press moves to the next choice, or one step up a range (wrapping). */
    public AbstractWidget createButton() {
        return new AbstractWidget(getMessage()) {
            @Override
            public void onPress() {
                set(values.next(value));
                setMessage(OptionInstance.this.getMessage());
            }
        };
    }

    public interface TooltipSupplier<T> { Component apply(T value); }
    public interface CaptionBasedToString<T> { Component toString(Component caption, T value); }

    public interface ValueSet<T> {
        Optional<T> validateValue(T value);
        T next(T value);
    }

    public record IntRange(int minInclusive, int maxInclusive) implements ValueSet<Integer> {
        public Optional<Integer> validateValue(Integer value) { return Optional.of(Math.clamp(value, minInclusive, maxInclusive)); }
        public Integer next(Integer value) { return value >= maxInclusive ? minInclusive : value + 1; }
    }

    public record Enum<T>(List<T> values, Codec<T> codec) implements ValueSet<T> {
        public Optional<T> validateValue(T value) { return values.contains(value) ? Optional.of(value) : Optional.empty(); }
        public T next(T value) { return values.get((values.indexOf(value) + 1) % values.size()); }
    }
}
