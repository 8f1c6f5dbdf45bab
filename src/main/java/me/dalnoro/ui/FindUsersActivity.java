/*
 * Asks the account's user lookup cache to prefetch every address-book key, shows a searching
 * indicator, and rebuilds the table when the cache calls update. startedLoading and doneLoading
 * are kept in instance state, so the prefetch is requested only while neither is set, and progress
 * is shown again after a restore in the middle of loading. The finished table lists the contacts
 * found to be users, sorted by preferred name under a count header, or a not-found message
 * instead, and always ends with a privacy note. The listener is registered only between onResume
 * and onPause.
 */
package me.dalnoro.ui;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.dalnoro.R;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactIndex;
import me.dalnoro.controller.NotLookedUpException;
import me.dalnoro.controller.UserLookupCache;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.controller.Updatable;
import me.dalnoro.ui.tableview.ClickableItem;
import me.dalnoro.ui.tableview.DisclosureItem;
import me.dalnoro.ui.tableview.SectionHeaderItem;
import me.dalnoro.ui.tableview.TableModel;
import me.dalnoro.ui.tableview.TitleItem;
import org.apache.commons.lang3.StringUtils;

/** Searches the address book for contacts who use Dalnoro and lists them. */
public class FindUsersActivity extends AbstractHudTableViewActivity implements Updatable {
    /**
     * Set only by update, and from then on buildTableModel fills the table.
     */
    private boolean doneLoading;
    /**
     * Set when the prefetch is requested, so later resumes do not request it again.
     */
    private boolean startedLoading;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        DalnoroApplication.getInstance().getAccount().getUserLookupCache().addListener(this);
        if (!startedLoading && !doneLoading) {
            startedLoading = true;
            Set contactEntryKeys = ContactIndex.getInstance().getKeys();
            DalnoroApplication.getInstance().getAccount().getUserLookupCache().prefetch(contactEntryKeys);
        }
        // Covers the first load and a restore that happened before update arrived.
        if (startedLoading && !doneLoading) {
            showProgress(getString(R.string.searching));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DalnoroApplication.getInstance().getAccount().getUserLookupCache().removeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("startedLoading", startedLoading);
        bundle.putBoolean("doneLoading", doneLoading);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            startedLoading = bundle.getBoolean("startedLoading");
            doneLoading = bundle.getBoolean("doneLoading");
        }
    }

    @Override
    protected final TableModel buildTableModel() {
        TableModel tableModel = new TableModel();
        // Before loading is done the model stays empty.
        if (doneLoading) {
            hideProgress();
            ContactIndex contactIndex = ContactIndex.getInstance();
            Map<String, ContactEntry> identities = new HashMap<String, ContactEntry>();
            UserLookupCache userLookupCache = DalnoroApplication.getInstance().getAccount().getUserLookupCache();
            for (ContactEntry contactEntry : (Set<ContactEntry>) ContactIndex.getInstance().getKeys()) {
                boolean isUser = false;
                try {
                    // An entry that was never looked up throws NotLookedUpException and is treated
                    // as not a user.
                    isUser = userLookupCache.isUser(contactEntry);
                } catch (NotLookedUpException notLookedUpException) {
                    /** Ignore these. */
                }
                if (isUser) {
                    String preferredName = contactIndex.preferredName(contactEntry);
                    // Entries with a blank preferred name are skipped entirely.
                    if (StringUtils.isNotBlank(preferredName)) {
                        // An existing email entry for the same name is kept
                        ContactEntry duplicate = identities.get(preferredName);
                        // An email entry, once stored, is never replaced, while any other entry is
                        // overwritten by a later one. For example, a phone entry followed by an
                        // email entry keeps the email, and email then phone also keeps the email.
                        if (duplicate == null || !duplicate.isEmail()) {
                            identities.put(preferredName, contactEntry);
                        }
                    }
                }
            }
            List<String> displayNames = new LinkedList<String>(identities.keySet());
            // Natural String order, which is case-sensitive.
            Collections.sort(displayNames);
            int userCount = displayNames.size();
            if (userCount > 0) {
                tableModel.addItem(new SectionHeaderItem(getString(R.string.contacts_using_dalnoro, Integer.valueOf(userCount))));
                for (String preferredName : displayNames) {
                    ContactEntry contactEntry = identities.get(preferredName);
                    ClickableItem item = new DisclosureItem(preferredName, contactEntry);
                    // Each row gets a ComposeRecipientClickListener.
                    item.setClickListener(new ComposeRecipientClickListener(this));
                    tableModel.addItem(item);
                }
            } else {
                tableModel.addItem(new SectionHeaderItem(getString(R.string.no_dalnoro_contacts_found, Integer.valueOf(userCount))));
                tableModel.addItem(new TitleItem(getString(R.string.no_dalnoro_contacts_found_instructions)));
            }
            // The privacy section comes after either branch.
            tableModel.addItem(new SectionHeaderItem(getString(R.string.privacy_guarantee, Integer.valueOf(userCount))));
            tableModel.addItem(new TitleItem(getString(R.string.privacy_guarantee_instructions, Integer.valueOf(userCount))));
        }
        return tableModel;
    }

    @Override
    public final void update() {
        // The flag is set before rebuilding because buildTableModel checks it; buildTableModel
        // also hides the progress indicator.
        doneLoading = true;
        tableView.setModel(buildTableModel());
    }
}
