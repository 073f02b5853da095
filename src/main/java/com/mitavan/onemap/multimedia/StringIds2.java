/*
 * Holds two fixed integer ids, one of them used as a dialog title.
 */
package com.mitavan.onemap.multimedia;

public final class StringIds2 {
    public static final int stringFirst = 2131755829;

    public static final int stringDialogTitle = 2131756107;
}
