/*
 * Defines the ActiveAndroid model for the PrioritySettings table, where each row stores a named
 * priority level with two integer values in the Good and Meh columns.
 */
package com.seldetro.callyourmother.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "PrioritySettings")
public class PrioritySettings extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "Name")
    public String name;

    @Column(name = "Good")
    public int good;

    @Column(name = "Meh")
    public int meh;

    /**
     * ActiveAndroid uses this no-argument constructor when it loads rows from the table.
     */
    public PrioritySettings() {
        super();
    }

    public PrioritySettings(String inName, int inGood, int inMeh) {
        this.name = inName;
        this.good = inGood;
        this.meh = inMeh;
    }

}
