/*
 * Shows the header row at the top of a conversation list, with buttons to call, to open or save
 * the contact, and to load older items. `bind` stores the controller, conversation and activity
 * and posts a runnable onto this view. `layoutButtons` sizes the rows from the measured width and
 * wires the click listeners. The activity forwards its managed dialog ids here: `createDialog`
 * makes an empty sheet, `prepareDialog` fills it each time it is shown, and choices come back
 * through `onSelected`.
 */
package me.dalnoro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Set;

import me.dalnoro.R;
import me.dalnoro.contact.Contact;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.Conversation;
import me.dalnoro.controller.DalnoroManager;
import me.dalnoro.ui.actionsheet.ActionSheet;
import me.dalnoro.ui.actionsheet.ActionSheetBuilder;
import me.dalnoro.ui.actionsheet.ActionSheetListener;
import me.dalnoro.ui.util.DensityUtil;
import org.apache.commons.lang3.StringUtils;

public class ConversationHeader extends LinearLayout implements ActionSheetListener {

    /**
     * These dialog ids are handled here through the activity's `onCreateDialog` and
     * `onPrepareDialog`, so they must not clash with the activity's own ids.
     */
    private static final int CALL_DIALOG = 77777;
    private static final int CONTACT_DIALOG = 88888;
    private static final int padding = DensityUtil.dpToPx(10);
    /**
     * Caches whether any app handles dial intents. It is computed once by the first layout and
     * shared by every header.
     */
    private static Boolean canCall = null;
    private RelativeLayout callArea;
    private RelativeLayout contactArea;
    private RelativeLayout loadArea;
    private Button callButton;
    private Button contactButton;
    private Button loadButton;
    private DalnoroManager controller;
    Conversation conversation;
    Activity activity;

    public ConversationHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void onContactButtonClicked() {
        // A single-recipient conversation opens its top-ranked contact directly, and a
        // multi-recipient one asks which recipient to open.
        if (!conversation.isMultiRecipient()) {
            openContact(getLatestContact());
        } else {
            activity.showDialog(CONTACT_DIALOG);
        }
    }

    void onCallButtonClicked() {
        // Only a single recipient with at least one valid entry gets the call sheet.
        if (!conversation.isMultiRecipient() && getLatestContact().getValidEntries().size() > 0) {
            activity.showDialog(CALL_DIALOG);
        }
    }

    /**
     * Returns the contact with the highest rank.
     *
     * @return Contact
     */
    final Contact getLatestContact() {
        // With equal ranks the first contact met is kept, and an empty identity set gives null.
        Contact latest = null;
        for (Contact contact : (Set<Contact>) conversation.getIdentity()) {
            if (latest == null) {
                latest = contact;
            } else if (contact.getRank() > latest.getRank()) {
                latest = contact;
            }
        }
        return latest;
    }

    public final Dialog createDialog(int id) {
        Dialog result = null;
        // Returns null for other ids, so the activity falls back to its superclass.
        if (id == CALL_DIALOG || id == CONTACT_DIALOG) {
            result = new ActionSheet(activity);
        }
        return result;
    }

    public final void prepareDialog(int id, Dialog dialog) {
        if (id == CALL_DIALOG) {
            final Contact latestContact = getLatestContact();
            ActionSheetBuilder sh = new ActionSheetBuilder();
            // Only phone entries are listed. An entry with a note gets a label formatted from the
            // note and the display label, and the entry itself is the sheet id.
            for (ContactEntry entry : (Set<ContactEntry>) latestContact.getEntries()) {
                if (entry.isPhone()) {
                    String label;
                    if (StringUtils.isNotEmpty(entry.getNote())) {
                        final String[] args = {entry.getNote(), entry.getDisplayLabel()};
                        label = getContext().getResources().getString(R.string.call_button_text, args);
                    } else {
                        label = entry.getDisplayLabel();
                    }
                    sh.addNormal(label, entry);
                }
            }
            ((ActionSheet) dialog).show(sh, this, null);
        } else if (id == CONTACT_DIALOG) {
            Set<Contact> identity = conversation.getPrimaryRecipients();
            ActionSheetBuilder sh = new ActionSheetBuilder();
            for (Contact contact : identity) {
                sh.addNormal(contact.getDisplayName(), contact);
            }
            ((ActionSheet) dialog).show(sh, this, null);
        }
    }

    @Override
    public final void onSelected(ActionSheet sheet, Object id) {
        // The sheet payload tells the two sheets apart. A ContactEntry dials its value, and a
        // Contact opens that contact.
        if (id instanceof ContactEntry) {
            String uri = "tel:" + ((ContactEntry) id).getValue();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            getContext().startActivity(intent);
        } else if (id instanceof Contact) {
            openContact(((Contact) id));
        }
    }

    public final void bind(DalnoroManager controller, Conversation conversation, Activity activity) {
        this.controller = controller;
        this.conversation = conversation;
        this.activity = activity;
        assert this.conversation != null;
        post(new ConversationHeaderRunnable(this));
    }

    public final void updateContactButton() {
        if (contactButton != null) {
            if (getLatestContact().isInferred()) {
                contactButton.setText(getContext().getString(R.string.save_contact));
            } else {
                contactButton.setText(getContext().getString(R.string.contact_info));
            }
        }
    }

    public final void layoutButtons() {
        callArea = (RelativeLayout) findViewById(R.id.conversation_header_call_area);
        contactArea = (RelativeLayout) findViewById(R.id.conversation_header_contact_area);
        loadArea = (RelativeLayout) findViewById(R.id.conversation_header_load_area);
        callButton = (Button) findViewById(R.id.conversation_header_call_button);
        contactButton = (Button) findViewById(R.id.conversation_header_contact_button);
        loadButton = (Button) findViewById(R.id.conversation_header_load_button);
        // Uses the measured width, so this must run after the view has been measured. The posted
        // runnable from `bind` provides that timing.
        final int maxWidth = getMeasuredWidth();
        assert callArea != null;
        int callWidth = maxWidth;
        // A visible call area splits the width between two rows. For example, a 480-pixel header
        // gives call and contact rows of 240 each.
        if (callArea.getVisibility() == View.VISIBLE) {
            callWidth /= 2;
        }
        int callPadLeft = padding;
        int savePadRight = padding / 2;
        int truePadLeft = padding;
        int truePadRight = padding;
        assert loadArea != null;
        if (loadArea.getVisibility() == View.VISIBLE) {
            // When the load row is visible, this value, passed in the last argument position,
            // drops from 10dp to 5dp.
            truePadLeft = savePadRight;
        }
        if (canCall == null) {
            final PackageManager packageManager = activity.getPackageManager();
            final List<ResolveInfo> list = packageManager.queryIntentActivities(
                    new Intent(Intent.ACTION_DIAL), PackageManager.MATCH_DEFAULT_ONLY);
            // An empty list of dial handlers, for example on a device with no dialer, hides the
            // call row for every header.
            canCall = new Boolean(!list.isEmpty());
        }
        if (canCall && !conversation.isMultiRecipient() && !getLatestContact().getValidEntries().isEmpty()) {
            // Arguments map by position to left, top, right and bottom padding. The call row gets
            // 10dp, 10dp, 5dp and the bottom value, and the contact row gets the mirrored left and
            // right values.
            layoutRow(callButton, callArea, callWidth, callPadLeft, truePadRight, savePadRight, truePadLeft);
            layoutRow(contactButton, contactArea, callWidth, savePadRight, truePadRight, callPadLeft, truePadLeft);
        } else {
            callArea.setVisibility(View.GONE);
            layoutRow(contactButton, contactArea, maxWidth, callPadLeft, truePadRight, truePadRight, truePadLeft);
        }
        // When the conversation reports `needsLoad()`, the load row is hidden.
        if (conversation.needsLoad()) {
            loadArea.setVisibility(View.GONE);
        } else {
            layoutRow(loadButton, loadArea, maxWidth, callPadLeft, savePadRight, truePadRight, padding);
        }
        updateContactButton();
        contactButton.setOnClickListener(new ConversationHeaderContactClickListener(this));
        callButton.setOnClickListener(new ConversationHeaderCallClickListener(this));
        loadButton.setOnClickListener(new ConversationHeaderLoadClickListener(this));
    }

    public final void loadMore() {
        // Grows the window by 40 items. For example, a window of 20 asks the controller for 60.
        final int newSizing = conversation.getWindowSize() + 40;
        conversation.growWindow(40);
        // A false result from `loadOlder` marks the conversation as needing a load and hides the
        // load row.
        if (!controller.loadOlder(conversation, newSizing)) {
            conversation.requestLoad();
            loadArea.setVisibility(View.GONE);
        }
    }

    private void layoutRow(Button button, RelativeLayout row,
                           int rowWidth, int padLeft, int padTop,
                           int padRight, int padBottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rowWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setPadding(padLeft, padTop, padRight,
                padBottom);
        params.setMargins(0, 0, 0, 0);
        row.setLayoutParams(params);
        // The delegate rect spans the row width and the header's measured height, so taps anywhere
        // in that area reach the button.
        Rect delegate = new Rect();
        delegate.top = 0;
        delegate.left = 0;
        delegate.right = rowWidth;
        delegate.bottom = getMeasuredHeight();
        row.setTouchDelegate(new TouchDelegate(delegate, button));
    }

    private void openContact(Contact contact) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(getContext(), ContactActivity.class.getName());
        // The contact and conversation reach `ContactActivity` through its static fields, set
        // before the activity starts.
        ContactActivity.pendingContact = contact;
        ContactActivity.conversation = conversation;
        getContext().startActivity(intent);
    }

}
