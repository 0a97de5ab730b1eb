package example;

import net.minecraft.client.KeyMapping;

import standin.ClientDriver;
import standin.Gpu;
import standin.Host;
import standin.launch.Launch;

/** Does the host's part only: starts the stand-in with the mod, opens a small world, runs ticks and frames. */
public final class StartExample {
    private StartExample() {
    }

    public static void main(String[] args) {
        Host.start();
        Host.openWorld();
        // Noon, so the sun casts the pixel shadows.
        ClientDriver.setTime(6000);
        for (int i = 0; i < 60; i++) {
            Host.tick();
            Gpu.reset();
            Host.renderFrame();
        }

        System.out.println("Entrypoints called:");
        Launch.called().forEach(call -> System.out.println("  " + call));
        System.out.println("Mixins applied:");
        Launch.appliedMixins().forEach(mixin -> System.out.println("  " + mixin));
        System.out.println("Key mappings: " + KeyMapping.ALL.size());
        System.out.println("Render pipelines compiled: " + Gpu.compiled.size());
        System.out.println("Render passes in the last frame: "
                + Gpu.passes.stream().map(Gpu.Pass::label).toList());
        // The buffer count is printed after Host.stop, so it shows what is still held once the
        // game has shut down.
        Host.stop();
        System.out.println("GPU buffers left after the game stopped: " + Gpu.buffers.size());
    }
}
