package com.seldetro.callyourmother.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.seldetro.callyourmother.R;
import com.seldetro.callyourmother.models.CYMContact;
import com.seldetro.callyourmother.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * One group per saved contact, headed by its name with its status colour; the group's child is
 * the contact itself, shown with its priority and how long ago it was last called, texted and
 * seen.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Colours for status 1 (good), 2 (caution) and 3 (overdue).
     */
    private static final int[] STATUS_COLORS = {R.color.status_good, R.color.status_caution, R.color.status_overdue};

    private Context context;
    private List<String> listDataHeader;
    private Map<String, List<CYMContact>> listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 Map<String, List<CYMContact>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public CYMContact getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.contact_list_group, parent, false);
        }
        ((TextView) v.findViewById(R.id.contact_name_tv)).setText(getGroup(groupPosition));
        int status = getChild(groupPosition, 0).status;
        v.findViewById(R.id.contact_status_view).setBackgroundResource(STATUS_COLORS[status - 1]);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.contact_list_item, parent, false);
        }
        CYMContact contact = getChild(groupPosition, childPosition);
        ((TextView) v.findViewById(R.id.contact_priority_tv)).setText("Priority: " + contact.priority);
        ((TextView) v.findViewById(R.id.contact_last_call_tv)).setText("Last call: " + Utils.lastContactedText(contact.lastCall));
        ((TextView) v.findViewById(R.id.contact_last_text_tv)).setText("Last text: " + Utils.lastContactedText(contact.lastText));
        ((TextView) v.findViewById(R.id.contact_last_seen_tv)).setText("Last seen: " + Utils.lastSeenText(contact.lastOther));
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
