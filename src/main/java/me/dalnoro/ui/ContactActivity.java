/*
 * Shows one contact's name, avatar and entries in a table and, for an inferred contact, offers to
 * save it to the device contacts. onCreate reads the contact from the static pendingContact, which
 * must be set before this activity starts; the static conversation is notified after a successful
 * save. Saving either inserts a new raw contact through a batch of content provider operations or
 * passes the entries to the system insert-or-edit screen. After a successful batch, onContactSaved
 * flushes the contact and relaunches this activity with a modified flag in its intent.
 */
package me.dalnoro.ui;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.dalnoro.R;
import me.dalnoro.contact.ChangeReason;
import me.dalnoro.contact.Contact;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.PhoneNumbers;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.controller.DalnoroManager;
import me.dalnoro.ui.tableview.CenteredItem;
import me.dalnoro.ui.tableview.EmptyItem;
import me.dalnoro.ui.tableview.TableModel;
import me.dalnoro.ui.tableview.TableView;
import me.dalnoro.ui.tableview.ValueItem;

public class ContactActivity extends NetworkingActivity {
  private DalnoroManager controller;

  private NavigationBar navigationBar;
  private TextView titleView;

  private TextView nameView;
  private ImageView avatarView;
  private TableView tableView;
  private TableModel tableModel;

  public static Contact pendingContact;
  Contact contact;

  public static Conversation conversation;

  /**
   * Builds one batch: a raw contact row with no account, then name, email and phone data rows,
   * each pointing back to it through back-reference index 0, the result of the raw contact insert.
   */
  static void createNewContact(ContactActivity activity) {
    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
        .withValue("account_type", null).withValue("account_name", null).build());
    operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/name")
        .withValue("data2", activity.contact.getPerson().getGivenName())
        .withValue("data3", activity.contact.getPerson().getFamilyName())
        .withValue("data1", activity.contact.getPerson().formatName()).build());
    // Entries that are neither email nor phone get no data row.
    for (ContactEntry entry : (Set<ContactEntry>) activity.contact.getEntries()) {
      if (entry.isEmail()) {
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference("raw_contact_id", 0)
            .withValue("mimetype", "vnd.android.cursor.item/email_v2").withValue("data1", entry.getValue()).build());
        continue;
      }
      if (entry.isPhone()) {
        // Every phone entry is stored with the mobile phone type.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference("raw_contact_id", 0)
            .withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", entry.getValue())
            .withValue("data2", Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)).build());
      }
    }
    try {
      ContentResolver resolver = activity.getContentResolver();
      // Results come back one per operation, in the order the operations were added.
      ContentProviderResult[] results = resolver.applyBatch("com.android.contacts", operations);
      for (int i = 0; i < results.length; i++) {
        // Each inserted row is read back; its MIME type decides whether data1 holds a phone or
        // email value, which is then matched to an entry of the contact. The raw contact and name
        // rows yield no value and are skipped.
        Cursor cursor = resolver.query(results[i].uri, null, null, null, null);
        if (cursor.moveToFirst()) {
          try {
            String type = resolver.getType(results[i].uri);
            String value;
            if ("vnd.android.cursor.item/phone_v2".equals(type)) {
              value = cursor.getString(cursor.getColumnIndex("data1"));
            } else if ("vnd.android.cursor.item/email_v2".equals(type)) {
              value = cursor.getString(cursor.getColumnIndex("data1"));
            } else {
              value = null;
            }
            if (value != null) {
              ContactEntry entry = activity.contact.findEntry(value);
              if (entry != null) {
                activity.contact.addEntry(entry);
              }
            }
          } catch (IllegalStateException e) {
            e.printStackTrace();
          }
        }
        cursor.close();
      }
      assert !activity.contact.isInferred();
      activity.onContactSaved(true);
    } catch (RemoteException e) {
      e.printStackTrace();
      activity.onContactSaved(false);
    } catch (OperationApplicationException e) {
      e.printStackTrace();
      activity.onContactSaved(false);
    }
  }

  static void addToExistingContact(ContactActivity activity) {
    Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
    // Each put under the same key replaces the earlier one, so the edit screen receives only the
    // last email and the last phone in set iteration order.
    for (ContactEntry entry : (Set<ContactEntry>) activity.contact.getEntries()) {
      if (entry.isEmail()) {
        intent.putExtra("email", entry.getValue());
        continue;
      }
      if (entry.isPhone()) {
        intent.putExtra("phone", entry.getValue());
      }
    }
    intent.setType("vnd.android.cursor.item/contact");
    // The system screen lets the user pick an existing contact or create one with these values.
    activity.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle in) {
    super.onCreate(in);
    // The account manager supplies the avatar store here and the lookup of groups elsewhere.
    controller = DalnoroApplication.getInstance().getAccount();

    // Must run before setContentView, since the window feature cannot be requested once content is
    // set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.contact);

    // Find views
    contact = pendingContact;

    navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
	navigationBar.hideRightButton();

    titleView = (TextView) findViewById(R.id.navigation_bar_title);
    // Inferred contacts get the save title here and, further down, the two save rows.
    if (contact.isInferred()) {
      titleView.setText(getString(R.string.save_contact));
    } else {
      titleView.setText(getString(R.string.contact_info));
    }

    nameView = (TextView) findViewById(R.id.contact_name);
    avatarView = (ImageView) findViewById(R.id.contact_avatar);
    tableView = (TableView) findViewById(R.id.contact_table_view);

    // Configure views
    nameView.setText(contact.getPerson().formatName());

    avatarView.setImageBitmap(controller.getContactStore().getContactAvatar(contact));

    // Configure table
    tableModel = new TableModel();
    // partitionAndSort returns groups of entries, and an empty spacer row precedes each group: two
    // groups of two entries give spacer, two rows, spacer, two rows.
    List partitionedEntries = PhoneNumbers.partitionAndSort(contact.getEntries());
    for (Iterator i = partitionedEntries.iterator(); i.hasNext(); ) {
      List partition = (List) i.next();
      tableModel.addItem(new EmptyItem());
      for (int j = 0; j < partition.size(); j++) {
        ContactEntry entry = (ContactEntry) partition.get(j);
        ValueItem item = new ValueItem(entry.getDisplayLabel(), entry.getNote(), entry);
        item.setClickListener(new ContactRowListener(this));
        tableModel.addItem(item);
      }
    }
    // Two spacers separate the entries from the action rows that follow for inferred contacts.
    tableModel.addItem(new EmptyItem());
    tableModel.addItem(new EmptyItem());
    if (contact.isInferred()) {
      CenteredItem item1 = new CenteredItem(getString(R.string.create_new_contact));
      item1.setClickListener(new ContactCreateClickListener(this));
      tableModel.addItem(item1);

      CenteredItem item2 = new CenteredItem(getString(R.string.add_to_existing_contact));
      item2.setClickListener(new ContactAddToExistingClickListener(this));
      tableModel.addItem(item2);
    }

    // Install model
    tableView.setModel(tableModel);
  }

  final void onContactSaved(boolean didUpdateContact) {
    // A failed save changes nothing and keeps this screen open.
    if (!didUpdateContact) return;

    contact.flush();

    // Listeners of the static conversation are told to refresh, with no specific change reason.
    conversation.notifyListeners(ChangeReason.NONE);

    // Restarting with the original intent plus the modified extra rebuilds the screen from the
    // saved contact; finish removes this instance and the fade covers the swap.
    Intent intent = getIntent();
    intent.putExtra("me.dalnoro.ui.contact_activity.person_did_modify_extra", true);
    this.startActivity(intent);
    this.overridePendingTransition(R.anim.fade_in, R.anim.hold);
    finish();
  }
}
