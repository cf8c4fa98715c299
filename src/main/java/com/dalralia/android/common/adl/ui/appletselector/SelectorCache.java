/*
 * Keeps parsed selector models in a process-wide singleton, keyed by selector URL and held through
 * soft references so the garbage collector may reclaim them under memory pressure. loadSelector
 * checks that map first, and only on a miss does it read the bytes from the appletSelectors
 * resource cache and parse them.
 */
package com.dalralia.android.common.adl.ui.appletselector;

import com.dalralia.android.common.errors.FileCache;
import com.dalralia.android.common.errors.ResourceCache;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class SelectorCache
{
   private static SelectorCache instance;
   private Map cache = new HashMap();

   public static SelectorCache getInstance()
   {
      if (instance == null)
         instance = new SelectorCache();
      return instance;
   }

   public static void reset()
   {
      instance = null;
   }

   /**
    * Returns null both when the URL was never loaded and when its model has been reclaimed, so
    * callers must be ready to load it again.
    */
   public final SelectorModel getCached(String selectorUrl)
   {
      SoftReference r = (SoftReference) cache.get(selectorUrl);
      return r != null ? (SelectorModel) r.get() : null;
   }

   /** Loads the selector model from the resource cache. */
   public final SelectorModel loadSelector(String selectorUrl) throws IOException, ParserConfigurationException, SAXException
   {
      SelectorModel selector = getCached(selectorUrl);
      if (selector == null)
      {
         // Load from the cache and parse it
         ResourceCache cache = (ResourceCache) FileCache.getInstance("appletSelectors");
         byte[] bytes = cache.getBytes(selectorUrl);
         String xml = new String(bytes, "UTF-8");

         selector = SelectorParser.parse(xml);
         this.cache.put(selectorUrl, new SoftReference(selector));
      }

      return selector;
   }
}
