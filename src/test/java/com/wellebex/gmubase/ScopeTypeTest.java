/*
 * Checks that Scope_type's static lookups by name and by index reverse each other for every
 * constant, and what they return for input they don't know.
 */
package com.wellebex.gmubase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;

import org.junit.Test;

/** The storage scopes' name and index lookups. */
public class ScopeTypeTest {

    @Test
    public void namesAndIndexesMapBothWays() {
        for (Scope_type t : Scope_type.values()) {
            assertEquals(t.getIndex(), Scope_type.getIndex(t.getName()));
            assertEquals(t.getName(), Scope_type.getName(t.getIndex()));
        }
        // The lowercase name "component" maps to index 2.
        assertEquals(2, Scope_type.getIndex("component"));
    }

    @Test
    public void unknownNameOrIndexOutsideRange() {
        // An unknown name, the same name in capitals and null all give 0, so 0 is the not-found
        // index and names match case-sensitively. getName gives null for 0 and for 4.
        assertEquals(0, Scope_type.getIndex("nope"));
        assertEquals(0, Scope_type.getIndex("COMPONENT"));
        assertEquals(0, Scope_type.getIndex(null));
        assertNull(Scope_type.getName(0));
        assertNull(Scope_type.getName(4));
    }
}
