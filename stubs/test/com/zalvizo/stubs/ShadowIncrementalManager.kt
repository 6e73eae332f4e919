// Stand-in for a part of Android that Robolectric lacks: a Robolectric shadow of the hidden
// IncrementalManager. Android's APK parser asks it whether a file descriptor is on an incremental
// file system; answering yes makes the parser read the APK with pread instead of a memory map,
// which Robolectric's file descriptors do not support. Registered in robolectric.properties.
package com.zalvizo.stubs

import java.io.FileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "android.os.incremental.IncrementalManager", isInAndroidSdk = false)
class ShadowIncrementalManager {
  companion object {
    @JvmStatic
    @Implementation
    fun isIncrementalFileFd(fd: FileDescriptor?): Boolean = true
  }
}
