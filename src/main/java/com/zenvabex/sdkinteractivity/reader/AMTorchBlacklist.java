/*
 * Decides torch support from the device model name. isSupported returns false only when the string
 * exactly matches a blacklisted entry.
 */
package com.zenvabex.sdkinteractivity.reader;

import java.util.LinkedList;
import java.util.List;

public class AMTorchBlacklist
{
  private static List<String> blacklist = new LinkedList<String>();
  
  static {
    blacklist.add("Nexus One");
    blacklist.add("Da Google Phone");
    blacklist.add("Acer Liquid");
    blacklist.add("HTC HD2");
    blacklist.add("ADR6300");
    blacklist.add("SPH-P100");
    // The repeated entries do not change the result of the contains check.
    blacklist.add("Nexus One");
    blacklist.add("Nexus One");
    blacklist.add("Ally");
  }
  
  public static boolean isSupported(String model)
  {
    return !blacklist.contains(model);
  }
}
