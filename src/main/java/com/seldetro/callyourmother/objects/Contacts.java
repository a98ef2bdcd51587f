package com.seldetro.callyourmother.objects;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A device contact found by a search, with all its numbers (number to type), before it is saved
 * as a CYMContact. Days since the last call, text and other contact use 999 for "no record".
 */
public class Contacts implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String key;
    private String name;
    private String primaryNum;
    private HashMap<String, String> numberMap;
    private String priority;
    private int lastCall;
    private int lastText;
    private int lastOther;
    private int status;

    public Contacts(long inID, String inKey, String inName, String inPrimaryNum, String inType,
                    HashMap<String, String> inNumberMap, String inPriority, int inLastCall,
                    int inLastText, int inLastOther, int inStatus) {
        this.id = inID;
        this.key = inKey;
        this.name = inName;
        this.primaryNum = inPrimaryNum;
        this.numberMap = inNumberMap;
        this.priority = inPriority;
        this.lastCall = inLastCall;
        this.lastText = inLastText;
        this.lastOther = inLastOther;
        this.status = inStatus;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryNum() {
        return primaryNum;
    }

    public void setPrimaryNum(String primaryNum) {
        this.primaryNum = primaryNum;
    }

    public HashMap<String, String> getNumberMap() {
        return numberMap;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getLastCall() {
        return lastCall;
    }

    public void setLastCall(int lastCall) {
        this.lastCall = lastCall;
    }

    public int getLastText() {
        return lastText;
    }

    public void setLastText(int lastText) {
        this.lastText = lastText;
    }

    public int getLastOther() {
        return lastOther;
    }

    public void setLastOther(int lastOther) {
        this.lastOther = lastOther;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
