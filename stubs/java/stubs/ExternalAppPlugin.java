// Stand-in for an outside application's plugin: the "crm" that CONFIG_CREATE_EXTERNAL / CONFIG_DELETE_EXTERNAL name.
package stubs;

import com.dalralia.android.common.adl.ui.buildconfig.FlagProvider;
import com.dalralia.android.common.adl.ui.buildconfig.ItemIdProvider;

/**
 * Stand-in for the plugin of an outside application that the configurator's create / delete
 * external actions call: it hands out a fixed item id and always allows the delete.
 */
public class ExternalAppPlugin implements ItemIdProvider, FlagProvider {
  public static final String ITEM_ID = "CRM-1001";

  @Override
  public String getName() {
    return "crm";
  }

  @Override
  public String getItemId() {
    return ITEM_ID;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
