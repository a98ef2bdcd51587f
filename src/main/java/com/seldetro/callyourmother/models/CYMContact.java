/*
 * Defines the ActiveAndroid model stored as the CYMContacts table, one row per tracked contact,
 * with its key, name, primary number, priority, three last-contact values and a status code. It is
 * also Serializable.
 */
package com.seldetro.callyourmother.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "CYMContacts")
public class CYMContact extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "Contact_ID")
    public long contactID;

    @Column(name = "Contact_Key")
    public String contactKey;

    @Column(name = "Contact_Name")
    public String contactName;

    @Column(name = "PrimaryNumber")
    public String primaryNumber;

    @Column(name = "Priority")
    public String priority;

    /**
     * SeenActionReceiver writes the value from ContactData.getDays into the sibling lastOther
     * column, so these three columns hold values on that same scale.
     */
    @Column(name = "Last_Call")
    public int lastCall;

    @Column(name = "Last_Text")
    public int lastText;

    @Column(name = "Last_Other")
    public int lastOther;

    /**
     * ReminderService puts a contact into the reminder notification only when this value is 3.
     */
    @Column(name = "Status")
    public int status;

    /**
     * ActiveAndroid needs this no-argument constructor to create instances when it loads rows.
     */
    public CYMContact() {
        super();
    }

    public CYMContact(long inContactID, String inContactKey, String inName, String inNumber, String inPriority, int inLast_C, int inLast_T, int inLast_O, int inStat) {
        this.contactID = inContactID;
        this.contactKey = inContactKey;
        this.contactName = inName;
        this.primaryNumber = inNumber;
        this.priority = inPriority;
        this.lastCall = inLast_C;
        this.lastText = inLast_T;
        this.lastOther = inLast_O;
        this.status = inStat;
    }


}
