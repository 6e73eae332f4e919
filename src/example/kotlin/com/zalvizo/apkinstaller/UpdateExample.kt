package com.zalvizo.apkinstaller

import android.content.pm.PackageInstaller
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: one update, end to end, with Robolectric as Android and the Expo stand-in as the
 * runtime. It does the host's part (the app's JavaScript and the device) and prints what the module
 * answers. Not a test: the README's test command leaves it out; the README says how to run it.
 * Inputs: -Durl, -Dsize, -Dsha256, -DversionCode, and -Dcancel to tap Cancel at the first progress.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateExample {
  private val host = ModuleHost()

  @Test
  fun run() {
    val cancel = System.getProperty("cancel") != null
    var cancelled = false
    host.onEvent = { name, body ->
      println("event $name $body")
      if (cancel && !cancelled && name == "onDownloadProgress") {
        cancelled = true
        println("cancelDownload (the user taps Cancel)")
        host.callAsync("cancelDownload")
      }
    }
    // The device: free space, installs not yet allowed for the app, the installed app signed
    // with the release key.
    host.device(allowInstalls = false)

    val info = host.call("getInstallerInfo") as Map<*, *>
    println("getInstallerInfo: $info")
    if (info["canRequestPackageInstalls"] == false) {
      if (!report("openUnknownAppSourcesSettings", host.callAsync("openUnknownAppSourcesSettings").await())) return
      printStartedScreen()
      println("the user allows installs from this app")
      shadowOf(host.app.packageManager).setCanRequestPackageInstalls(true)
    }

    val size = System.getProperty("size").toDouble()
    if (!report("download", host.callAsync("download", System.getProperty("url"), size).await())) return

    val install = host.callAsync("validateAndInstall", System.getProperty("sha256"), System.getProperty("versionCode").toDouble())
    // The system's installer asks the user to confirm, and the user confirms.
    host.answerInstall(PackageInstaller.STATUS_PENDING_USER_ACTION, install)
    if (!report("validateAndInstall", install.await())) return
    printStartedScreen()
    println("the user confirms the install")
    host.answerInstall(PackageInstaller.STATUS_SUCCESS, install)
  }

  private fun printStartedScreen() {
    val screen = shadowOf(host.app).nextStartedActivity
    println("screen started: ${screen.action} ${screen.dataString ?: ""}")
  }

  private fun report(function: String, outcome: ModuleHost.Outcome): Boolean {
    println(if (outcome.code == null) "$function: resolved ${outcome.value}" else "$function: rejected ${outcome.code}: ${outcome.message}")
    return outcome.code == null
  }
}
