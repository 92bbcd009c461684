// Stand-in for Firebase Realtime Database's snapshot: a copy of the node's value as Firebase hands
// it back (maps of String keys, Long or Double numbers, Boolean, String), or null for no data.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
