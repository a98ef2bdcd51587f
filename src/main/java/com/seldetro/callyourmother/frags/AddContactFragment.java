/*
 * Searches the device contacts by name and stores a chosen contact, with a priority, for
 * monitoring. The search button starts FindContacts, which reads matching contacts and their phone
 * numbers in the background and fills the results list. Tapping a result opens a priority dialog
 * whose Add button starts GetCommDetails. That task drops the contact if any of its numbers is
 * already stored, and otherwise fills in call and text figures and a status. A contact with
 * several numbers then goes through a primary-number dialog. Storing saves a CYMContact and one
 * ContactNumber per number, then ends the activity with RESULT_OK.
 */
package com.seldetro.callyourmother.frags;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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

import com.seldetro.callyourmother.AddContactActivity;
import com.seldetro.callyourmother.MainActivity;
import com.seldetro.callyourmother.R;
import com.seldetro.callyourmother.adapters.SearchResultAdapter;
import com.seldetro.callyourmother.models.CYMContact;
import com.seldetro.callyourmother.models.ContactNumber;
import com.seldetro.callyourmother.objects.Contacts;
import com.seldetro.callyourmother.utils.ContactData;
import com.seldetro.callyourmother.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AddContactFragment extends Fragment {

	private EditText searchField;
	private Button searchBtn;
	private ListView mSearchResultsLV;
	/**
	 * The hosting activity, set again on each onCreateView; used for content queries, dialogs and
	 * resources.
	 */
	private Context context;
	/**
	 * Read by FindContacts on its background thread, so it must be set before execute() is called.
	 */
	private String mSearchTerm;
	private SearchResultAdapter searchResultsAdapter;
	/**
	 * Last search results; they survive view re-creation because the instance is retained, which
	 * lets onCreateView refill the list.
	 */
	private ArrayList<Contacts> mResults;
	private FindContacts find;
	/**
	 * Contact picked from the results, read later by the Add button's click handler.
	 */
	private Contacts mContact;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceBundle) {

		View rootView = inflater.inflate(R.layout.fragment_add_contact,
				container, false);

		context = getActivity();
		// Retaining the fragment keeps fields such as mResults across configuration changes
		// instead of starting from a fresh instance.
		setRetainInstance(true);

		setupViews(rootView);


		// Null until the first search finishes; after that, the earlier results are shown again
		// without a new query.
		if (mResults != null) {
			populateResultsLV(mResults);
		}

		return rootView;
	}

	private void setupViews(View rootView) {
		searchField = (EditText) rootView.findViewById(R.id.search_field_et);
		searchBtn = (Button) rootView.findViewById(R.id.search_btn);
		mSearchResultsLV = (ListView) rootView
				.findViewById(R.id.search_results_lv);

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchTerm = searchField.getText().toString();
				// An empty field shows a toast and starts no search.
				if (mSearchTerm == null || !(mSearchTerm.length() > 0)) {
					Toast.makeText(MainActivity.context, "Enter a name", Toast.LENGTH_SHORT)
							.show();
				} else {
					// A new task is made per click because an AsyncTask instance can run only
					// once.
					find = new FindContacts();
					find.execute();
				}

			}
		});
	}

	public class FindContacts extends
			AsyncTask<Void, Void, HashMap<String, Contacts>> {

		@Override
		protected HashMap<String, Contacts> doInBackground(Void... args) {
			HashMap<String, Contacts> mResultsHashMap = new HashMap<String, Contacts>();

			// Appending the term to CONTENT_FILTER_URI lets the contacts provider do the name
			// matching.
			Uri contactUri = ContactsContract.Contacts.CONTENT_FILTER_URI;
			Uri uri = Uri.withAppendedPath(contactUri, mSearchTerm);
			Cursor idCursor = context.getContentResolver().query(uri, null,
					null, null, null);
			long lid;
			String key;
			String name;
			while (idCursor.moveToNext()) {
				String hasNum = idCursor.getString(idCursor
						.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// HAS_PHONE_NUMBER is "0" for contacts without numbers, so those are skipped
				// before any phone query.
				if (hasNum.equals("0")) {
					// do nothing, this contact has no phone number
				} else {
					lid = idCursor.getLong(idCursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					key = idCursor.getString(idCursor
							.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
					name = idCursor
							.getString(idCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					// Fetches every phone row belonging to this contact by its _ID.
					Cursor phones = context.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + lid,
							null, null);

					HashMap<String, String> numberMap;
					// A contact with no phone rows yields no result; the first row supplies the
					// primary number and its type.
					if (phones.moveToFirst()) {
						// first time through, if others will come...
						numberMap = new HashMap<String, String>();
						String primaryNum = getNum(phones);
						String type = getNumberType(phones);
						numberMap.put(primaryNum, type);
						// Steps row by row until the last one, adding each further number with its
						// own type.
						while (phones.isLast() == false) {
							phones.moveToNext();
							String num = getNum(phones);
							// Duplicate digit strings collapse into one map entry; type keeps the
							// primary number's type.
							numberMap.put(num, getNumberType(phones));
						}

						// add all to mResultsHashMap
						Contacts contact = new Contacts(lid, key, name, primaryNum,
								type, numberMap, "", 999, 999, 999, -1);

						// Results are keyed by the digits of the first number, so two matches
						// sharing that number leave only the one read last.
						mResultsHashMap.put(primaryNum, contact);
					}
					// contacts with no phone number listed in the contacts db are skipped
					phones.close();

				}
			}
			idCursor.close();

			return mResultsHashMap;
		}

		@Override
		protected void onPostExecute(final HashMap<String, Contacts> results) {

			// Set search results listview
			ArrayList<Contacts> resultList = new ArrayList<Contacts>(results
					.values());
			// Kept so the list can be rebuilt after the view is re-created.
			mResults = resultList;

			populateResultsLV(resultList);

		}
	}

	/**
	 * Maps the phone row's TYPE to a label; only home, mobile and work are named, and every other
	 * type becomes Other.
	 */
	private String getNumberType(Cursor phones) {
		String type;
		int t = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		switch (t) {
		case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
			type = "Home";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
			type = "Mobile";
			break;
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
			type = "Work";
			break;
		default:
			type = "Other";
			break;
		}
		return type;
	}
	
	private String getNum(Cursor phones) {
		String num = phones.getString(phones
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
		// Keeps digits only, e.g. "(555) 123-4567" becomes "5551234567", so numbers are compared
		// by digits alone.
		num = num.replaceAll("[^\\d]", "");

		return num;
	}

	/**
	 * Builds a fresh adapter for each result set and routes row taps to the add dialog.
	 */
	private void populateResultsLV(ArrayList<Contacts> results) {
		searchResultsAdapter = new SearchResultAdapter(context,
				R.layout.search_result_list_item, results);
		mSearchResultsLV.setAdapter(searchResultsAdapter);

		mSearchResultsLV
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						buildAddContactAlert(position);
					}
				});
	}

	/**
	 * Shows the tapped contact's name with a priority spinner; Add stores the chosen priority on
	 * mContact and passes it to GetCommDetails.
	 */
	protected void buildAddContactAlert(int position) {
		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.add_contact_dialog, null);
		mContact = (Contacts) mSearchResultsLV.getItemAtPosition(position);

		TextView contactTV = (TextView) dialogView
				.findViewById(R.id.add_dialog_et);
		contactTV.setText(mContact.getName());

		final Spinner prioritySpinner = (Spinner) dialogView
				.findViewById(R.id.add_dialog_spinner);

		Utils.setPrioritySpinnerAdapter(prioritySpinner, context);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView)
				.setPositiveButton("Add",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mContact.setPriority(prioritySpinner
										.getSelectedItem().toString());

								new GetCommDetails().execute(mContact);

								dialog.cancel();
							}
						});
		AlertDialog addContact = builder.create();
		addContact.setCanceledOnTouchOutside(true);
		addContact.show();

		// The positive button is looked up after show(), once the dialog has created it; styling
		// is skipped when it is null.
		Button positive_button = addContact.getButton(DialogInterface.BUTTON_POSITIVE);
		if (positive_button != null) {
			positive_button.setBackground(context.getResources().getDrawable(
					R.drawable.alert_dialog_button));
			positive_button.setTextColor(context.getResources().getColor(
					R.color.cym_secondary));
		}
	}

	/**
	 * Asks which of the contact's numbers is primary. Storing happens in the click handler, so the
	 * method returns the same contact at once, before the user chooses.
	 */
	private Contacts buildSelectPrimaryNumberDialog(
			final Contacts selectedContact) {

		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.choose_primary_dialog, null);

		TextView chooseTv = (TextView) dialogView
				.findViewById(R.id.choose_primary_dialog_tv);
		chooseTv.setText(getResources().getString(
				R.string.choose_primary_template, selectedContact.getName()));

		final Spinner primaryNumberSpinner = (Spinner) dialogView
				.findViewById(R.id.choose_primary_dialog_spinner);

		Utils.setChoosePrimaryNumberAdapter(primaryNumberSpinner, context,
				selectedContact.getNumberMap());

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView).setPositiveButton("Set Primary Number",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String primaryNum = primaryNumberSpinner
								.getSelectedItem().toString();
						// The spinner text goes through Utils.removeMiscCharacters before it
						// becomes the primary number.
						selectedContact.setPrimaryNum(Utils.removeMiscCharacters(primaryNum));
						// storeContact finishes the activity, but this handler still runs to its
						// end, so the loop below saves every number.
						storeContact(selectedContact);
						for (String number : selectedContact.getNumberMap().keySet()) {
							storeNumber(selectedContact.getId(),
									selectedContact.getKey(),
									selectedContact.getName(), number, selectedContact.getNumberMap().get(number));
						}
						dialog.cancel();
					}

				});
		AlertDialog choosePrimary = builder.create();
		// Touching outside does not dismiss it, because the contact is only stored from the
		// button.
		choosePrimary.setCanceledOnTouchOutside(false);
		choosePrimary.show();

		Button positive_button = choosePrimary.getButton(DialogInterface.BUTTON_POSITIVE);
		if (positive_button != null) {
			positive_button.setBackground(context.getResources().getDrawable(
					R.drawable.alert_dialog_button));
			positive_button.setTextColor(context.getResources().getColor(
					R.color.cym_secondary));
		}
		return selectedContact;

	}

	/**
	 * Works off the main thread: it checks for duplicates, then derives the figures and status
	 * stored with the contact. A null result means the contact is already monitored.
	 */
	private class GetCommDetails extends AsyncTask<Contacts, Void, Contacts> {

		@Override
		protected Contacts doInBackground(Contacts... params) {

			Contacts selectedContact = params[0];

			boolean exists = false;
			Set<String> numberSet;

			numberSet = selectedContact.getNumberMap().keySet();

			for (String tempNum : numberSet) { // iterate through each number and check
														// if any match a
														// current number in our db

				exists = false;
				// Stored numbers are fetched again for each of the contact's numbers; the outer
				// loop stops at the first match with exists left true.
				List<ContactNumber> allNumbers = ContactData.getAllNumbers();
				for (ContactNumber contactNumber : allNumbers) {
					if (contactNumber.number.equals(tempNum)) {
						exists = true;
						break;
					}
				}
				if (exists) {
					break;
				}
			}

			if (!exists) {
				// The first number sets the baseline and later numbers can only lower it. Example:
				// number A with calls 5 and texts 12 and number B with calls 9 and texts 3 give
				// minCallDays 5 and minTextDays 3.
				boolean baselineSet = false;
				int minCallDays = 999;
				int minTextDays = 999;
				// otherDays is never changed below, so it is stored as 999.
				int otherDays = 999;

				for (String tempNum : numberSet) {
					
					int callDays = ContactData.getCalls(tempNum, context);
					int textDays = ContactData.getTexts(tempNum, context);

					if (baselineSet == false) {
						minCallDays = callDays;
						minTextDays = textDays;
						baselineSet = true;
					} else {
						if (callDays < minCallDays) {
							minCallDays = callDays;
						}
						if (textDays < minTextDays) {
							minTextDays = textDays;
						}
					}

				}

				selectedContact.setLastCall(minCallDays);
				selectedContact.setLastText(minTextDays);
				selectedContact.setLastOther(otherDays);
				// Status is derived from the contact's priority and the smallest call, text and
				// other values.
				selectedContact.setStatus(ContactData.getStatus(
						selectedContact.getPriority(), minCallDays,
						minTextDays, otherDays));

				return selectedContact;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Contacts selectedContact) {

			if (selectedContact != null) {

				HashMap<String, String> numberMap = selectedContact.getNumberMap();
				Set<String> numbers = numberMap.keySet();
				// With a single number there is nothing to choose, so the contact and that number
				// are stored directly.
				if (numbers.size() > 1) {
					// If there are more than one numbers listed under this
					// contact, need to choose which is
					// the primary number to display
					buildSelectPrimaryNumberDialog(selectedContact);
				} else {
					// no primary number to set; store contact
					storeContact(selectedContact);
					// store number
					
					for (String num : numbers) {
						storeNumber(
								selectedContact.getId(),
								selectedContact.getKey(),
								selectedContact.getName(),
								num,
								numberMap.get(num));
					}

				}

			} else {
				// contact already exists
				Toast.makeText(AddContactActivity.context,
						"You're already monitoring that contact!",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Saves one row linking a number and its type to the contact's id, lookup key and name.
	 */
	protected void storeNumber(final long lid, final String key, String name, String num, String type) {
		ContactNumber contactNumber = new ContactNumber(lid, key, name, num, type);
		contactNumber.save();
	}

	/**
	 * Copies the contact into a CYMContact row, saves it, then finishes the activity with
	 * RESULT_OK and RETURNING_CONTACT set to true.
	 */
	protected void storeContact(Contacts contact) {

		final CYMContact contactToSave = new CYMContact(
				contact.getId(), contact.getKey(),
				contact.getName(), contact.getPrimaryNum(),
				contact.getPriority(), contact.getLastCall(),
				contact.getLastText(), contact.getLastOther(),
				contact.getStatus());
		
		contactToSave.save();
		Intent i = new Intent();
		i.putExtra("RETURNING_CONTACT", true);
		// getActivity() must be non-null here, so this must only run while the fragment is
		// attached.
		getActivity().setResult(Activity.RESULT_OK, i);
		getActivity().finish();
	}

}
