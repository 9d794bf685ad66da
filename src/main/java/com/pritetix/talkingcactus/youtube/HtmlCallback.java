/*
 * Receives the array of HTML strings that one page scrape collects.
 */
package com.pritetix.talkingcactus.youtube;

public interface HtmlCallback {
    void onHtmlReceived(String[] html);
}
