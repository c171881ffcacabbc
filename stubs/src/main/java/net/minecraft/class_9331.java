// Stand-in for Minecraft 1.21's ComponentType (intermediary class_9331).
package net.minecraft;

public class class_9331<T> {
    private final String name;

    public class_9331(String name) { // stand-in only: components are told apart by identity; the name is for toString
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
