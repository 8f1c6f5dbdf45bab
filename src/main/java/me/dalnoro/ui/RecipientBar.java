package me.dalnoro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.dalnoro.R;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactIndex;
import me.dalnoro.contact.ContactType;
import me.dalnoro.contact.ConversationException;
import me.dalnoro.contact.Participant;
import me.dalnoro.contact.PersonName;
import me.dalnoro.contact.PhoneNumbers;

/**
 * Wrapping row of recipient pills followed by the input where an address or name is typed.
 */
public class RecipientBar extends ViewGroup {

	/** Whether Enter on invalid input marks the input with an error. */
	static boolean showInputErrors = true;

	EditText recipientInput;
	/**
	 * Participants in display order. Each has at most one entry by equals.
	 */
	List recipients = new ArrayList();
	/**
	 * Maps each participant to its pill button and is rebuilt on every refresh.
	 */
	Map pillViews = new HashMap();
	/** Set once backspace on the empty input has selected the last pill. */
	boolean backspaceArmed;
	/**
	 * notifyChanged and onInputChanged call this without a null check, so it must be set before
	 * recipients or input change.
	 */
	private ResponseListener listener;

	public RecipientBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		recipientInput = new EditText(context);
		recipientInput.setSingleLine(true);
		recipientInput.addTextChangedListener(new RecipientBarTextWatcher(this));
		recipientInput.setOnKeyListener(new RecipientBarKeyListener(this));
		recipientInput.setOnFocusChangeListener(new RecipientBarBlurListener(this));
		recipientInput.setOnClickListener(new RecipientBarInputClickListener(this));
		// The input is added first. refresh inserts pills before it, so the input always stays the
		// last child.
		addView(recipientInput);
		setOnClickListener(new RecipientBarFocusOnClickListener(this));
	}

	public void setRecipientListener(ResponseListener listener) {
		this.listener = listener;
	}

	public List getRecipients() {
		return recipients;
	}

	public void focusInput() {
		recipientInput.requestFocus();
	}

	public void addRecipient(Participant participant) {
		// A duplicate by equals is not added again, but the input is still cleared and listeners
		// are still notified.
		if (!recipients.contains(participant)) {
			recipients.add(participant);
		}
		recipientInput.setText("");
		refresh(this);
		notifyChanged();
	}

	/**
	 * Turns the typed text into a recipient: an e-mail address when it holds '@', else a phone
	 * number. Invalid text stays in the input, marked with an error when asked.
	 */
	void commitInput(boolean showError, boolean keepFocus) {
		// Whitespace-only input is trimmed to empty and ignored.
		String text = recipientInput.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		try {
			Enum type;
			String value;
			// Any '@' anywhere makes the text an e-mail address; everything else must validate as
			// a phone number.
			if (text.indexOf('@') != -1) {
				type = ContactType.MAILTO;
				value = PhoneNumbers.normalizeEmail(text);
			} else {
				type = ContactType.TEL;
				value = PhoneNumbers.validatePhone(text);
			}
			// When no name comes back for the normalized value, the raw typed text becomes the
			// display name.
			String name = ContactIndex.getInstance().fallbackName(new ContactEntry(type, value, null));
			addRecipient(new Participant(type, value, null, new PersonName(name != null ? name : text)));
			if (keepFocus) {
				focusInput();
			}
		} catch (ConversationException e) {
			// On invalid input nothing is added and the text stays in the input for editing.
			if (showError) {
				recipientInput.setError(getContext().getString(R.string.invalid_recipient));
			}
		}
	}

	void notifyChanged() {
		listener.onComplete();
	}

	void onInputChanged(String text) {
		listener.onResponse(text);
	}

	static boolean shouldRemoveLast(RecipientBar bar) {
		// Only an empty input with at least one recipient counts, so backspace inside typed text
		// still edits that text.
		return bar.recipientInput.getText().length() == 0 && !bar.recipients.isEmpty();
	}

	/** The first backspace selects the last pill; once armed, the next one removes it. */
	static void removeLast(RecipientBar bar) {
		if (bar.backspaceArmed) {
			bar.recipients.remove(bar.recipients.size() - 1);
			refresh(bar);
			bar.notifyChanged();
		} else {
			bar.backspaceArmed = true;
			// Posted rather than done inline, so the focus change runs after the current key
			// handling returns.
			bar.post(new RecipientBarFocusRunnable(bar));
		}
	}

	/** Rebuilds the pills from the recipient list, ahead of the input. */
	static void refresh(RecipientBar bar) {
		// Every rebuild disarms backspace, so each removal takes two fresh presses.
		bar.backspaceArmed = false;
		View focus = bar.findFocus();
		// Checked before the pills go, because removing a focused view loses its focus.
		boolean pillHadFocus = focus != null && focus != bar.recipientInput;
		// Removes every child except the last, which is the input. For example, 3 pills plus the
		// input is 4 children, so indices 0 to 2 are removed.
		bar.removeViews(0, bar.getChildCount() - 1);
		bar.pillViews.clear();
		for (int i = 0; i < bar.recipients.size(); i++) {
			Participant participant = (Participant) bar.recipients.get(i);
			Button pill = new Button(bar.getContext());
			pill.setText(participant.getPersonName().formatName());
			pill.setTag(participant);
			pill.setFocusableInTouchMode(true);
			pill.setOnKeyListener(new RecipientBarPillKeyListener(bar));
			pill.setOnFocusChangeListener(new RecipientBarFocusChangeListener(bar));
			pill.setOnClickListener(new RecipientBarFocusListener(bar));
			bar.pillViews.put(participant, pill);
			// Inserting at i keeps the pills in list order and ahead of the input.
			bar.addView(pill, i);
		}
		// Only a removed pill's focus goes back to the input; focus on its way to another field stays there.
		if (pillHadFocus) {
			bar.recipientInput.requestFocus();
		}
	}

	/**
	 * Each recipient becomes handle, protocol and name. On a JSONException, the entries put so far
	 * are returned.
	 */
	public String toJson() {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < recipients.size(); i++) {
				Participant participant = (Participant) recipients.get(i);
				JSONObject object = new JSONObject();
				object.put("handle", participant.getValue());
				object.put("protocol", ContactEntry.formatType(participant.getType()));
				object.put("name", participant.getPersonName().formatName());
				array.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	public void loadFromJson(String json) {
		try {
			// Parsing happens before the clear, so malformed JSON at the outset leaves the current
			// recipients untouched.
			JSONArray array = new JSONArray(json);
			recipients.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				recipients.add(new Participant(ContactEntry.parseType(object.getString("protocol")),
						object.getString("handle"), null, new PersonName(object.getString("name"))));
			}
			refresh(this);
			notifyChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height comes from a dry run of the same flow onLayout uses, so measuring and layout
		// agree.
		setMeasuredDimension(width, place(width, false));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l, true);
	}

	/** Flows the children into rows; the input takes the rest of the last row, or a row of its own. */
	private int place(int width, boolean layout) {
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == recipientInput) {
				// The input wraps when less than a third of the width is left. For example, width
				// 300 and x 220 leaves 80, under 100, so it wraps.
				if (width - x < width / 3) {
					x = 0;
					y += rowHeight;
					rowHeight = 0;
				}
				child.measure(MeasureSpec.makeMeasureSpec(width - x, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
			} else {
				// AT_MOST caps a pill at the full bar width.
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
				// x > 0 keeps an over-wide first pill on the current row rather than leaving an
				// empty row above it.
				if (x > 0 && x + child.getMeasuredWidth() > width) {
					x = 0;
					y += rowHeight;
					rowHeight = 0;
				}
			}
			if (layout) {
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
			x += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// Top of the last row plus its tallest child. With no pills this is just the input's
		// height.
		return y + rowHeight;
	}
}
