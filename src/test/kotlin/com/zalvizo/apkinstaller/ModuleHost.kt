/*
 * Runs ApkInstallerModule under Robolectric as the Expo runtime would: an AppContext whose
 * callback records every event and passes it to onEvent, and calls of the module's functions by
 * name. device sets free space, install permission and the installed app's signer; answerInstall
 * plays the system installer by firing the session's status PendingIntent; Outcome lets a test
 * wait on a promise while the main looper keeps running.
 */
package com.zalvizo.apkinstaller

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import com.zalvizo.stubs.UpdateServer
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/** Does the Expo runtime's part for a test: hosts the module and records what it sends. */
class ModuleHost {
  val app: Application = RuntimeEnvironment.getApplication()
  /**
   * Thread-safe list, since events may arrive from other threads while a test reads it.
   */
  val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
  var onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }
  /**
   * appContext is set before any function can send an event.
   */
  private val definition = ApkInstallerModule().apply {
    appContext = AppContext(app) { name, body ->
      events += name to body
      onEvent(name, body)
    }
  }.definition()
  val updateDir = File(app.filesDir, "apk-update")
  val apk = File(updateDir, "zalvizo-update.apk")

  fun call(function: String): Any? = definition.call(function)

  /**
   * Returns at once; the outcome fills in whenever the module settles the promise.
   */
  fun callAsync(function: String, vararg args: Any?) = Outcome().also { definition.callAsync(function, it, *args) }

  fun statuses() = events.filter { it.first == "onInstallStatus" }.map { it.second["status"] }

  /** The device: free space, installs allowed, and the installed app signed by the release key. */
  fun device(freeBytes: Long = 1L shl 30, allowInstalls: Boolean = true, installedCert: ByteArray = releaseCert()) {
    // StatFs counts 4096-byte blocks: the default 1 GiB gives 262144 blocks.
    val blocks = (freeBytes / 4096).toInt()
    ShadowStatFs.registerStats(app.filesDir, blocks, blocks, blocks)
    shadowOf(app.packageManager).setCanRequestPackageInstalls(allowInstalls)
    val signingInfo = SigningInfo()
    shadowOf(signingInfo).setSignatures(arrayOf(Signature(installedCert)))
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo = signingInfo
  }

  /** Answers the committed session as the system's installer does, through its status receiver. */
  fun answerInstall(status: Int, outcome: Outcome) {
    // The downloaded file is deleted right after commit, when the module already waits.
    waitUntil(outcome) { !apk.exists() }
    // The newest session is the one to answer; with none there is nothing to send.
    val sessionId = app.packageManager.packageInstaller.allSessions.lastOrNull()?.sessionId ?: return
    val target = Intent(app, ApkInstallResultReceiver::class.java)
      .setAction("com.zalvizo.apkinstaller.INSTALL_STATUS")
      .setPackage(app.packageName)
    val answer = Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
      .putExtra(Intent.EXTRA_INTENT, Intent(CONFIRM_ACTION))
    // FLAG_NO_CREATE finds the PendingIntent already made for this session id and intent, failing
    // here if none exists; FLAG_MUTABLE lets send fill in the answer's extras.
    PendingIntent.getBroadcast(app, sessionId, target, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)!!
      .send(app, 0, answer)
    // Delivers the broadcast, and any screen it starts, on the main looper.
    idle()
  }

  private fun waitUntil(outcome: Outcome, condition: () -> Boolean) {
    // The wait fails the test after 30 seconds.
    val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
    while (!condition() && !outcome.done) {
      assertTrue("timed out", System.nanoTime() < deadline)
      // Keeps the main looper running so main-thread work goes on during the wait.
      idle()
      Thread.sleep(5)
    }
  }

  /** A promise as the app's JavaScript sees it; [await] runs the main looper while it waits. */
  inner class Outcome : Promise {
    private val latch = CountDownLatch(1)
    var value: Any? = null
    var code: String? = null
    var message: String? = null
    /**
     * True once resolve or reject has counted the latch down.
     */
    val done get() = latch.count == 0L

    override fun resolve(value: Any?) {
      this.value = value
      latch.countDown()
    }

    override fun reject(code: String, message: String?, cause: Throwable?) {
      this.code = code
      this.message = message
      latch.countDown()
    }

    fun await(): Outcome {
      // No condition of its own: waits only until the promise settles.
      waitUntil(this) { false }
      return this
    }
  }

  companion object {
    const val CONFIRM_ACTION = "android.content.pm.action.CONFIRM_INSTALL"
    val fixture = File("src/test/resources/update-40.apk")

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun releaseCert(): ByteArray = certificate(File("stubs/release-key.p12"), "release")

    fun certificate(keystore: File, alias: String): ByteArray {
      val keys = KeyStore.getInstance("PKCS12")
      // Both keystores share the server's password.
      keystore.inputStream().use { keys.load(it, UpdateServer.PASSWORD.toCharArray()) }
      return keys.getCertificate(alias).encoded
    }

    /**
     * Lowercase hex, two digits a byte, 64 characters in all.
     */
    fun sha256(file: File): String =
      MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    /** The update server stand-in on a free port, serving [folder] (the fixture is copied in). */
    fun server(folder: File): UpdateServer {
      fixture.copyTo(File(folder, fixture.name), overwrite = true)
      // Port 0 lets the system choose a free port; port() tells which.
      return UpdateServer(folder, 0, File("stubs/updates.example.p12"))
    }
  }
}
