package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The roles that may see an ADL item, given as a comma-separated list such as "staff, admin".
 * A null or empty list allows everyone; otherwise one matching role is enough.
 */
public class AccessControlList {
  private List roles;
  
  public AccessControlList(String acl) {
    roles = new ArrayList();
    if (acl != null)
    {
      String[] names = acl.split(",");
      for (int i = 0; i < names.length; ++i)
      {
        String name = names[i].trim();
        if (name.length() > 0)
        {
          roles.add(name);
        }
      }
    }
  }
  
  public final boolean isAllowed(Set userRoles)
  {
    if (roles.isEmpty())
    {
      return true;
    }
    if (userRoles != null)
    {
      Iterator it = roles.iterator();
      while (it.hasNext())
      {
        if (userRoles.contains(it.next()))
        {
          return true;
        }
      }
    }
    return false;
  }
}
