/*
 * Screen for writing a new message to recipients picked in a recipient bar, built by overriding
 * hooks of the conversation screen it extends. Typing in the bar calls onResponse, which fills a
 * sorted suggestion list from the contact index and shows it in place of the text bar. Finishing a
 * recipient calls onComplete, which refreshes the send button and prefetches user lookups. Unless
 * the warning flag is already set, sending first checks phone recipients against the lookup cache
 * and may show a warning dialog before handing off to the superclass. Recipients and the warning
 * flag are kept across recreation in the saved-instance bundle.
 */
package me.dalnoro.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.dalnoro.R;
import me.dalnoro.contact.Draft;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactIndex;
import me.dalnoro.contact.Participant;
import me.dalnoro.contact.PersonName;
import me.dalnoro.controller.NotLookedUpException;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.ui.util.MessageDialog;

public class ComposeActivity extends ConversationActivity implements ResponseListener {

    /**
     * Intent extras that preselect one recipient: the handle extra triggers it, the protocol
     * string is parsed into an entry type, and the name becomes the participant's display name.
     */
    public static final String
        TO_PROTOCOL_INTENT_EXTRA = "me.dalnoro.ui.compose_activity.to_protocol_intent_extra",
        TO_HANDLE_INTENT_EXTRA = "me.dalnoro.ui.compose_activity.to_handle_intent_extra",
        TO_NAME_INTENT_EXTRA = "me.dalnoro.ui.compose_activity.to_name_intent_extra";

    /**
     * Draft handed over before this screen starts; getDraftMessage takes it on its first call and
     * clears this field.
     */
    public static Draft pendingMessage = null;

    /**
     * Opens the help page in whichever app handles a VIEW intent for the URI; it is static and
     * takes the activity as an argument.
     */
    static void showHelp(ComposeActivity activity) {
        Uri uri = Uri.parse("https://messenger.example/mobile/help");
        activity.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    /**
     * Marks the phone warning as acknowledged, so the next sendMessage skips the recipient check
     * and sends directly; always returns true.
     */
    static boolean setWarnedSendToPhone(ComposeActivity activity) {
        activity.warnedSendToPhone = true;
        return true;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recipientBar = (RecipientBar)findViewById(R.id.compose__recipient_bar);
        // The bar reports typed text and finished recipients back to this activity through
        // ResponseListener.
        recipientBar.setRecipientListener(this);

        suggestionList = (ListView)findViewById(R.id.compose__autocomplete);
        suggestionAdapter = new ComposeAutocompleteAdapter(this, this);
        suggestionList.setAdapter(suggestionAdapter);
        // Row children cannot take focus, so a tap on a row reaches the item click listener; the
        // list starts hidden until a search matches.
        suggestionList.setItemsCanFocus(false);
        suggestionList.setOnItemClickListener(new ComposeItemClickListener(this));
        suggestionList.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        // A recipient is preselected only when the handle extra is present; the protocol and name
        // extras are read only in that case.
        if (extras != null) {
            if (extras.getString(TO_HANDLE_INTENT_EXTRA) != null) {
                Enum protocol = ContactEntry.parseType(extras.getString(TO_PROTOCOL_INTENT_EXTRA));
                String handle = extras.getString(TO_HANDLE_INTENT_EXTRA);
                String name = extras.getString(TO_NAME_INTENT_EXTRA);
                Participant participant = new Participant(protocol, handle, null, new PersonName(name));
                recipientBar.addRecipient(participant);
            }
        }

        navigationBar.setTitle(getString(R.string.new_message));

        // The draft is created or taken here, after any preselected recipient is in the bar, so
        // its labels already include that recipient.
        messageInput.setText(getDraftMessage().getTitle());
    }


    @Override
    final protected int getLayoutId() {
        return R.layout.compose;
    }

    @Override
    final protected String getTitleText() {
        return getString(R.string.new_message);
    }

    private Draft conversation = null;
    ArrayList suggestions = new ArrayList();

    @Override
    final protected Draft getDraftMessage() {
        // The draft conversation is created once per activity and gets a fresh random UUID
        // address. A conversation handed over through pendingMessage is taken once and the
        // static is cleared, so a later compose screen starts empty.
        if (conversation == null) {
            if (pendingMessage != null) {
                conversation = pendingMessage;
                pendingMessage = null;
            } else {
                conversation = new Draft();
            }
            conversation.setAddress(UUID.randomUUID().toString());
        }
        // Labels are rebuilt from the bar on every call, so they follow added and removed
        // recipients, and equal recipients appear once.
        HashSet set = new HashSet();
        set.addAll(recipientBar.getRecipients());
        conversation.setLabels(set);
        return conversation;
    }

    @Override
    final protected boolean hasConversation() {
        // Always false: the compose screen has no existing conversation behind it.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        recipientBar.focusInput();

        // The instructions are marked as sent before the dialog opens, so a later resume does not
        // show them again.
        if (DalnoroApplication.getInstance().needsSendInstructions()) {
            DalnoroApplication.getInstance().markInstructionsSent();
            showRetryDialog(getString(R.string.use_any_email_address),
                getString(R.string.use_any_email_address_instructions),
                getString(R.string.use_any_mobile_number),
                getString(R.string.use_any_mobile_number_instructions));

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves with no enter animation while this screen slides down.
        overridePendingTransition(0, R.anim.slide_down);
    }

    /**
     * Dialog id handled by onCreateDialog; warnedSendToPhone is set by setWarnedSendToPhone and
     * saved across recreation.
     */
    final static int DIALOG_WARN_SMS = 500000;
    boolean warnedSendToPhone;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Message dialog with a more-info button and a send button, whose actions go to
            // ComposeDialogListener.
            case DIALOG_WARN_SMS: return new MessageDialog(this,
                getString(R.string.sending_to_mobile),
                getString(R.string.sending_to_mobile_instructions),
                getString(R.string.more_info),
                getString(R.string.send),
                new ComposeDialogListener(this));
            default: return super.onCreateDialog(id);
        }
    }

    @Override
    final protected void sendMessage() {

        // A phone recipient needs the warning only when the lookup cache says it is not a user;
        // recipients not yet looked up are skipped, so two phone numbers, one a known user and one
        // never looked up, send with no dialog.
        if (warnedSendToPhone) {
            super.sendMessage();
        } else {
            Set recipientsToWarn = new HashSet();
            for (Participant recipient : (ArrayList<Participant>)recipientBar.getRecipients()) {
                if (recipient.isPhone()) {
                    try {
                        if (!controller.getUserLookupCache().isUser(recipient)) {
                            recipientsToWarn.add(recipient);
                        }
                    } catch (NotLookedUpException e) {
                        // lookup failed; no warning for this recipient
                    }
                }
            }
            if (!recipientsToWarn.isEmpty()) {
                // Sending stops here; whether it continues is left to the dialog's listener.
                showDialog(DIALOG_WARN_SMS);
            } else {
                super.sendMessage();
            }
        }
    }

    @Override
    final protected void addToConversation (Draft message) {
        // The draft joins the group the sync client finds or creates for it.
        controller.getSyncClient().findOrCreateGroup(message).addDraft(message);
    }
    @Override
    final protected void resetInput() {
        // Resetting closes the compose screen instead of clearing its fields.
        finish();
    }

    @Override
    final protected boolean canSend() {
        // Besides the superclass conditions, at least one recipient is needed.
        return super.canSend() && !recipientBar.getRecipients().isEmpty();
    }

    @Override
    final protected boolean isLargeScreen() {
        return false;
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // The recipients key is written only when the bar has recipients; restore treats a missing
        // key as an empty bar.
        if (!recipientBar.getRecipients().isEmpty()) {
            outState.putString("recipients", recipientBar.toJson());
        }
        outState.putBoolean("didWarnSendToPhone", warnedSendToPhone);
    }

    @Override
    protected void onRestoreInstanceState (Bundle inState) {
        super.onRestoreInstanceState(inState);
        if (inState != null) {
            String json = inState.getString("recipients");
            if (json != null) {
                recipientBar.loadFromJson(json);
            }
            // getBoolean yields false when the key is absent.
            warnedSendToPhone = inState.getBoolean("didWarnSendToPhone");
        }
    }

    ListView suggestionList;
    private ComposeAutocompleteAdapter suggestionAdapter;
    RecipientBar recipientBar;

    @Override
    public final void onComplete () {
        updateSendButton();
        List recipients = recipientBar.getRecipients();
        if (!recipients.isEmpty()) {
            // Prefetching lets the lookup cache answer isUser before sendMessage runs, so fewer
            // phone recipients are skipped as not looked up.
            controller.getUserLookupCache().prefetch(recipients);
        }
    }

    @Override
    public final void onResponse(String term) {

        suggestions.clear();
        suggestionList.setVisibility(View.GONE);
        textBarArea.setVisibility(View.VISIBLE);
        textBarUnderPad.setVisibility(View.VISIBLE);

        // An empty term leaves the list hidden and the text bar showing. The suggestions replace
        // the text bar when at least one name matches; no match keeps the text bar.
        if (term.length() > 0) {
            HashSet result = ContactIndex.getInstance().searchNames(term);
            if (result.size() > 0) {
                suggestions.addAll(result);
                // Matches come from a HashSet with no order, so they are sorted by name before the
                // adapter is notified.
                Collections.sort(suggestions, new ContactNameComparator(this));
                  textBarArea.setVisibility(View.GONE);
                textBarUnderPad.setVisibility(View.GONE);
                suggestionList.setVisibility(View.VISIBLE);
            }
        }
        suggestionAdapter.notifyDataSetChanged();
    }
}
