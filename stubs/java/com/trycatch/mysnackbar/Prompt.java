// Stand-in for the TSnackbar library (com.trycatch.mysnackbar, not served by any registry): the
// kinds of message it shows.
package com.trycatch.mysnackbar;

public enum Prompt {
    SUCCESS, ERROR, WARNING
}
