package me.dalnoro.ui;

import java.util.Comparator;

import me.dalnoro.contact.Participant;

final class ContactNameComparator implements Comparator {

    // Outer instance reference.
    private ComposeActivity activity;

    /**
     * Stores an instance of the activity.
     *
     * @param activity an instance of ComposeActivity.
     */
    ContactNameComparator(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(Object a, Object b) {
        Participant contactA = (Participant) a;
        Participant contactB = (Participant) b;

        String nameA = contactA.getPersonName().getDisplayName();
        String nameB = contactB.getPersonName().getDisplayName();

        // Uses String.compareTo, so the order is case-sensitive by character code. A null display
        // name for the first contact throws.
        return nameA.compareTo(nameB);
    }
}
