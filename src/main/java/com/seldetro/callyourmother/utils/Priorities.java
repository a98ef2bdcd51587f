/*
 * Reads and updates priority tier names. Two methods list tier names for selection, one of them
 * leaving out a tier that is being deleted. changeContactsPriority moves every contact on the
 * deleted tier to a replacement tier and saves each change.
 */
package com.seldetro.callyourmother.utils;

import com.activeandroid.query.Select;
import com.seldetro.callyourmother.models.CYMContact;
import com.seldetro.callyourmother.models.PrioritySettings;

import java.util.ArrayList;
import java.util.List;

public class Priorities {

    public static List<String> getPriorities() {

        List<PrioritySettings> savedPriorities = new Select().from(PrioritySettings.class).execute();

        List<String> prioritiesNames = new ArrayList<>();

        for ( int i = 0; i<savedPriorities.size(); i++) {
            prioritiesNames.add(savedPriorities.get(i).name);
        }

        return prioritiesNames;
    }

    /**
     * Excludes only names equal to toDelete with exact case; the other tiers keep the order they
     * have in the query result.
     */
    public static List<String> getRemainingPriorities(String toDelete) {

        List<PrioritySettings> savedPriorities = new Select().from(PrioritySettings.class).execute();

        List<String> prioritiesNames = new ArrayList<>();

        for ( int i = 0; i<savedPriorities.size(); i++) {
            if (!savedPriorities.get(i).name.equals(toDelete)) {
                prioritiesNames.add(savedPriorities.get(i).name);
            }
        }

        return prioritiesNames;
    }

    /**
     * Matching here ignores case, unlike getRemainingPriorities, so "high" also moves contacts
     * stored as "High". Only contacts that change are saved.
     */
    public static void changeContactsPriority(String toDelete, String updatedPriority) {

        List<CYMContact> savedContacts = new Select().from(CYMContact.class).execute();

        for ( int i = 0; i<savedContacts.size(); i++) {
            if (savedContacts.get(i).priority.equalsIgnoreCase(toDelete)) {
                savedContacts.get(i).priority = updatedPriority;
                savedContacts.get(i).save();
            }

        }

    }

}
