/*
 * Holds an event's title, description, and begin and end dates in public fields that the
 * constructor sets and callers may change.
 */
package com.evsafen.ui.vo;

import java.util.Date;

/**
 * An all-day calendar event.
 */
public class JieCalender {

    public String title;
    public String description;
    public Date beginDate;
    public Date endDate;

    public JieCalender(String title, String description, Date beginDate, Date endDate) {
        this.title = title;
        this.description = description;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }
}
