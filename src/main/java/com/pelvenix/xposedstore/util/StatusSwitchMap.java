/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelvenix.xposedstore.util;

class StatusSwitchMap {
}
