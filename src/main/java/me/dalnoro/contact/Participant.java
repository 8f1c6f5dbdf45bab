/*
 * Contact entry that also carries the person name it was seen with.
 */
package me.dalnoro.contact;

public final class Participant extends ContactEntry {
    PersonName personName;

    public Participant(Enum type, String value, String formattedValue, PersonName name) {
        super(type, value, formattedValue);
        personName = name;
    }

    public final PersonName getPersonName() {
        return personName;
    }
}
