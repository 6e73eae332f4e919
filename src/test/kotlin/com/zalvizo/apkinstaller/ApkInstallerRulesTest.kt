/*
 * Checks the refusals that download and validateAndInstall must give, each as the promise's reject
 * code: unsafe URLs, bad sizes and full storage, a second update while one runs, and updates
 * failing the digest, parse, signer or version check. Each test starts with 1 GiB free, installs
 * allowed and the release certificate installed; the helpers return the reject code, null on
 * resolve.
 */
package com.zalvizo.apkinstaller

import android.content.pm.PackageInstaller
import com.zalvizo.apkinstaller.ModuleHost.Companion.fixture
import com.zalvizo.apkinstaller.ModuleHost.Companion.sha256
import com.zalvizo.stubs.UpdateServer
import java.io.File
import kotlin.random.Random
import org.junit.After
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

/** The rules that the jobs rest on, through the module as the Expo runtime drives it. */
@RunWith(RobolectricTestRunner::class)
class ApkInstallerRulesTest {
  @get:Rule
  val served = TemporaryFolder()
  private val host = ModuleHost()
  private lateinit var server: UpdateServer
  private val size = fixture.length().toDouble()

  @Before
  fun startServer() {
    server = ModuleHost.server(served.root)
    host.device()
  }

  @After
  fun stopServer() = server.close()

  /**
   * The host parameter shadows the host field inside this function.
   */
  private fun url(path: String = fixture.name, host: String = "updates.example") = "https://$host:${server.port()}/$path"

  private fun download(url: String = url(), size: Double = this.size) = host.callAsync("download", url, size).await().code

  private fun install(sha: String = sha256(fixture), version: Double = 40.0) =
    host.callAsync("validateAndInstall", sha, version).await().code

  @Test
  fun downloadOnlyFromHttpsOnTheUpdateHost() {
    assertEquals("UNSAFE_URL", download(url().replace("https:", "http:")))
    // A name that only ends in updates.example is not the update host.
    assertEquals("UNSAFE_URL", download(url(host = "xupdates.example")))
    // A redirect off the update host is refused; one to an upper-case cdn subdomain with a
    // trailing dot is followed.
    assertEquals("UNSAFE_URL", download(url("redirect?to=https://example.com/${fixture.name}")))
    assertNull(download(url("redirect?to=" + url(host = "CDN.UPDATES.EXAMPLE."))))
  }

  @Test
  fun downloadChecksSizeAndSpace() {
    // Zero, negative, fractional, too large and NaN sizes are all refused with SIZE.
    for (bad in listOf(0.0, -1.0, 1.5, 3e9, Double.NaN)) assertEquals("SIZE", download(size = bad))
    // A declared size one byte over what the server sends fails as NETWORK and leaves no file.
    assertEquals("NETWORK", download(size = size + 1))
    assertEquals(emptyList<String>(), host.updateDir.list()!!.toList())
    // 32 MiB free, 8192 blocks of 4096 bytes.
    host.device(freeBytes = 32L shl 20)
    assertEquals("ENOSPC", download())
  }

  @Test
  fun oneUpdateRunsAtATime() {
    val second = mutableListOf<String?>()
    // The guard makes this run on the first event only.
    host.onEvent = { _, _ ->
      if (second.isEmpty()) {
        second += host.callAsync("download", url(), size).code
        second += host.callAsync("validateAndInstall", sha256(fixture), 40.0).code
      }
    }
    assertNull(download())
    // code is read right after callAsync, so both refusals must come before those calls return.
    assertEquals(listOf("INSTALL", "INSTALL"), second)
  }

  @Test
  fun validateAndInstallRefusesWhatDoesNotCheckOut() {
    host.device(allowInstalls = false)
    assertNull(download())
    assertEquals("PERMISSION", install())
    host.device()
    assertEquals("SHA256", install(sha = "0".repeat(64)))
    // A refused digest leaves no downloaded file.
    assertFalse(host.apk.exists())

    // 4096 seeded random bytes: the digest matches, but they are no APK.
    val junk = File(served.root, "junk.apk").apply { writeBytes(Random(1).nextBytes(4096)) }
    assertNull(download(url(junk.name), junk.length().toDouble()))
    assertEquals("PACKAGE", install(sha = sha256(junk)))

    // The installed app is now signed with the server's certificate, not the release key.
    host.device(installedCert = ModuleHost.certificate(File("stubs/updates.example.p12"), "updates.example"))
    assertNull(download())
    assertEquals("CERT", install())

    assertNull(download())
    // A different version code is refused; so is the same update once the installed app has
    // version code 40.
    assertEquals("VERSION", install(version = 41.0))
    shadowOf(host.app.packageManager).getInternalMutablePackageInfo(host.app.packageName).longVersionCode = 40
    assertNull(download())
    assertEquals("VERSION", install())
  }

  @Test
  fun installerFailureRejectsInstall() {
    assertNull(download())
    val outcome = host.callAsync("validateAndInstall", sha256(fixture), 40.0)
    // The installer's failure rejects with INSTALL and is reported once as failed.
    host.answerInstall(PackageInstaller.STATUS_FAILURE, outcome)
    assertEquals("INSTALL", outcome.await().code)
    assertEquals(listOf("failed"), host.statuses())
  }
}
