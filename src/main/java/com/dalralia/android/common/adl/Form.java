package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * A form: its input fields, where and how they are sent, and how the reply is shown. The method
 * defaults to "get" and the return type to "web"; maxrows defaults to 0.
 */
public class Form {
  private String action;
  private String method;
  private String returnType;
  private String url;
  private int maxRows;
  private List inputs;
  
  public Form(Attributes attrs) {
    action = attrs.getValue("action");
    method = attrs.getValue("method");
    if (method == null)
    {
      method = "get";
    }
    returnType = attrs.getValue("returntype");
    if (returnType == null)
    {
      returnType = "web";
    }
    url = attrs.getValue("url");
    String str = attrs.getValue("maxrows");
    if (str != null && !str.equals(""))
    {
      try
      {
        maxRows = Integer.parseInt(str);
      }
      catch (NumberFormatException e) { }
    }
    inputs = new ArrayList();
  }
  
  public final void addInput(AdlField input)
  {
    inputs.add(input);
  }
  
  public final List getInputs()
  {
    return inputs;
  }
  
  public final String getAction()
  {
    return action;
  }
  
  public final String getMethod()
  {
    return method;
  }
  
  public final String getReturnType()
  {
    return returnType;
  }
  
  public final String getUrl()
  {
    return url;
  }
  
  public final int getMaxRows()
  {
    return maxRows;
  }
}
