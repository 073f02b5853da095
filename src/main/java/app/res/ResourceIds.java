package app.res;

/**
 * Holds a fixed literal id, so regenerating resources does not update it.
 */
public final class ResourceIds {
   // Android resource id
   public static final int iconId = 2131235330;

}
