/*
 * Lets callers mark an editor as having unsaved changes.
 */
package com.welriren.mgr.editors;

public interface ICommEditor {
  public void setDirty(boolean dirty);
}
