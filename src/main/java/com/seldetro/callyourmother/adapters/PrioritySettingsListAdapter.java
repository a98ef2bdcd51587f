/*
 * Shows each PrioritySettings entry as a list row with its name and its good and meh day counts.
 * getView reuses the recycled row when one is passed in and inflates the item layout otherwise. It
 * then fills three text views from the entry at that position.
 */
package com.seldetro.callyourmother.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldetro.callyourmother.R;
import com.seldetro.callyourmother.models.PrioritySettings;

import java.util.List;

public class PrioritySettingsListAdapter extends ArrayAdapter<PrioritySettings>{
	
     
    /**
     * Same list handed to the ArrayAdapter superclass, so getView reads the items the adapter
     * counts.
     */
    private List<PrioritySettings> priorities;
    /**
     * Overwritten on every getView call, so these hold the views of the row bound last.
     */
    private TextView good_tv, meh_tv;
     
    public PrioritySettingsListAdapter(Context context, int textViewResourceId,
            List<PrioritySettings> savedPriorities) {
        super(context, textViewResourceId, savedPriorities);
        this.priorities = savedPriorities;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View v = convertView;
        
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.priority_settings_list_item, null);
        }
        
        PrioritySettings mPriority = priorities.get(position);
        
        String name = mPriority.name;
        TextView name_tv = (TextView) v.findViewById(R.id.PrioritySettingsListHeader);
        name_tv.setText(name);
        
        int good = mPriority.good;
        good_tv = (TextView) v.findViewById(R.id.good_days);
        // Appending a space turns the int into text; setText with a bare int would be read as a
        // string resource id.
        good_tv.setText(good + " ");
        
        int meh = mPriority.meh;
        meh_tv = (TextView) v.findViewById(R.id.meh_days);
        meh_tv.setText(meh + " ");
        
        return v;
    }
    
}
