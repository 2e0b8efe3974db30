/*
 * Stand-in for Minecraft's Text (runtime name class_2561): a literal string with a colour, shown
 * as "[colour] text".
 */
package net.minecraft;

public class class_2561 {
    private final String text;
    private class_124 colour;

    private class_2561(String text) {
        this.text = text;
    }

    /** literal */
    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    /** formatted */
    public class_2561 method_27692(class_124 colour) {
        this.colour = colour;
        return this;
    }

    @Override
    public String toString() {
        return colour == null ? text : "[" + colour.colour() + "] " + text;
    }
}
