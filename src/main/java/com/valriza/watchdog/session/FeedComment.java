/*
 * Holds one feed entry's creation time text, message and author name.
 */
package com.valriza.watchdog.session;

public class FeedComment {

    String createdTime;
    String message;
    String author;

}
