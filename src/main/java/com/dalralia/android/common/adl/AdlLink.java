/*
 * Holds a link's title, type, URL and target. They are either copied from SAX attributes or built
 * by parseLinks from delimited text, which always gives links the type "web".
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class AdlLink {
  private String title;
  private String type;
  private String url;
  private String target;

  public AdlLink(Attributes attrs) {
    title = attrs.getValue("title");
    type = attrs.getValue("type");
    url = attrs.getValue("url");
    target = attrs.getValue("target");
  }
  
  private AdlLink(String title, String type, String url, String target) {
    this.title = title;
    this.type = type;
    this.url = url;
    this.target = target;
  }
  
  public final String getTitle() {
    return title;
  }
  
  public final String getUrl()
  {
    return url;
  }
  
  public final String getTarget()
  {
    return target;
  }
  
  /**
   * Splits data into records on any character of recordSeparator, then each record into fields on
   * any character of fieldSeparator, and takes title, URL and target from the first three fields.
   * Records with fewer than three fields are skipped and extra fields ignored; empty fields vanish
   * because StringTokenizer merges adjacent separators. For example, "A,u1,_self;B,u2" with ";"
   * and "," yields one link. Null or empty data gives an empty list.
   */
  public static List parseLinks(String data, String recordSeparator, String fieldSeparator) {
    List links = new ArrayList();
    if (data != null && !data.equals(""))
    {
      StringTokenizer tokenizer = new StringTokenizer(data, recordSeparator);
      while (tokenizer.hasMoreTokens())
      {
        String record = tokenizer.nextToken();
        StringTokenizer recordTokenizer = new StringTokenizer(record, fieldSeparator);
        if (recordTokenizer.hasMoreTokens())
        {
          String title = recordTokenizer.nextToken();
          if (recordTokenizer.hasMoreTokens())
          {
            String url = recordTokenizer.nextToken();
            if (recordTokenizer.hasMoreTokens())
            {
              String target = recordTokenizer.nextToken();
              links.add(new AdlLink(title, "web", url, target));
            }
          }
        }
      }
    }
    return links;
  }
  
}
