/*
 * Accepts a file name when it contains ".jpg" anywhere, ignoring case, so "IMG.JPG" passes and
 * ".jpeg" names do not.
 */
package com.peldeza.clouddevice;

import java.io.File;
import java.io.FilenameFilter;

final class JpegFilenameFilter implements FilenameFilter {

  final PhotoLoadTask task;

  JpegFilenameFilter(final PhotoLoadTask task) {
    this.task = task;
  }

  @Override
  public final boolean accept(final File dir, final String name) {
    return (name.toLowerCase().indexOf(".jpg") != -1);
  }

}
