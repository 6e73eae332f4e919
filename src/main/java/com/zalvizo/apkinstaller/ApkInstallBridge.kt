package com.zalvizo.apkinstaller

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Hands install statuses from [ApkInstallResultReceiver] (main thread) to the module: every status
 * becomes an onInstallStatus event, and the first one since [prepare] ends the wait of the install
 * worker in [awaitFirst].
 */
object ApkInstallBridge {
  @Volatile
  private var module: ApkInstallerModule? = null

  @Volatile
  private var first = CompletableFuture<String>()

  fun attach(module: ApkInstallerModule) {
    this.module = module
  }

  /** Arms a fresh wait; called before a session is committed. */
  fun prepare() {
    first = CompletableFuture()
  }

  fun report(status: String) {
    module?.emitInstall(status)
    first.complete(status)
  }

  /** The first status since [prepare], or null when none came within [timeoutMs]. */
  fun awaitFirst(timeoutMs: Long): String? =
    try {
      first.get(timeoutMs, TimeUnit.MILLISECONDS)
    } catch (timeout: TimeoutException) {
      null
    }
}
