/*
 * Defines the ActiveAndroid model for the ContactNumbers table, where each row stores one phone
 * number and its type. The row carries the owning contact's ID, key and name as plain columns, not
 * as a model reference.
 */
package com.seldetro.callyourmother.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "ContactNumbers")
public class ContactNumber extends Model implements Serializable {

    private static final long serialVersionUID = 2L;

    @Column(name = "Owner_ID")
    public long ownerID;

    @Column(name = "Owner_Key")
    public String ownerKey;

    @Column(name = "Owner_Name")
    public String ownerName;

    @Column(name = "Number")
    public String number;

    @Column(name = "Type")
    public String type;

    /**
     * ActiveAndroid uses this no-argument constructor when it loads rows from the table.
     */
    public ContactNumber() {
        super();
    }

    public ContactNumber(long inID, String inKey, String inName, String inNumber, String inType) {
        this.ownerID = inID;
        this.ownerKey = inKey;
        this.ownerName = inName;
        this.number = inNumber;
        this.type = inType;
    }

}
