/*
 * Pins down AccessControlList.isAllowed: a list that is null, empty or only separators and blanks
 * admits any role set, even null; otherwise one role in common with the comma-separated list
 * admits, and an empty or null set is refused.
 */
package com.dalralia.android.common.adl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class AccessControlListTest {

  private static Set roles(String... names) {
    return new HashSet(Arrays.asList(names));
  }

  @Test
  public void nullOrEmptyAllowsEveryone() {
    assertTrue(new AccessControlList(null).isAllowed(Collections.EMPTY_SET));
    assertTrue(new AccessControlList("").isAllowed(roles()));
    // Blanks and commas alone count as no roles listed, so a null role set still passes.
    assertTrue(new AccessControlList(" , ").isAllowed(null));
  }

  @Test
  public void oneMatchingRoleIsEnough() {
    AccessControlList acl = new AccessControlList("staff, admin");
    assertTrue(acl.isAllowed(roles("admin")));
    assertTrue(acl.isAllowed(roles("guest", "staff")));
    assertFalse(acl.isAllowed(roles("guest")));
    assertFalse(acl.isAllowed(roles()));
    assertFalse(acl.isAllowed(null));
  }
}
