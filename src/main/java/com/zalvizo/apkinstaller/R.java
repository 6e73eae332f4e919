package com.zalvizo.apkinstaller;

public final class R {
  private R() {}
}
