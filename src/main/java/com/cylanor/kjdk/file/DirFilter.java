package com.cylanor.kjdk.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names that contain the filter text, so an empty filter accepts every name.
 */
public class DirFilter implements FilenameFilter
{
  private String filter;

  public DirFilter(String filter)
  {
    this.filter = filter;
  }

  public boolean accept(File dir, String name)
  {
    return name.indexOf(filter) != -1;
  }
}
