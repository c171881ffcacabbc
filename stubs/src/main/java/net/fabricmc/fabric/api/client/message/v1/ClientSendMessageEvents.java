// Stand-in for Fabric API's ClientSendMessageEvents (client chat/command sending hooks).
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class ClientSendMessageEvents {
    /** Asked before a typed command is sent; a listener returning false cancels (consumes) it. */
    public static final Event<AllowCommand> ALLOW_COMMAND = EventFactory.createArrayBacked(AllowCommand.class,
            listeners -> command -> {
                for (AllowCommand listener : listeners) {
                    if (!listener.allowSendCommandMessage(command)) return false;
                }
                return true;
            });

    private ClientSendMessageEvents() {}

    @FunctionalInterface
    public interface AllowCommand {
        /** @param command the command without its leading slash */
        boolean allowSendCommandMessage(String command);
    }
}
