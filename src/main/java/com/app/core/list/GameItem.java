/*
 * Immutable record of one game row held as strings; the six-argument constructor stores its single
 * time as fromTime and leaves toTime empty, so GameAdapter shows it without a range.
 */
package com.app.core.list;

public class GameItem {
    final String id;
    final String name;
    final String type;
    final String fromTime;
    final String toTime;
    final String result;
    final String forceClose;

    public GameItem(String id, String name, String type, String fromTime, String toTime, String result, String forceClose) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.result = result;
        this.forceClose = forceClose;
    }

    public GameItem(String id, String name, String type, String time, String result, String forceClose) {
        this(id, name, type, time, "", result, forceClose);
    }
}
