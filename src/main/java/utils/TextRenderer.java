package utils;

/**
 * Draws a chart description's text; the description only holds one (nothing sets it yet).
 */
public class TextRenderer {
}
