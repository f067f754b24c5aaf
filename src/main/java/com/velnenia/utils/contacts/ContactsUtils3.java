package com.velnenia.utils.contacts;

/**
 * Marks the pre-level-5 contacts path of NGNContacts (legacy "people" columns), which reads the
 * cursor itself and needs nothing from this class.
 */
public class ContactsUtils3 {
}
