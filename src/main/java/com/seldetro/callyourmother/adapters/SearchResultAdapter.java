package com.seldetro.callyourmother.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldetro.callyourmother.R;
import com.seldetro.callyourmother.objects.Contacts;

import java.util.List;

/**
 * Shows each device contact found by a search by its name.
 */
public class SearchResultAdapter extends ArrayAdapter<Contacts> {

    private int resource;

    public SearchResultAdapter(Context context, int resource, List<Contacts> results) {
        super(context, resource, results);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TextView name_tv = (TextView) v.findViewById(R.id.search_result_name_tv);
        name_tv.setText(getItem(position).getName());
        return v;
    }

}
