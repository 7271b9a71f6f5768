/*
 * Callbacks fired by HRSaxHandler: start, then parseNode for each closed element, then end.
 */
package com.hr.util;

public interface HRSaxHandlerEvent {
    public abstract void start();

    public abstract void parseNode(String path, String name, String value, MyHash Attributes);

    public abstract void end();
}
