// Stand-in for Minecraft 1.21's TextRenderer (intermediary class_327): fixed-width glyphs.
package net.minecraft;

public class class_327 {
    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth: 6 pixels per shown character; § formatting codes take no room. */
    public int method_1727(String text) {
        // Minecraft's glyphs vary in width.
        return text == null ? 0 : 6 * stripFormatting(text).length();
    }

    static String stripFormatting(String text) { // stand-in only: removes "§x" codes
        return text.replaceAll("§.", "");
    }
}
