// Stand-in for Tom's Simple Storage's bound position component value (com.tom.storagemod.components.WorldPos).
package com.tom.storagemod.components;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

public record WorldPos(class_5321<class_1937> dim, class_2338 pos) {
}
