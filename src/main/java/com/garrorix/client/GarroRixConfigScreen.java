/*
 * Builds one row of buttons for each item source, sorted by priority, followed by a microphone
 * button and a Done button. Each click reads the current value from SourceManager's configs,
 * writes the change back through SourceConfigs or GarroRixSettings, and then calls method_41843.
 * Row labels are built from values read when method_25426 runs. The buttons capture only the
 * source key, never the SourceConfig object.
 */
package com.garrorix.client;

import com.garrorix.source.SourceConfig;
import com.garrorix.source.SourceConfigs;
import com.garrorix.source.SourceManager;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Config screen: enable/disable, priority and radius for each item source, plus microphone choice. */
public class GarroRixConfigScreen extends class_437 {
    /**
     * Screen that method_25419 hands back to field_22787.method_1507 when this one closes.
     */
    private final class_437 parent;
    private List<SourceConfig> sources;
    private List<String> microphones;

    public GarroRixConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Voice Block / 语音取物"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The sort is ascending, so lower priority numbers get the upper rows. The list is rebuilt
        // from SourceManager each time method_25426 runs.
        sources = SourceManager.getInstance().configs().all().stream()
                .sorted(Comparator.comparingInt(SourceConfig::priority))
                .toList();
        microphones = GarroRixSettings.microphoneChoices();

        // The widest source row ends at left + 276, and the microphone button is 280 wide, so the
        // block sits roughly centred. For example, a width of 480 gives left = 95.
        int left = this.field_22789 / 2 - 145;
        int rowY = 56;
        for (SourceConfig source : sources) {
            // key and y are copied into per-row locals so the button lambdas capture this row's
            // values rather than the changing rowY.
            String key = source.name();
            int y = rowY;
            String label = sourceLabel(key);
            // A null radius means the source has no radius setting: there is no "R" suffix and no
            // R−/R+ buttons for that row.
            String radiusText = source.radius() == null ? "" : " R" + source.radius();
            method_37063(class_4185.method_46430(
                    class_2561.method_43470(label + " " + (source.enabled() ? "✓" : "×") + " P" + source.priority()
                            + radiusText),
                    b -> {
                        // Reads the config again at click time instead of using the captured
                        // source, so the toggle flips the current state rather than the state when
                        // the row was built.
                        SourceConfigs configs = SourceManager.getInstance().configs();
                        SourceConfig current = configs.get(key);
                        configs.setEnabled(key, !current.enabled());
                        method_41843();
                    }).method_46434(left, y, 112, 18).method_46431());

            method_37063(class_4185.method_46430(class_2561.method_43470("P−"), b -> changePriority(key, -1))
                    .method_46434(left + 115, y, 38, 18).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("P+"), b -> changePriority(key, 1))
                    .method_46434(left + 156, y, 38, 18).method_46431());
            if (source.radius() != null) {
                method_37063(class_4185.method_46430(class_2561.method_43470("R−"), b -> changeRadius(key, -1))
                        .method_46434(left + 197, y, 38, 18).method_46431());
                method_37063(class_4185.method_46430(class_2561.method_43470("R+"), b -> changeRadius(key, 1))
                        .method_46434(left + 238, y, 38, 18).method_46431());
            }
            // Row pitch is 19 px: an 18 px button plus a 1 px gap.
            rowY += 19;
        }

        rowY += 4;
        method_37063(class_4185.method_46430(
                class_2561.method_43470("麦克风: " + GarroRixSettings.microphoneLabel()),
                b -> cycleMicrophone()).method_46434(left, rowY, 280, 18).method_46431());

        // The Done button is anchored 24 px above the bottom edge, so it does not move when the
        // number of source rows changes.
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 24, 200, 20).method_46431());
    }

    private void changePriority(String key, int delta) {
        SourceConfig current = SourceManager.getInstance().configs().get(key);
        // An unknown key skips the write, but the screen is still refreshed.
        if (current != null) {
            SourceManager.getInstance().configs().setPriority(key, current.priority() + delta);
        }
        method_41843();
    }

    private void changeRadius(String key, int delta) {
        SourceConfig current = SourceManager.getInstance().configs().get(key);
        if (current != null) {
            // Clamps the new radius to 1..64. For example, 64 + 1 stays 64 and 1 − 1 stays 1. The
            // radius is not null here, because R−/R+ buttons exist only for rows with a radius.
            SourceManager.getInstance().configs().setRadius(key, Math.max(1, Math.min(64, current.radius() + delta)));
        }
        method_41843();
    }

    private void cycleMicrophone() {
        List<String> choices = GarroRixSettings.microphoneChoices();
        // indexOf gives −1 when the saved device is no longer listed. In that case (−1 + 1 + n) %
        // n = 0 selects the first choice. From the last index the formula wraps to 0: with n = 3,
        // index 2 goes to (2 + 1 + 3) % 3 = 0. choices always holds "", so n is at least 1.
        int current = choices.indexOf(GarroRixSettings.microphone());
        GarroRixSettings.setMicrophone(choices.get((current + 1 + choices.size()) % choices.size()));
        method_41843();
    }

    private static String sourceLabel(String key) {
        // Keys without a case here are shown as the raw key.
        return switch (key) {
            case "inventory" -> "背包";
            case "curio" -> "精妙背包";
            case "enderchest" -> "末影箱";
            case "shulkerbox" -> "潜影盒";
            case "ae2" -> "AE2 网络";
            case "tomsstorage" -> "Tom's Storage";
            case "nearbychest" -> "周围容器";
            default -> key;
        };
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Fills the whole screen before drawing the two titles. super is called last, so whatever
        // it renders lands over the fill and the titles.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0101010);
        graphics.method_25300(this.field_22793, "Voice Block / 语音取物", this.field_22789 / 2, 15, 0xFFFFFF);
        graphics.method_25300(this.field_22793, "物品来源 · P 优先级（数字越小越优先）",
                this.field_22789 / 2, 34, 0xAAAAAA);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }
}
