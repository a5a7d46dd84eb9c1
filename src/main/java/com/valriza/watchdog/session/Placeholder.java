/*
 * Declares an empty package-private class with no members.
 */
package com.valriza.watchdog.session;

class Placeholder {

}
