/*
 * Shows the saved contacts as an expandable list in which each contact is a group holding exactly
 * one child, itself, and lets the user edit or delete a contact from a long-press dialog.
 * onCreateView inflates the layout, builds the views and adapter once through setupViews,
 * refreshes ContactData and starts GatherSavedContacts. That task reads the contacts off the main
 * thread and then fills listDataHeader and listDataChild on the main thread. The header list and
 * child map are created once, passed to the adapter, and then cleared and refilled in place on
 * each refresh. List listeners are attached only after a load finishes, and saving or deleting in
 * the edit dialog calls refreshList to repeat the load.
 */
package com.seldetro.callyourmother.frags;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.seldetro.callyourmother.R;
import com.seldetro.callyourmother.adapters.ExpandableListAdapter;
import com.seldetro.callyourmother.models.CYMContact;
import com.seldetro.callyourmother.models.ContactNumber;
import com.seldetro.callyourmother.utils.ContactData;
import com.seldetro.callyourmother.utils.Utils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ContactsViewFragment extends Fragment {

    private static int REFRESH_LIST = 2;
    private Context context;
    private View rootView;
    /**
     * Group labels in load order, one per contact; a group's index in this list is the index the
     * long-press handler computes.
     */
    private List<String> listDataHeader;
    /**
     * Holds one single-contact list per header entry; the long-press handler reads element 0 of
     * it.
     */
    private Map<String, List<CYMContact>> listDataChild;
    private ExpandableListAdapter listAdapter;
    private ExpandableListView mAllContacts;
    private TextView noContacts;
    private SwipeRefreshLayout swipeContainer;

    /**
     * The framework re-creates fragments through this no-argument constructor.
     */
    public ContactsViewFragment() { } //Empty constructor

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself.
        rootView = inflater.inflate(R.layout.fragment_contacts_view, container, false);
        context = getActivity();
        // Keeps this fragment instance, and so its fields, across configuration changes such as
        // rotation; onCreateView still runs again and rebuilds the views and lists.
        setRetainInstance(true);
        setupViews();
        // ContactData is refreshed on the calling thread before the task starts, so the background
        // query runs after the refresh.
        ContactData.refreshContactData(context);
        new GatherSavedContacts().execute();

        return rootView;
    }

    /**
     * Must run before any load: it creates the header list and child map that GatherSavedContacts
     * appends to, and the adapter that displays them.
     */
    public void setupViews() {
        noContacts = (TextView)rootView.findViewById(R.id.no_contacts_textview);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(R.color.cym_secondary, R.color.cym_base);
        mAllContacts = (ExpandableListView)rootView.findViewById(R.id.all_contacts_el);
        listDataHeader = new ArrayList<>();
        // Children are keyed by the header string itself, not its text, so contacts that share a
        // name keep their own groups.
        listDataChild = new IdentityHashMap<>();
        listAdapter = new ExpandableListAdapter(context, listDataHeader, listDataChild);
        mAllContacts.setAdapter(listAdapter);
    }

    /**
     * Shows the update notes dialog at most once per install; only the presence of the key is
     * checked, not its value, and the key is written right after the dialog is shown.
     */
    private void updateNotes() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if(!pref.contains("update_154")) {
            buildUpdateAlert();
            pref.edit().putBoolean("update_154", true).commit();
        }

    }

    /**
     * Called after every load; each set call replaces the earlier listener, so repeated refreshes
     * do not stack handlers. Until the first load finishes, swipe and long-press have no
     * listeners.
     */
    private void initializeListListeners() {
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        mAllContacts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Each expanded group adds one child row; subtract them to get the group index
                int numExpanded = 0;
                // Example: group 0 expanded, long-press on row 2. At i=0, 0<2 and group 0 is
                // expanded, so numExpanded=1; at i=1, 1+1<2 fails, so actualPosition=1, the second
                // group. A press on a child row maps to its own group the same way.
                for(int i = 0; i + numExpanded < position; i++) {
                    if(mAllContacts.isGroupExpanded(i)) {
                        numExpanded++;
                    }
                }
                int actualPosition = position - numExpanded;
                // Each child list has one element, so get(0) is the contact for the pressed group.
                buildEditContactAlert(listDataChild.get(listDataHeader.get(actualPosition)).get(0), actualPosition);
                Amplitude.getInstance().logEvent("Opened Delete Contact Dialog");
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });

        mAllContacts.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                Amplitude.getInstance().logEvent("Cell Expanded");
                // The edit tip appears on the first expansion only.
                deleteContactTip();
            }
        });
        
        mAllContacts.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
    }

    /**
     * Button styling waits until after show() because getButton returns null before the dialog is
     * shown.
     */
    private void buildUpdateAlert() {
        Amplitude.getInstance().logEvent("Update Dialog Shown");
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.updates_dialog, null);
        TextView titleTV = (TextView)dialogView.findViewById(R.id.dialog_updates_title_tv);
        titleTV.setText(getResources().getString(R.string.updates_dialog_title));

        TextView explanationTv = (TextView)dialogView.findViewById(R.id.dialog_updates_tv);
        explanationTv.setText(getResources().getString(R.string.update_154));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView)
                .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button positive_button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(positive_button != null) {
            positive_button.setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_button));
            positive_button.setTextColor(context.getResources().getColor(R.color.cym_secondary));
        }
    }

    protected void deleteContactTip() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The presence of the key is the flag; commit writes it synchronously, so the toast is not
        // repeated.
        if(!pref.contains("editTip")) {
            Toast.makeText(context, getResources().getText(R.string.edit_tip), Toast.LENGTH_LONG).show();
            pref.edit().putBoolean("editTip", true).commit();
        }
    }

    /**
     * toEditNumbers is read once and captured by both button handlers; Delete removes the contact
     * and then each of these numbers.
     */
    protected void buildEditContactAlert(CYMContact mContact, int position) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.edit_contact_dialog, null);
        final CYMContact toEdit = mContact;
        final List<ContactNumber> toEditNumbers = ContactData.getAllNumbersForContact(mContact);

        TextView contactTV = (TextView)dialogView.findViewById(R.id.dialog_edit_contact_name_tv);
        contactTV.setText(mContact.contactName);
        final Spinner prioritySpinner = (Spinner)dialogView.findViewById(R.id.dialog_edit_contact_priority_spinner);
        Utils.setPrioritySpinnerAdapter(prioritySpinner, context);

        final Spinner numberSpinner = (Spinner)dialogView.findViewById(R.id.dialog_edit_contact_number_spinner);
        // With a single number there is nothing to choose, so the primary-number row is hidden and
        // Save leaves primaryNumber unchanged.
        if(toEditNumbers.size() == 1) {
            TextView numberTV = (TextView)dialogView.findViewById(R.id.dialog_edit_contact_primary_number_tv);
            numberTV.setVisibility(View.GONE);
            numberSpinner.setVisibility(View.GONE);
        } else {
            Utils.setChoosePrimaryNumberAdapter(numberSpinner, context, ContactData.getAllNumbersForContact(toEdit));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        toEdit.priority = prioritySpinner.getSelectedItem().toString();
                        if(toEditNumbers.size() > 1) {
                            // The spinner is read only when it was filled; the selected text
                            // passes through Utils.removeMiscCharacters before it is stored as
                            // primaryNumber.
                            toEdit.primaryNumber = Utils.removeMiscCharacters(numberSpinner.getSelectedItem().toString());
                        }
                        toEdit.save();
                        Amplitude.getInstance().logEvent("Edited contact");
                        // refreshList reloads from storage, so the list shows the saved change or
                        // drops the deleted contact.
                        refreshList();
                        dialog.cancel();
                    }
                }).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        toEdit.delete();
                        for(ContactNumber toEditNumber : toEditNumbers) {
                            toEditNumber.delete();
                        }
                        Amplitude.getInstance().logEvent("Deleted contact");
                        refreshList();
                        dialog.cancel();
                    }
                });

        AlertDialog editContact = builder.create();
        editContact.setCanceledOnTouchOutside(true);
        editContact.show();
        Button save_button = editContact.getButton(DialogInterface.BUTTON_POSITIVE);
        Button delete_button = editContact.getButton(DialogInterface.BUTTON_NEGATIVE);
        // delete_button is styled inside the save_button check because both buttons come from the
        // same shown dialog.
        if(save_button != null) {
            save_button.setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_button));
            save_button.setTextColor(context.getResources().getColor(R.color.cym_secondary));
            delete_button.setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_button));
            delete_button.setTextColor(context.getResources().getColor(R.color.cym_secondary));
        }

    }

    /**
     * Clears both collections and notifies the adapter at once, so the list stays empty until the
     * new task's onPostExecute refills it. setRefreshing(false) ends the swipe spinner without
     * waiting for that load.
     */
    public void refreshList() {
        listDataHeader.clear();
        listDataChild.clear();
        ContactData.refreshContactData(context);
        new GatherSavedContacts().execute();
        listAdapter.notifyDataSetChanged();
        swipeContainer.setRefreshing(false);
    }

    /**
     * Reads all contacts in doInBackground off the main thread, and touches the views and
     * collections only in onPostExecute, which runs on the main thread.
     */
    public class GatherSavedContacts extends AsyncTask<Void,Void, List<CYMContact>> {

        @Override
        protected List<CYMContact> doInBackground(Void... params) {
            return ContactData.getAllContacts();
        }

        @Override
        protected void onPostExecute(List<CYMContact> savedContacts) {
            // Header index i matches contact index i because the header list starts empty after
            // setupViews or refreshList.
            for (int i = 0; i < savedContacts.size(); i++) {
                List<CYMContact> childData = new ArrayList<>();
                listDataHeader.add(savedContacts.get(i).contactName);
                childData.add(savedContacts.get(i));
                // Keyed by this header entry; two contacts sharing a name still get one group each.
                listDataChild.put(listDataHeader.get(i), childData);
            }
            // An empty result shows the no-contacts text in place of the list.
            if (listDataChild.size() > 0) {
                noContacts.setVisibility(View.GONE);
            } else {
                noContacts.setVisibility(View.VISIBLE);
            }
            listAdapter.notifyDataSetChanged();
            // Listeners are attached only now, so a long-press cannot index a list that has not
            // been filled.
            initializeListListeners();
        }
    }

}
