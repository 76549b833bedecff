/*
 * Stand-in for the QuickReturn library's view kinds (its served version has another API than the
 * code calls): only the footer kind the code uses.
 */
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnType {
    FOOTER
}
