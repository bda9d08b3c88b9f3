/*
 * Fills a ListView with the display names of an AddresserGroupData's contacts. A tap passes that
 * contact's detail to FriendActionHelper.performAction.
 */
package com.nd.commplatform.uap;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nd.commplatform.friend.view.FriendActionHelper;
import com.nd.commplatform.uap.model.AddresserContact;
import com.nd.commplatform.uap.model.AddresserGroupData;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the contacts of an entry; a tap acts on the contact.
 */
public class ListPresenter {

	private final NdFrameInnerContent content;
	private final ListView listView;
	private final AddresserGroupData data;

	public ListPresenter(NdFrameInnerContent content, ListView listView, AddresserGroupData data) {
		this.content = content;
		this.listView = listView;
		this.data = data;
	}

	public void load() {
		final List<AddresserContact> contacts = data.getContacts();
		List<String> names = new ArrayList<String>();
		// Names are added in the same order as contacts, so a tapped row position indexes straight
		// into contacts. The click listener keeps the list as it was when load ran, so load must
		// be called again to show changes.
		for (AddresserContact contact : contacts) {
			names.add(contact.getDisplayName());
		}
		listView.setAdapter(new ArrayAdapter<String>(content.getContext(),
				android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendActionHelper.performAction(contacts.get(position).getDetail());
			}
		});
	}
}
