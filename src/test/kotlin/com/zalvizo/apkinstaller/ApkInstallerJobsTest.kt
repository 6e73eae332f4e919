/*
 * Runs each job once through ModuleHost, as the Expo runtime would: a test calls module functions
 * by name, answers the installer through ApkInstallResultReceiver where a job installs, and checks
 * the promise outcome, the recorded events and the files and screens left behind. A fresh HTTPS
 * update server in a temporary folder is opened before and closed after each test.
 */
package com.zalvizo.apkinstaller

import android.content.Intent
import android.content.pm.PackageInstaller
import android.provider.Settings
import com.zalvizo.apkinstaller.ModuleHost.Companion.CONFIRM_ACTION
import com.zalvizo.apkinstaller.ModuleHost.Companion.fixture
import com.zalvizo.stubs.UpdateServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One test a job of ../shared/JOBS.md, through the module as the Expo runtime drives it. */
@RunWith(RobolectricTestRunner::class)
class ApkInstallerJobsTest {
  /**
   * Folder that the update server serves; JUnit deletes it after each test.
   */
  @get:Rule
  val served = TemporaryFolder()
  private val host = ModuleHost()
  private lateinit var server: UpdateServer
  /**
   * Sizes go in as Double, as JavaScript numbers do.
   */
  private val size = fixture.length().toDouble()
  /**
   * A getter, because the server and its free port exist only once startServer has run.
   */
  private val url get() = "https://updates.example:${server.port()}/${fixture.name}"

  @Before
  fun startServer() {
    server = ModuleHost.server(served.root)
  }

  @After
  fun stopServer() = server.close()

  @Test
  fun getInstallerInfoReportsTheAppAndDevice() {
    host.device(allowInstalls = false)
    val expected = mapOf(
      "available" to true,
      "sdkInt" to 35,
      "packageName" to "com.zalvizo.app",
      "permissionDeclared" to true,
      "canRequestPackageInstalls" to false,
    )
    assertEquals(expected, host.call("getInstallerInfo"))
    shadowOf(host.app.packageManager).setCanRequestPackageInstalls(true)
    // Only canRequestPackageInstalls follows the package manager's setting; the other entries must
    // stay the same.
    assertEquals(expected + ("canRequestPackageInstalls" to true), host.call("getInstallerInfo"))
  }

  @Test
  fun openUnknownAppSourcesSettingsStartsTheScreenForTheApp() {
    assertNull(host.callAsync("openUnknownAppSourcesSettings").await().code)
    val started = shadowOf(host.app).nextStartedActivity
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.action)
    // The settings screen is aimed at this app through a package: URI.
    assertEquals("package:com.zalvizo.app", started.dataString)
  }

  @Test
  fun downloadWritesTheUpdateAndReportsProgress() {
    host.device()
    assertNull(host.callAsync("download", url, size).await().code)
    val last = host.events.last { it.first == "onDownloadProgress" }.second
    // The last progress event must report the whole file, with bytesRead equal to bytesTotal.
    assertEquals(mapOf("bytesRead" to size, "bytesTotal" to size), last)
    assertArrayEquals(fixture.readBytes(), host.apk.readBytes())
  }

  @Test
  fun validateAndInstallCommitsTheCheckedUpdate() {
    host.device()
    assertNull(host.callAsync("download", url, size).await().code)
    val install = host.callAsync("validateAndInstall", ModuleHost.sha256(fixture), 40.0)
    host.answerInstall(PackageInstaller.STATUS_PENDING_USER_ACTION, install)
    // The promise resolves with the first status, pending_user_action, while the user still has to
    // confirm.
    assertEquals("pending_user_action", install.await().value)
    assertEquals(CONFIRM_ACTION, shadowOf(host.app).nextStartedActivity.action)
    // Later statuses still reach the host as events after the promise has settled.
    host.answerInstall(PackageInstaller.STATUS_SUCCESS, install)
    assertEquals(listOf("pending_user_action", "success"), host.statuses())
    assertFalse(host.apk.exists())
  }

  @Test
  fun cancelDownloadStopsTheRunningDownload() {
    host.device()
    // Cancel is called from inside a progress event, while the download runs.
    host.onEvent = { name, _ -> if (name == "onDownloadProgress") host.callAsync("cancelDownload") }
    assertEquals("CANCELLED", host.callAsync("download", url, size).await().code)
    // A cancelled download leaves no partial file behind.
    assertEquals(emptyList<String>(), host.updateDir.list()!!.toList())
  }

  @Test
  fun installStatusBroadcastReachesTheHost() {
    host.call("getInstallerInfo")
    host.app.sendBroadcast(
      Intent(host.app, ApkInstallResultReceiver::class.java)
        .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
        .putExtra(Intent.EXTRA_INTENT, Intent(CONFIRM_ACTION)),
    )
    // The broadcast is delivered on the main looper, so the looper must run before checking.
    ModuleHost.idle()
    assertEquals(listOf("pending_user_action"), host.statuses())
    val started = shadowOf(host.app).nextStartedActivity
    assertEquals(CONFIRM_ACTION, started.action)
    // The receiver starts the screen from a non-activity context, which needs
    // FLAG_ACTIVITY_NEW_TASK.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
  }
}
