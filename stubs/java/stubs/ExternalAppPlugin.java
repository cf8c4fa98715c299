// Stand-in for an outside application's plugin: the "crm" that CONFIG_CREATE_EXTERNAL / CONFIG_DELETE_EXTERNAL name.
package stubs;

import com.dalralia.android.common.adl.ui.buildconfig.FlagProvider;
import com.dalralia.android.common.adl.ui.buildconfig.ItemIdProvider;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the plugin of an outside application that the configurator's create / delete
 * external actions call: each create gets a new item id (CRM-1001, CRM-1002, ...), and the delete
 * is always allowed.
 */
public class ExternalAppPlugin implements ItemIdProvider, FlagProvider {
  private final AtomicInteger nextId = new AtomicInteger(1001);

  @Override
  public String getName() {
    return "crm";
  }

  @Override
  public String getItemId() {
    return "CRM-" + nextId.getAndIncrement();
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
