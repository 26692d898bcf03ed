/*
 * Plain holder pairing a D-Day subject with its date string; the no-argument constructor leaves
 * both null.
 */
package com.pellania.dday.ui;

public class DDayItem {
    public String subject;
    public String date;

    public DDayItem()
    {
    }

    public DDayItem(String subject, String date)
    {
        this.subject = subject;
        this.date = date;
    }
}
