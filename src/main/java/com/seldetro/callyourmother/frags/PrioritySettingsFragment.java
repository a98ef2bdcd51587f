/*
 * Lists the stored priority settings, each with a good and a meh day count, and lets the user
 * edit, create or delete them through dialogs. PrepareListData loads every PrioritySettings row in
 * the background behind a progress dialog, stores the result in savedPriorities and hands it to
 * populateList, which installs a fresh adapter and the click listeners. Each dialog saves or
 * deletes through the model and then calls refreshList, which clears the list and runs the load
 * again. savedPriorities backs the long-press size check, the delete handler and the
 * duplicate-name check. A welcome dialog appears once per install, and onStop cancels the dialog
 * held in the dialog field.
 */
package com.seldetro.callyourmother.frags;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.amplitude.api.Amplitude;
import com.seldetro.callyourmother.MainActivity;
import com.seldetro.callyourmother.PrioritySettingsActivity;
import com.seldetro.callyourmother.R;
import com.seldetro.callyourmother.adapters.PrioritySettingsListAdapter;
import com.seldetro.callyourmother.models.PrioritySettings;
import com.seldetro.callyourmother.utils.Priorities;
import com.seldetro.callyourmother.utils.Utils;

import java.util.List;

public class PrioritySettingsFragment extends Fragment {

	private Context context;
	private PrioritySettingsListAdapter settingsAdapter;
	/**
	 * Set by each background load and read by the long-press, delete and new-name checks; null
	 * until the first load finishes.
	 */
	private List<PrioritySettings> savedPriorities;
	private ListView mSettingsLV;
    /**
     * Holds the last dialog created by the new, delete or welcome builders; onStop cancels it.
     */
    private AlertDialog dialog;

	public PrioritySettingsFragment() {} //Empty constructor

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceBundle) {
		View rootView = inflater.inflate(R.layout.fragment_priority_settings, container, false);
		context = getActivity();
		// Keeps this instance and its fields across configuration changes; the views are still
		// rebuilt in each onCreateView.
		setRetainInstance(true);		
		setupViews(rootView);
		// execute shows the progress dialog in onPreExecute before returning, so the welcome
		// dialog opens after it.
		PrepareListData task = new PrepareListData();
		task.execute();

		priorityWelcome();
		
		return rootView;
	}


	private void priorityWelcome() {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Only the key's presence matters; it is written right after the dialog is shown, so the
		// welcome appears once.
		if(!pref.contains("priorityWelcome")) {
			buildWelcomeAlert();
			pref.edit().putBoolean("priorityWelcome", true).commit();
		}	
	}


	private void setupViews(View rootView) {
		mSettingsLV = (ListView)rootView.findViewById(R.id.settings_lv);
	}
	
	private class PrepareListData extends AsyncTask<Void, Void, List<PrioritySettings>> {

		/**
		 * Built from MainActivity.context when the task is created, shown in onPreExecute and
		 * dismissed in onPostExecute, all on the main thread.
		 */
		private ProgressDialog dialog = new ProgressDialog(MainActivity.context);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Gathering your settings information");
			dialog.show();
		}

		@Override
		protected List<PrioritySettings> doInBackground(Void... params) {
			// Runs off the main thread and assigns the field as well as returning the list, so
			// onPostExecute's parameter and savedPriorities are the same list.
			savedPriorities = new Select().from(PrioritySettings.class).execute();
			return savedPriorities;
		}

		@Override
		protected void onPostExecute(List<PrioritySettings> savedPriorities) {
			// isShowing guards against dismissing a dialog that is already closed.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}	
			populateList(savedPriorities);			
		}
	}
		
	/**
	 * A new adapter is built on every load, and both setOn...Listener calls replace the earlier
	 * listeners.
	 */
	private void populateList(List<PrioritySettings> mPriorities) {
		settingsAdapter = new PrioritySettingsListAdapter(context, R.layout.priority_settings_list_item, mPriorities);
		mSettingsLV.setAdapter(settingsAdapter);
		
		mSettingsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				buildEditPriorityAlert(position);
				Amplitude.getInstance().logEvent("Edit Priority Clicked");
			}			
		});
		
		mSettingsLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Deletion is offered only while more than one priority exists; with one left, the
				// cannot-delete toast is shown instead.
				if(savedPriorities.size() > 1) {
					buildDeletePriorityAlert(position);
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.cannot_delete),
							Toast.LENGTH_LONG).show();
				}
				Amplitude.getInstance().logEvent("Opened Priority Delete");
				return true;
			}			
		});
	}
	
	
	protected void buildEditPriorityAlert(int position) {
		
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.edit_priority_dialog, null);
        // Reads the tapped row through the list view, so the object edited is the adapter's item
        // at that position.
        final PrioritySettings mSettings = (PrioritySettings) mSettingsLV.getItemAtPosition(position);
		Amplitude.getInstance().logEvent("Edit Priority Clicked: " + mSettings.name);
		TextView settingsName = (TextView)dialogView.findViewById(R.id.settings_dialog_title_tv);
		settingsName.setText("Edit " + mSettings.name + " Settings");
		final EditText goodET = (EditText)dialogView.findViewById(R.id.good_days_et);
		final EditText mehET = (EditText)dialogView.findViewById(R.id.meh_days_et);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView)
		.setPositiveButton("Confirm Changes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String goodString = goodET.getText().toString();
				String mehString = mehET.getText().toString();
				int goodInt;
				// A blank field keeps the current value. The day fields take at most nine digits,
				// so Integer.parseInt always gets an int.
				if(goodString.length() < 1) {
					goodInt = mSettings.good;
				} else {
					goodInt = Integer.parseInt(goodString);
				}
				int mehInt;
				if(mehString.length() < 1) {
					mehInt = mSettings.meh;
				} else {
					mehInt = Integer.parseInt(mehString);
				}
				// The fields change and are saved only if the check passes; a failed check leaves
				// mSettings untouched.
				if(checkEntries(goodInt, mehInt)) {
					mSettings.good = goodInt;
					mSettings.meh = mehInt;
					mSettings.save();
					Amplitude.getInstance().logEvent("Priority edited");
					Amplitude.getInstance().logEvent("Priority edited: " + mSettings.name);
					refreshList();
				}
				// Runs whether or not the values passed, so the dialog closes after an invalid
				// entry too.
				dialog.cancel();
			}

			// Accepts good >= 0, meh >= 1 and good <= meh, and shows the success toast itself.
			// Example: 3 and 7 pass; 8 and 7 fail because good exceeds meh; 0 and 1 is the
			// smallest pair that passes.
			private boolean checkEntries(int good, int meh) {
				if(good < 0 || meh < 1) {
					invalidDays();
				} else if(good > meh) {
					invalidDays();
				} else {
					confirmedEntries();
					return true;
				}
				return false;
			}
		});
		
		AlertDialog editSettings = builder.create();
		editSettings.setCanceledOnTouchOutside(true);
		editSettings.show();		
		Button positive_button = editSettings.getButton(DialogInterface.BUTTON_POSITIVE);
		if(positive_button != null) {
			positive_button.setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_button));
			positive_button.setTextColor(context.getResources().getColor(R.color.cym_secondary));
		}
	}

	/**
	 * The dialog built here is stored in the dialog field, so onStop can cancel it.
	 */
	protected void buildNewPriorityAlert() {
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.add_priority_dialog, null);
		final EditText nameET = (EditText)dialogView.findViewById(R.id.new_priority_name_et);
		final EditText goodET = (EditText)dialogView.findViewById(R.id.new_priority_good_days_et);
		final EditText mehET = (EditText)dialogView.findViewById(R.id.new_priority_meh_days_et);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView)
		.setPositiveButton("Create", new DialogInterface.OnClickListener() {				
			public void onClick(DialogInterface dialog, int id) {
				PrioritySettings mSettings = new PrioritySettings();
				String nameString = nameET.getText().toString();
				String goodString = goodET.getText().toString();
				String mehString = mehET.getText().toString();
				// -1 marks a blank field; it fails the good < 0 or meh < 1 test, so blank day
				// fields are rejected.
				int goodInt = -1;
				int mehInt = -1;
				if(goodString.length() > 0) {
					goodInt = Integer.parseInt(goodString);
				}				
				if(mehString.length() > 0) {
					mehInt = Integer.parseInt(mehString);
				}				
				if(checkEntries(nameString, goodInt, mehInt)) {
					// Here the success toast comes from onClick, not from checkEntries as in the
					// edit dialog.
					confirmedEntries();
					mSettings.name = nameString;
					mSettings.good = goodInt;
					mSettings.meh = mehInt;
					mSettings.save();
					Amplitude.getInstance().logEvent("Priority created");
					refreshList();
				}
				dialog.cancel();
			}
			
			// Checks run in order: days, then empty name, then duplicates, stopping at the first
			// failure with its own toast. Example: good 2, meh 5 and name family when Family
			// exists fails in the loop, since equalsIgnoreCase ignores case.
			private boolean checkEntries(String nameString, int good, int meh) {
				if(good < 0 || meh < 1) {
					invalidDays();
					return false;
				} else if(good > meh) {
					invalidDays();
					return false;
				} else {
					if(nameString.length() < 1) {
						invalidName();
						return false;
					} else {
						for(int i = 0; i < savedPriorities.size(); i++) {
							if(nameString.equalsIgnoreCase(savedPriorities.get(i).name)) {
								invalidName();
								return false;
							}						
						}
					}
					return true;
				}
			}

		});				
		
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();				
		Button positive_button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(positive_button != null) {
			positive_button.setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_button));
			positive_button.setTextColor(context.getResources().getColor(R.color.cym_secondary));
		}
	}
	
	protected void buildDeletePriorityAlert(int position) {
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.delete_priority_dialog, null);
		// Indexes savedPriorities directly, so the position must match the list from the last
		// load.
		final PrioritySettings toDelete = savedPriorities.get(position);

		TextView titleTV = (TextView)dialogView.findViewById(R.id.dialog_delete_priority_title_tv);
		titleTV.setText(getResources().getString(R.string.dialog_delete_priority_title));

		TextView priorityTV = (TextView)dialogView.findViewById(R.id.dialog_delete_priority_name_tv);
		priorityTV.setText(toDelete.name);

		final Spinner prioritySpinner = (Spinner)dialogView.findViewById(R.id.dialog_delete_priority_spinner);
		// The spinner adapter is given the name of the priority being deleted; the spinner's
		// selected item becomes the replacement name.
		Utils.setDeletePriorityAdapter(prioritySpinner, context, toDelete.name);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView)
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The row is deleted first; then the deleted name and the spinner's chosen
						// name go to Priorities.changeContactsPriority.
						toDelete.delete();
						Priorities.changeContactsPriority(toDelete.name, prioritySpinner.getSelectedItem().toString());
						Amplitude.getInstance().logEvent("Priority deleted: " + toDelete.name);
						Amplitude.getInstance().logEvent("Priority deleted");
						refreshList();
						dialog.cancel();
					}
				});

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button positive_button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(positive_button != null) {
			positive_button.setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_button));
			positive_button.setTextColor(context.getResources().getColor(R.color.cym_secondary));
		}
	}

	protected void buildWelcomeAlert() {
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.explanation_dialog, null);

		Amplitude.getInstance().logEvent("Priority Welcome Shown");

		TextView titleTV = (TextView)dialogView.findViewById(R.id.dialog_welcome_title_tv);
		titleTV.setText(getResources().getString(R.string.priority_settings_welcome));

		TextView explanationTv = (TextView)dialogView.findViewById(R.id.dialog_explanation_tv);
		explanationTv.setText(getResources().getString(R.string.priority_welcome_explanation));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView)
				.setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button positive_button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(positive_button != null) {
			positive_button.setBackground(context.getResources().getDrawable(R.drawable.alert_dialog_button));
			positive_button.setTextColor(context.getResources().getColor(R.color.cym_secondary));
		}
	}

	/**
	 * Opens the create dialog; the new name is checked against savedPriorities from the last load.
	 */
	public void createNewPriority() {
		buildNewPriorityAlert();			
	}
	
	/**
	 * These toasts use the static PrioritySettingsActivity.context, not this fragment's context
	 * field.
	 */
	public void invalidDays() {
		Toast.makeText(PrioritySettingsActivity.context, "Please enter valid days.", Toast.LENGTH_SHORT).show();
	}
	
	public void invalidName() {
		Toast.makeText(PrioritySettingsActivity.context, "That name is no good.", Toast.LENGTH_SHORT).show();
	}
	
	public void confirmedEntries() {
		Toast.makeText(PrioritySettingsActivity.context, "Priority settings updated!", Toast.LENGTH_SHORT).show();
	}
	
	public void refreshList() {
		// Clears the current list in place and tells its adapter; populateList then installs a new
		// adapter for the reloaded rows.
		savedPriorities.clear();
		// Until the reload finishes, savedPriorities is empty, so a long-press in that gap shows
		// the cannot-delete toast.
		settingsAdapter.notifyDataSetChanged();
		PrepareListData task = new PrepareListData();
		task.execute();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// dialog is null until one of the new, delete or welcome builders runs; cancelling here
		// keeps that dialog from outliving the stopped fragment.
		if(dialog != null) {
			dialog.cancel();
		}
	}

}
