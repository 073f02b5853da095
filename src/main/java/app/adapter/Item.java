package app.adapter;

/**
 * An entry of an ItemSet.
 */
public class Item {
}
