// Stand-in for Minecraft 1.21's ClientPlayerEntity (intermediary class_746).
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1657 {
    private final class_310 client;

    public class_746(class_310 client, UUID uuid) { // stand-in only: the player of this client
        super(uuid);
        this.client = client;
    }

    /** sendMessage: overlay text goes to the action bar, other text to chat. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        client.addMessage(message.getString(), overlay);
    }
}
