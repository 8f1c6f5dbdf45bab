/*
 * Runs the screen for one conversation: a list of its items under a header, a text bar for the
 * draft, and a send button. `onCreate` takes the conversation from the static `sharedConversation`
 * and wires the list, header, adapter and listeners. `onResume` and `onPause` attach and detach
 * this activity as the conversation's listener and sync parent, and `onPause` marks the
 * unprocessed items read. Photos reach the draft through action sheets and the camera or picker
 * result. A sent draft goes to the network, and the input is then reset.
 */
package me.dalnoro.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.dalnoro.R;
import me.dalnoro.contact.Attachment;
import me.dalnoro.contact.ChangeReason;
import me.dalnoro.contact.Draft;
import me.dalnoro.contact.Contact;
import me.dalnoro.contact.LocalAttachment;
import me.dalnoro.contact.ContactInfo;
import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.GroupListener;
import me.dalnoro.contact.Incoming;
import me.dalnoro.contact.ItemState;
import me.dalnoro.contact.Outgoing;
import me.dalnoro.controller.AvatarRenderer;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.controller.DalnoroManager;
import me.dalnoro.ui.actionsheet.ActionSheet;
import me.dalnoro.ui.actionsheet.ActionSheetBuilder;
import me.dalnoro.ui.actionsheet.ActionSheetListener;
import me.dalnoro.ui.util.DensityUtil;
import me.dalnoro.ui.util.ListChangeListener;
import me.dalnoro.ui.util.SizeObservableListView;
import org.apache.commons.lang3.StringUtils;

public class ConversationActivity extends NetworkingActivity implements GroupListener, ActionSheetListener, ListChangeListener {

    /**
     * Request codes and dialog ids must stay distinct from each other and from the header's own
     * dialog ids, because `onCreateDialog` and `onActivityResult` dispatch on them.
     */
    private static final int PHOTO_ACTIVITY_REQUEST_CODE = 8520;
    private static final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 5883;
    private static final int PHOTO_ATTACHMENT_DIALOG = 8901;
    private static final int EXISTING_ATTACHMENT_DIALOG = 8902;
    static final int FAILED_SEND_DIALOG = 8904;
    static final int FAILED_SEND_SINGLE_DIALOG = 8903;
    /**
     * The caller sets this before starting the activity, and `onCreate` copies it into
     * `conversation`.
     */
    public static Conversation sharedConversation = null;
    /**
     * Set by `onCreateContextMenu` for a long-pressed message and read by `onContextItemSelected`.
     * It is static, so it is shared by every instance.
     */
    protected static ContactInfo selectedItem = null;
    SizeObservableListView listView;
    ConversationAdapter adapter;
    protected EditText messageInput;
    protected View textBarArea;
    protected View textBarUnderPad;
    protected NavigationBar navigationBar;
    protected DalnoroManager controller;
    private Conversation conversation;
    private Button sendButton;
    private Button attachmentButton;
    // need to stash this for later when the activity result comes through...
    private String photoFilePath;
    private TextWatcher textWatcher = new ConversationTextWatcher(this);
    private ConversationHeader header;
    /**
     * The line count seen by the last resize, so `resizeTextBar` only relayouts when the count
     * changes unless forced.
     */
    private int lastLineCount = 0;
    /**
     * A failed draft waiting for its action sheet. `onCreateDialog` hands it to the sheet as
     * payload and then clears it.
     */
    Draft failedMessage;

    /**
     * A draft that already has an image gets the remove/preview sheet, and one without an image
     * gets the take/choose sheet.
     */
    void showAttachmentOptions() {
        if (getDraftMessage().hasImage()) {
            showDialog(EXISTING_ATTACHMENT_DIALOG);
        } else {
            showDialog(PHOTO_ATTACHMENT_DIALOG);
        }
    }

    void hideKeyboard() {
        // Moves focus off the text field before the soft keyboard is asked to hide.
        listView.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(messageInput.getApplicationWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        final Resources resources = getResources();
        // The background is set on the window before the content view is inflated, so the list's
        // empty areas show the conversation colour.
        window.setBackgroundDrawable(new ColorDrawable(resources.getColor(
                R.color.conversation_background)));
        controller = DalnoroApplication.getInstance().getAccount();
        // `requestWindowFeature` must run before `setContentView`, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        sendButton = navigationBar.getRightButton();
        sendButton.setText(getString(R.string.send));
        sendButton.setOnClickListener(new ConversationSendClickListener(this));
        // On large screens the right-hand send button is hidden, and sending goes through the
        // focus listener set just below.
        if (isLargeScreen()) {
            navigationBar.hideRightButton();
        } else {
            navigationBar.showRightButton();
        }
        textBarArea = findViewById(R.id.text_bar_area);
        textBarUnderPad = findViewById(R.id.text_bar_under_pad);
        messageInput = (EditText) findViewById(R.id.text_bar__edit_text);
        if (isLargeScreen()) {
            messageInput.setOnFocusChangeListener(new ConversationFocusListener(this));
        }
        messageInput.addTextChangedListener(textWatcher);
        attachmentButton = (Button) findViewById(R.id.text_bar__attachment_button);
        attachmentButton.setOnClickListener(new AttachmentClickListener(this));
        // Without a conversation, `listView`, `adapter`, `header` and `conversation` stay null.
        // The null checks in `onResume`, `onPause`, `scrollToEnd` and `onCreateDialog` rely on
        // this.
        if (hasConversation()) {
            conversation = sharedConversation;
            listView = (SizeObservableListView) findViewById(R.id.conversation__list_view);
            listView.setSizeChangedListener(this);
            header = (ConversationHeader) getLayoutInflater().inflate(R.layout.conversation_header, null);
            header.bind(controller, conversation, this);
            // The header is list position 0, so adapter indices are one less than list positions,
            // as in `onCreateContextMenu`.
            listView.addHeaderView(header);
            adapter = new ConversationAdapter(this, this, conversation);
            listView.setAdapter(adapter);
            registerForContextMenu(listView);
            listView.setOnItemClickListener(new ConversationItemClickListener(this));
            scrollToEnd();
            // Restores any unsent draft text into the input.
            messageInput.setText(conversation.getDraft().getTitle());
            controller.getAdManager().rotate();
            navigationBar.setOnClickListener(new ScrollToTopListener(this));
            navigationBar.setTitle(getTitleText());
        }
    }

    /**
     * Returns true here; subclasses can override it to build the screen without a conversation.
     */
    protected boolean hasConversation() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The text-size setting maps to sp: "small" gives 15, "medium" gives 17 and "large" gives
        // 18. Any other value keeps the default of 17.
        float size = 17;
        if (conversation != null) {
            // The listener is removed again in `onPause`, so group callbacks only arrive while the
            // screen is in the foreground.
            conversation.addListener(this);
            controller.getSyncClient().setParent(conversation);
            header.updateContactButton();
        }
        final String textSize = AppearanceActivity.getTextSize(this);
        if ("small".equals(textSize)) {
            size = 15;
        } else if ("medium".equals(textSize)) {
            size = 17;
        } else if ("large".equals(textSize)) {
            size = 18;
        }
        messageInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        navigationBar.setTitle(getTitleText());
        updateSendButton();
        updateAttachmentButton();
        // Posted so the resize runs after the text field has laid out its restored text and has a
        // real line count.
        messageInput.post(new ConversationResizeTextBarRunnable(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        String text = messageInput.getText().toString();
        // An empty input does not overwrite the draft title stored earlier.
        if (StringUtils.isNotEmpty(text)) {
            getDraftMessage().setTitle(text);
        }
        if (conversation != null) {
            conversation.removeListener(this);
            // The listener is always removed, but read-marking and clearing the sync parent only
            // happen while an account exists.
            if (DalnoroApplication.getInstance().hasAccount()) {
                // The drained unprocessed items are marked read both in the local controller and
                // on the network.
                final List<ContactInfo> read = conversation.drainUnprocessed();
                if (read != null && !read.isEmpty()) {
                    controller.markRead(read);
                    NetworkManager.getInstance().markRead(read);
                }
                controller.getSyncClient().setParent(null);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera writes to `photoFilePath`, so the path must survive the activity being
        // recreated while the camera app is in front. `onRestoreInstanceState` reads it back.
        outState.putString("photoFilePath", photoFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            photoFilePath = savedInstanceState.getString("photoFilePath");
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        // Each action-sheet branch builds and shows its sheet right here, and the ids passed to
        // the builder are the strings that `onSelected` dispatches on.
        if (id == PHOTO_ATTACHMENT_DIALOG) {
            dialog = new ActionSheet(this);
            ActionSheetBuilder builder = new ActionSheetBuilder();
            builder.addNormal(getString(R.string.take_photo), "takePhoto");
            builder.addNormal(getString(R.string.choose_existing_photo), "choosePhoto");
            ((ActionSheet) dialog).show(builder, this, null);
        } else if (id == EXISTING_ATTACHMENT_DIALOG) {
            dialog = new ActionSheet(this);
            ActionSheetBuilder builder = new ActionSheetBuilder();
            builder.addDestructive(getString(R.string.remove_attachment), "removeAttachment");
            builder.addNormal(getString(R.string.preview_photo), "previewPhoto");
            ((ActionSheet) dialog).show(builder, this, null);
        } else if (id == FAILED_SEND_SINGLE_DIALOG) {
            // If no failed draft is pending, `dialog` stays null and the call falls through to
            // `super.onCreateDialog`.
            if (failedMessage != null) {
                dialog = new ActionSheet(this);
                ActionSheetBuilder builder = new ActionSheetBuilder();
                builder.addDestructive(getString(R.string.stop_sending), "stopSending");
                ((ActionSheet) dialog).show(builder, this, null, failedMessage);
                failedMessage = null;
            }
        } else if (id == FAILED_SEND_DIALOG) {
            if (failedMessage != null) {
                dialog = new ActionSheet(this);
                ActionSheetBuilder builder = new ActionSheetBuilder();
                builder.addDestructive(getString(R.string.delete_message), "delete");
                builder.addNormal(getString(R.string.resend_message), "resend");
                ((ActionSheet) dialog).show(builder, this, getString(R.string.failed_send_instructions), failedMessage);
                failedMessage = null;
            }
        } else {
            // Any other id is offered to the header, which handles its call and contact dialogs.
            if (header != null) {
                dialog = header.createDialog(id);
            }
        }
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Only the header prepares dialogs on each showing, and the activity's own sheets are
        // fully built in `onCreateDialog`.
        if (header != null) {
            header.prepareDialog(id, dialog);
        }
    }

    /**
     * Returns true here, which hides the send button and adds the focus listener in `onCreate`;
     * subclasses can override it.
     */
    protected boolean isLargeScreen() {
        return true;
    }

    protected boolean canSend() {
        // Sending is allowed with non-blank text or with an image on the draft, so a photo alone
        // can be sent.
        return StringUtils.isNotBlank(messageInput.getText().toString())
                || getDraftMessage().hasImage();
    }

    private void updateAttachmentButton() {
        if (getDraftMessage().hasImage()) {
            // Assumes the draft attachment is always a LocalAttachment. Both the camera path and
            // the picker path in onActivityResult set one.
            final LocalAttachment attachment = (LocalAttachment) getDraftMessage().getImageAttachment();
            // Shows a small thumbnail of the attached image as the button background.
            Bitmap bitmap = controller.getContactStore().getMiniBitmap(attachment);
            attachmentButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            attachmentButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.attachment_button));
        }
    }

    protected final void updateSendButton() {
        if (canSend()) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    /**
     * Grows the text bar for up to three lines. For example, 1 line gives 50dp, 2 lines give 50dp
     * plus one line height, and 3 or more give 50dp plus two line heights. The bar area gets 5dp
     * more than the under-pad.
     */
    protected final void resizeTextBar(boolean force) {
        int lineCount = messageInput.getLineCount();
        if (lineCount != lastLineCount || force) {
            int addHeight = DensityUtil.dpToPx(50);
            if (lineCount == 2) {
                addHeight += messageInput.getLineHeight();
            } else if (lineCount >= 3) {
                addHeight += (messageInput.getLineHeight() * 2);
            }
            ViewGroup.LayoutParams padparams = textBarUnderPad.getLayoutParams();
            padparams.height = addHeight;
            textBarUnderPad.setLayoutParams(padparams);
            ViewGroup.LayoutParams paddingparams = textBarArea.getLayoutParams();
            paddingparams.height = addHeight + DensityUtil.dpToPx(5);
            textBarArea.setLayoutParams(paddingparams);
            // Recorded only after a relayout, so an unchanged count skips the next call unless
            // `force` is true.
            lastLineCount = lineCount;
        }
    }

    protected void addToConversation(Draft message) {
        conversation.addDraft(message);
    }

    protected void sendMessage() {
        final Draft msg = getDraftMessage();
        // The title is trimmed before sending, while `canSend` only checks that the text is
        // non-blank.
        msg.setTitle(messageInput.getText().toString().trim());
        // The draft is added to the conversation before any network call, so it shows in the list
        // while it sends.
        addToConversation(msg);
        // An attachment whose name is blank is uploaded first. The callback then sends
        // the message. Otherwise the message goes straight to the network.
        if (msg.hasImage() && StringUtils.isBlank(msg.getImageAttachment().getName())) {
            NetworkManager.getInstance().sendAttachment(msg, new AttachmentUploadCallback(this, msg));
        } else {
            sendToNetwork(msg);
        }
        // Runs right after the send is started, without waiting for the network callback.
        resetInput();
    }

    final void sendToNetwork(Draft msg) {
        // Also used by the "resend" action, so a failed draft goes back through the same callback.
        NetworkManager.getInstance().sendMessage(msg, new ConversationSendCallback(this, msg));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Cleared first, so a long press on a non-message item leaves no stale selection for
        // `onContextItemSelected`.
        selectedItem = null;
        if (view.getId() == listView.getId()) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // List position 0 is the header view, so the adapter index is `position - 1`.
            Object item = adapter.getItem(info.position - 1);
            if (item instanceof Incoming || item instanceof Outgoing) {
                selectedItem = (ContactInfo) item;
                menu.setHeaderTitle(getString(R.string.options));
                // All three items share the list's view id, so `onContextItemSelected` tells them
                // apart by title text.
                menu.add(0, view.getId(), 0, getString(R.string.copy_message_text));
                menu.add(0, view.getId(), 1, getString(R.string.forward_message));
                menu.add(0, view.getId(), 2, getString(R.string.delete_message));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        boolean selected = false;
        // check selected item was selected properly
        if (selectedItem != null) {
            // check for copy text
            if (aItem.getTitle().equals(getString(R.string.copy_message_text))) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(selectedItem.getTitle());
                selected = true;
            }
            // check for forward message
            if (aItem.getTitle().equals(getString(R.string.forward_message))) {
                if (selectedItem != null) {
                    Draft forwardedMessage = new Draft();
                    // incoming messages are forwarded with the conversation subject
                    String message = selectedItem.getTitle();
                    // An incoming message is rewrapped with the conversation subject. With no
                    // text, only the subject is passed, and the photo string is chosen by the
                    // argument count. An outgoing message keeps its text unchanged.
                    if (selectedItem instanceof Incoming) {
                        final String[] args;
                        if (message.length() > 0) {
                            args = new String[2];
                            args[0] = conversation.getSubject();
                            args[1] = message;
                        } else {
                            args = new String[1];
                            args[0] = conversation.getSubject();
                        }
                        if (selectedItem.hasImage()) {
                            if (args.length == 1) {
                                message = getString(R.string.sent_me_this_photo, args);
                            } else if (args.length == 2) {
                                message = getString(R.string.sent_me_this_photo_with_text, args);
                            }
                        } else {
                            message = getString(R.string.messaged_me, args);
                        }
                    }

                    // A forwarded photo is copied to a new timestamped jpg in the photo directory
                    // and attached as a local file with the original MIME type. If the directory,
                    // the bytes or the write fail, the message is forwarded without the photo.
                    if (selectedItem.hasImage()) {
                        final String localFile = String.format("%d.jpg", System.currentTimeMillis());
                        final String photoDirectory = getPhotoDirectory();
                        if (photoDirectory != null) {
                            final Attachment attachment = selectedItem.getImageAttachment();
                            final byte[] attachmentPhoto = controller.getContactStore().loadBytes(attachment, null);
                            if (attachmentPhoto != null) {
                                // This reuses the `photoFilePath` field that the camera flow also
                                // writes.
                                photoFilePath = photoDirectory + File.separator + localFile;
                                try {
                                    FileOutputStream out = new FileOutputStream(photoFilePath);
                                    try {
                                        out.write(attachmentPhoto);
                                    } finally {
                                        out.close();
                                    }
                                    LocalAttachment address = new LocalAttachment();
                                    address.setValue(photoFilePath);
                                    address.setMimeType(attachment.getMimeType());
                                    forwardedMessage.addAttachment(address);
                                } catch (IOException e) {
                                    // noop
                                }
                            }
                        }
                    }
                    forwardedMessage.setTitle(message);
                    // The draft is handed to `ComposeActivity` through its static field before
                    // that activity is started.
                    ComposeActivity.pendingMessage = forwardedMessage;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName(ConversationActivity.this, ComposeActivity.class.getName());
                    ConversationActivity.this.startActivity(intent);
                    ConversationActivity.this.overridePendingTransition(R.anim.slide_up, R.anim.hold);
                }
                selected = true;
            }
            // check for delete
            if (aItem.getTitle().equals(getString(R.string.delete_message))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ConversationActivity.this);
                builder.setMessage(getString(R.string.delete_message_warning))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.delete), new ConversationDeleteDialogListener(this))
                        .setNegativeButton(getString(R.string.cancel), new ConversationDeleteCancelListener(this))
                        .setTitle(getString(R.string.delete))
                        .setIcon(R.drawable.ic_dialog_alert_holo_dark);
                AlertDialog alert = builder.create();
                alert.show();
                selected = true;
            }
        }
        return selected;
    }

    protected final void deleteMessage(ContactInfo message) {
        List<ContactInfo> messages = new ArrayList<ContactInfo>();
        messages.add(message);
        // The item is removed from the in-memory conversation and then deleted through the
        // controller.
        conversation.removeItem(message);
        controller.deleteItems(messages);
        // If only a one-item window remains and older items can be loaded, the header loads more
        // instead of closing. Otherwise, an emptied conversation is removed from sync and the
        // screen finishes.
        if (conversation.getWindowSize() == 1 && conversation.needsLoad()) {
            header.loadMore();
        } else {
            if (conversation.isEmpty()) {
                controller.getSyncClient().removeGroup(conversation);
                finish();
            }
        }
    }

    protected void resetInput() {
        // Invalidating the draft after a send means the next `getDraftMessage` does not return the
        // draft already handed to the network.
        conversation.invalidateDraft();
        messageInput.setText("");
        updateAttachmentButton();
    }

    protected int getLayoutId() {
        return R.layout.conversation;
    }

    /**
     * A multi-recipient title is the first recipient's name plus a suffix. With 2 recipients the
     * suffix carries the second name, and with 4 it carries the count 3. At least one primary
     * recipient is required because `iter.next()` is called unchecked.
     */
    protected String getTitleText() {
        String title;
        if (conversation.isMultiRecipient()) {
            StringBuilder sb = new StringBuilder();
            Set<Contact> recipients = conversation.getPrimaryRecipients();
            Iterator<Contact> iter = recipients.iterator();
            sb.append(iter.next().getDisplayName());
            if (recipients.size() == 2) {
                sb.append(getString(R.string.and_n, iter.next().getDisplayName()));
            } else {
                sb.append(getString(R.string.and_n_others, recipients.size() - 1));
            }
            title = sb.toString();
        } else {
            title = conversation.getSubject();
        }
        return title;
    }

    protected Draft getDraftMessage() {
        return conversation.getDraft();
    }

    /**
     * Both scroll helpers post to the list so they run after the pending layout pass.
     */
    private void scrollToEnd() {
        if (listView != null) {
            listView.post(new ConversationScrollSelectRunnable(this));
        }
    }

    final void refreshListDelayed() {
        if (listView != null) {
            listView.post(new ConversationScrollRunnable(this));
        }
    }

    @Override
    public final void onGroupRefresh(Conversation conversation, ChangeReason reason) {
        // The adapter is always refreshed, and the delayed scroll only runs for REFRESH and
        // SENDING changes.
        adapter.notifyDataSetChanged();
        if (reason == ChangeReason.REFRESH || reason == ChangeReason.SENDING) {
            refreshListDelayed();
        }
    }

    @Override
    public final void onGroupStateChanged(Conversation conversation, ItemState state) {
        adapter.notifyDataSetChanged();
        if (state == ItemState.FAILED_SEND) {
            refreshListDelayed();
        }
    }

    @Override
    public final void onHeightChanged(int dimension) {
        // Only a size drop of more than 128 scrolls to the end, so small changes leave the scroll
        // position alone.
        if (dimension < -128) {
            scrollToEnd();
        }
    }

    @Override
    public final void onSelected(ActionSheet sheet, Object id) {
        // Ids are compared by reference with the same string literals passed to
        // `ActionSheetBuilder` in `onCreateDialog`.
        if (id == "takePhoto") {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final String photoDirectory = getPhotoDirectory();
            // Without a photo directory the camera is not launched.
            if (photoDirectory != null) {
                final String localFile = String.format("%d.jpg", System.currentTimeMillis());
                // The path is kept in the field so `onActivityResult` can attach the file the
                // camera wrote.
                photoFilePath = photoDirectory + File.separator + localFile;
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoFilePath)));
                startActivityForResult(cameraIntent, PHOTO_ACTIVITY_REQUEST_CODE);
            }
        } else if (id == "choosePhoto") {
            Intent photoPicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPicker, SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
        } else if (id == "removeAttachment") {
            getDraftMessage().clearAttachments();
            updateAttachmentButton();
            updateSendButton();
        } else if (id == "previewPhoto") {
            final LocalAttachment address = (LocalAttachment) getDraftMessage().getImageAttachment();
            // The preview action only appears when the draft has an image, so the attachment is
            // expected to be present.
            assert address != null;
            Bitmap bitmap = AvatarRenderer.decodeFile(address.getValue());
            if (bitmap != null) {
                // hand the bitmap to PreviewActivity through its static field
                PreviewActivity.bitmap = bitmap;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName(ConversationActivity.this, PreviewActivity.class.getName());
                ConversationActivity.this.startActivity(intent);
            }
        } else if (id == "delete") {
            // For "delete", "resend" and "stopSending", the payload is the failed draft passed to
            // the sheet in `onCreateDialog`.
            conversation.removeDraft((Draft) sheet.getPayload());
        } else if (id == "resend") {
            sendToNetwork((Draft) sheet.getPayload());
        } else if (id == "stopSending") {
            ((Draft) sheet.getPayload()).markDeleted();
        }
    }

    /**
     * Returns the Dalnoro folder on external storage and creates it if needed. Returns null when it
     * cannot be created, and callers then skip the photo.
     */
    private static String getPhotoDirectory() {
        String photoDirectory = Environment.getExternalStorageDirectory() + File.separator + "Dalnoro";
        File outputDirectory = new File(photoDirectory);
        // `mkdirs` is only attempted when the folder is missing, and an existing folder is
        // returned as is.
        if (!outputDirectory.exists()) {
            if (!outputDirectory.mkdirs()) {
                Log.e("DALNORO", "ERROR: Could not create photo directory in external storage.");
                photoDirectory = null;
            }
        }
        return photoDirectory;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result attaches nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_ACTIVITY_REQUEST_CODE:
                    LocalAttachment address = new LocalAttachment();
                    // Uses the path chosen in `onSelected`, or the path restored after recreation.
                    // The MIME type is fixed as JPEG.
                    address.setValue(photoFilePath);
                    address.setMimeType("image/jpeg");
                    getDraftMessage().addAttachment(address);
                    updateAttachmentButton();
                    break;
                case SELECT_IMAGE_ACTIVITY_REQUEST_CODE:
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The picker returns a content URI, and the file path is read from the
                    // MediaStore DATA column of its first row.
                    Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    final String filePath = cursor.getString(columnIndex);
                    address = new LocalAttachment();
                    address.setValue(filePath);
                    address.setMimeType("image/jpeg");
                    getDraftMessage().addAttachment(address);
                    updateAttachmentButton();
                    break;
            }
        }
    }

}
