/*
 * Loads a selector model through SelectorCache in run and hands it over in deliverResult. On
 * success deliverResult shows the content area and passes the model and the saved state bundle to
 * showSelector; on error it hides the content and shows a user message.
 */
package com.dalralia.android.common.adl.ui.appletselector;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.errors.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

final class SelectorLoadTask extends BackgroundTask
{
   private String selectorUrl;
   private Bundle bundle;
   private SelectorModel selector;

   public SelectorLoadTask(String selectorUrl, Bundle bundle)
   {
      this.selectorUrl = selectorUrl;
      // The bundle may be null on a first launch; showSelector restores form state only when it is
      // not null.
      this.bundle = bundle;
   }

   @Override
   public final void run() throws IOException, ParserConfigurationException, SAXException
   {
      // Load from the cache and parse it
      selector = SelectorCache.getInstance().loadSelector(selectorUrl);
   }

   @Override
   public final void deliverResult(Activity activity)
   {
      // The cast assumes the task was dispatched by AppletSelectorActivity, as onCreate does.
      AppletSelectorActivity fh = (AppletSelectorActivity) activity;
      if (getError() == null)
      {
         fh.findViewById(ViewIds.selectorContent).setVisibility(View.VISIBLE);
         fh.findViewById(ViewIds.errorArea).setVisibility(View.GONE);
         fh.showSelector(selector, bundle);
      }
      else
      {
         fh.findViewById(ViewIds.selectorContent).setVisibility(View.GONE);

         View errorArea = fh.findViewById(ViewIds.errorArea);
         TextView statusMessage = (TextView) fh.findViewById(ViewIds.errorMessage);

         errorArea.setVisibility(View.VISIBLE);
         statusMessage.setText(ErrorMessages.getUserMessage(getError()));
      }
   }
   
}
