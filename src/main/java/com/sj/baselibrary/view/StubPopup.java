package com.sj.baselibrary.view;

/**
 * A placeholder class whose only method always throws.
 */
public class StubPopup {
  public void execute() {
    // throw null raises a NullPointerException, so every call fails.
    throw null;
  }
}
