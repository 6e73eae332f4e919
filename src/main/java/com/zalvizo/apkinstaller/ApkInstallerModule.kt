/*
 * Downloads an APK update over HTTPS from one allowed host, verifies it against the installed app
 * and hands it to the system PackageInstaller, all exposed to JavaScript as an Expo module. The
 * expected flow is getInstallerInfo, then openUnknownAppSourcesSettings if needed, then download,
 * then validateAndInstall. The download writes a partial file and renames it to the final file
 * only after an exact-size transfer; validateAndInstall reads that final file, so it must follow a
 * successful download. The two blocking jobs share a busy flag, so only one runs at a time, and a
 * token counter that cancelDownload bumps to stop them.
 */
package com.zalvizo.apkinstaller

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.floor

class ApkInstallerModule : Module() {
  /**
   * Generation counter for cancellation. Each job captures the value when it starts and aborts
   * when it differs; it is never reset, so a cancel affects only jobs started before it.
   */
  private val token = AtomicInteger(0)
  /**
   * Claimed with compareAndSet when a job starts and released in the worker's finally block, so a
   * download and an install never overlap.
   */
  private val busy = AtomicBoolean(false)

  /**
   * Read fresh on every use and throws IllegalStateException once the React context is gone, which
   * the promise handlers report as a rejection.
   */
  private val context: Context
    get() = checkNotNull(appContext.reactContext) { "React context lost" }

  override fun definition() = ModuleDefinition {
    Name("ApkInstaller")

    Events("onDownloadProgress", "onInstallStatus")

    Function("getInstallerInfo") {
      // Registers this module with ApkInstallBridge; commitSession makes the same call again just
      // before committing.
      ApkInstallBridge.attach(this@ApkInstallerModule)
      mapOf(
        "available" to true,
        "sdkInt" to Build.VERSION.SDK_INT,
        "packageName" to context.packageName,
        "permissionDeclared" to permissionDeclared(),
        "canRequestPackageInstalls" to canRequestInstalls(),
      )
    }

    AsyncFunction("openUnknownAppSourcesSettings") { promise: Promise ->
      Handler(Looper.getMainLooper()).post {
        try {
          openUnknownSources()
          promise.resolve(null)
        } catch (failure: InstallerFailure) {
          promise.reject(failure.code, failure.message, failure)
        } catch (error: Exception) {
          promise.reject("PERMISSION", error.message, error)
        }
      }
    }

    AsyncFunction("download") { url: String, expectedSize: Double, promise: Promise ->
      if (!busy.compareAndSet(false, true)) {
        promise.reject("INSTALL", "Já existe uma atualização em andamento.", null)
        return@AsyncFunction
      }
      // The token is captured before the worker starts, so any cancel issued after this point is
      // seen by the worker.
      val myToken = token.get()
      Thread(
        {
          try {
            downloadBlocking(url, expectedSize, myToken)
            promise.resolve(null)
          } catch (failure: InstallerFailure) {
            promise.reject(failure.code, failure.message, failure)
          } catch (error: Exception) {
            // Any exception that is not an InstallerFailure is reported with the NETWORK code.
            promise.reject("NETWORK", error.message, error)
          } finally {
            busy.set(false)
          }
        },
        "ApkInstallerDownload",
      ).start()
    }

    AsyncFunction("validateAndInstall") { sha256: String, versionCode: Double, promise: Promise ->
      if (!busy.compareAndSet(false, true)) {
        promise.reject("INSTALL", "Já existe uma atualização em andamento.", null)
        return@AsyncFunction
      }
      val myToken = token.get()
      Thread(
        {
          try {
            // Resolves with the status string returned by commitSession.
            promise.resolve(validateAndInstallBlocking(sha256, versionCode, myToken))
          } catch (failure: InstallerFailure) {
            promise.reject(failure.code, failure.message, failure)
          } catch (error: Exception) {
            promise.reject("INSTALL", error.message, error)
          } finally {
            busy.set(false)
          }
        },
        "ApkInstallerSession",
      ).start()
    }

    // Bumping the token makes any running download or install step stop at its next check.
    AsyncFunction("cancelDownload") {
      // Does not clear busy; the worker releases it only after it reaches its next token check and
      // throws CANCELLED.
      token.incrementAndGet()
    }
  }

  fun emitInstall(status: String) {
    sendEvent("onInstallStatus", mapOf("status" to status))
  }

  private fun permissionDeclared(): Boolean {
    val packageInfo = packageInfo(
      context.packageName,
      PackageManager.GET_PERMISSIONS,
    ) ?: return false
    // requestedPermissions is null when the app requests no permissions, and comparing with true
    // turns that null into false.
    return packageInfo.requestedPermissions?.any { it == REQUEST_INSTALL } == true
  }

  /**
   * Before Android O there is no per-app grant to check, so this reports true.
   */
  private fun canRequestInstalls(): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
      context.packageManager.canRequestPackageInstalls()

  private fun openUnknownSources() {
    if (context.packageName != EXPECTED_PACKAGE) {
      throw InstallerFailure("PACKAGE", "Este instalador só funciona no app com.zalvizo.app.")
    }
    // The per-app unknown-sources settings screen only exists from Android O onward.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      throw InstallerFailure("PERMISSION", "Esta versão do Android confirma a instalação na hora de instalar.")
    }

    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
      .setData(Uri.parse("package:$EXPECTED_PACKAGE"))
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
  }

  private fun downloadBlocking(rawUrl: String, expectedSizeRaw: Double, myToken: Int) {
    // Runs in this order: validate the size, check free space, clear old files, stream to the
    // partial file, enforce the exact size, then rename. Every failure deletes both files, so the
    // final file exists only after a complete download.
    val expectedBytes = expectedByteSize(expectedSizeRaw)
    val directory = updateDir()
    ensureSpace(directory, expectedBytes)

    val partial = File(directory, PARTIAL_NAME)
    val final = File(directory, FINAL_NAME)
    // Both files are cleared first, so a final file from an earlier run cannot be validated after
    // a new download fails.
    partial.delete()
    final.delete()

    var connection: HttpURLConnection? = null
    try {
      connection = connectHttps(rawUrl)
      val contentLength = connection.contentLengthLong
      // contentLengthLong is -1 when the server announces no length, so the check only applies
      // when a length is sent. For example, an announced 10 000 000 against an expected 9 999 999
      // fails before any bytes are read.
      if (contentLength > 0 && contentLength != expectedBytes) {
        throw InstallerFailure("NETWORK", "O tamanho anunciado não confere com o esperado.")
      }

      val buffer = ByteArray(64 * 1024)
      var downloaded = 0L
      var lastEventAt = 0L
      connection.inputStream.use { input ->
        FileOutputStream(partial).use { output ->
          while (true) {
            // Checked before each read, so a cancel waits at most for one blocking read, which is
            // bounded by the 30 s read timeout.
            if (token.get() != myToken) {
              throw InstallerFailure("CANCELLED", "Download cancelado.")
            }

            val read = input.read(buffer)
            if (read < 0) break

            downloaded += read
            // Checked before writing, so the partial file never grows past expectedBytes.
            if (downloaded > expectedBytes) {
              throw InstallerFailure("NETWORK", "O download passou do tamanho esperado.")
            }
            output.write(buffer, 0, read)

            // Progress events at most every 200 ms, plus one on completion.
            val now = SystemClock.elapsedRealtime()
            // With an expected size of 1 000 000, the chunk that brings downloaded to exactly 1
            // 000 000 emits an event even if only 50 ms have passed since the last one.
            if (now - lastEventAt >= 200 || downloaded == expectedBytes) {
              lastEventAt = now
              sendEvent(
                "onDownloadProgress",
                mapOf(
                  "bytesRead" to downloaded.toDouble(),
                  "bytesTotal" to expectedBytes.toDouble(),
                ),
              )
            }
          }
        }
      }

      // Catches a cancel that arrived during the final read, after the loop's last check.
      if (token.get() != myToken) {
        throw InstallerFailure("CANCELLED", "Download cancelado.")
      }
      if (downloaded != expectedBytes) {
        throw InstallerFailure("NETWORK", "O download terminou antes do tamanho esperado.")
      }
      // If renameTo fails, the file is copied and the partial file is then removed.
      if (!partial.renameTo(final)) {
        partial.copyTo(final, overwrite = true)
        partial.delete()
      }
    } catch (failure: InstallerFailure) {
      partial.delete()
      final.delete()
      throw failure
    } catch (error: IOException) {
      partial.delete()
      final.delete()
      // Out-of-space is detected only by the text of the exception message; every other
      // IOException becomes NETWORK.
      if (isNoSpace(error)) {
        throw InstallerFailure("ENOSPC", "Sem espaço suficiente no aparelho.")
      }
      throw InstallerFailure("NETWORK", "Não foi possível baixar a atualização.")
    } finally {
      // Runs on success and on failure alike, so the connection is always released.
      connection?.disconnect()
    }
  }

  private fun validateAndInstallBlocking(
    sha256: String,
    versionCodeRaw: Double,
    myToken: Int,
  ): String {
    // Checks run from cheapest to most expensive. Failures that concern the file itself delete it,
    // which forces a fresh download, while the permission failures keep it so the user can grant
    // access and retry.
    if (token.get() != myToken) {
      throw InstallerFailure("CANCELLED", "Download cancelado.")
    }
    if (context.packageName != EXPECTED_PACKAGE) {
      throw InstallerFailure("PACKAGE", "Este instalador só funciona no app com.zalvizo.app.")
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !permissionDeclared()) {
      throw InstallerFailure("PERMISSION", "Este app não pode pedir para instalar atualizações.")
    }
    if (
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
      !context.packageManager.canRequestPackageInstalls()
    ) {
      throw InstallerFailure("PERMISSION", "Permita a instalação de apps desta fonte para continuar.")
    }

    val expectedVersion = positiveVersion(versionCodeRaw)
    val expectedSha = normalizeSha256(sha256)
    val apk = File(updateDir(), FINAL_NAME)
    if (!apk.isFile) {
      throw InstallerFailure("NETWORK", "O arquivo da atualização não está mais no aparelho.")
    }

    // The whole file is hashed before it is parsed, so a file with the wrong hash is never handed
    // to the package parser.
    if (sha256Hex(apk) != expectedSha) {
      apk.delete()
      throw InstallerFailure("SHA256", "O arquivo baixado não confere.")
    }

    val archiveInfo = archiveInfo(apk.absolutePath)
    if (archiveInfo == null) {
      apk.delete()
      throw InstallerFailure("PACKAGE", "O arquivo não é um APK válido.")
    }
    archiveInfo.applicationInfo?.apply {
      sourceDir = apk.absolutePath
      publicSourceDir = apk.absolutePath
    }
    if (archiveInfo.packageName != EXPECTED_PACKAGE) {
      apk.delete()
      throw InstallerFailure("PACKAGE", "O arquivo não é o aplicativo ZalviZo.")
    }

    val archiveVersion = versionCodeOf(archiveInfo)
    val installedInfo = packageInfo(EXPECTED_PACKAGE, signingFlags())
      ?: throw InstallerFailure("PACKAGE", "Não foi possível ler o app instalado.")
    val installedVersion = versionCodeOf(installedInfo)
    // The archive must match the caller's version exactly and also be newer. For example, expected
    // 42, archive 42 and installed 41 passes, but installed 42 fails.
    if (archiveVersion != expectedVersion || archiveVersion <= installedVersion) {
      apk.delete()
      throw InstallerFailure("VERSION", "A versão do arquivo não é a esperada.")
    }

    // The update must be signed by exactly the same certificates as the installed app.
    val archiveCertificates = certificateDigests(archiveInfo)
    val installedCertificates = certificateDigests(installedInfo)
    // An empty archive set is rejected outright, so an archive with no readable certificates
    // cannot match. Comparing sets ignores order and duplicates.
    if (archiveCertificates.isEmpty() || archiveCertificates != installedCertificates) {
      apk.delete()
      throw InstallerFailure("CERT", "A assinatura do arquivo não é a do app instalado.")
    }

    // This is the last cancellation point; once the session is committed, bumping the token has no
    // effect.
    if (token.get() != myToken) {
      apk.delete()
      throw InstallerFailure("CANCELLED", "Download cancelado.")
    }
    return commitSession(apk)
  }

  private fun commitSession(apk: File): String {
    val packageInstaller = context.packageManager.packageInstaller
    // The install is a full install of a single APK, and its result is delivered through a
    // broadcast that awaitFirst then waits for.
    val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // On Android S and later this forces the user confirmation prompt for every update.
        setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_REQUIRED)
        setSize(apk.length())
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        setAppPackageName(EXPECTED_PACKAGE)
      }
    }

    val sessionId = packageInstaller.createSession(params)
    val session = packageInstaller.openSession(sessionId)
    try {
      session.openWrite("zalvizo.apk", 0, apk.length()).use { output ->
        apk.inputStream().use { input -> input.copyTo(output) }
        // fsync flushes the written bytes to storage before the session is committed.
        session.fsync(output)
      }

      // On Android S and later the PendingIntent must be mutable so the system can add the install
      // status extras to the broadcast.
      val flags = PendingIntent.FLAG_UPDATE_CURRENT or
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
      val intent = Intent(context, ApkInstallResultReceiver::class.java)
        .setAction("com.zalvizo.apkinstaller.INSTALL_STATUS")
        .setPackage(context.packageName)
      // Using sessionId as the request code gives each session its own PendingIntent, so
      // FLAG_UPDATE_CURRENT does not replace another session's intent.
      val callback = PendingIntent.getBroadcast(context, sessionId, intent, flags)

      ApkInstallBridge.attach(this)
      // prepare is called before commit, so it runs before any result the commit can produce.
      ApkInstallBridge.prepare()
      session.commit(callback.intentSender)
    } catch (error: Exception) {
      // The error is rethrown unchanged, so the caller maps anything that is not an
      // InstallerFailure to the INSTALL code.
      session.abandon()
      apk.delete()
      throw error
    } finally {
      session.close()
    }

    // The session already holds its own copy of the APK, so the local file is no longer needed.
    apk.delete()
    // A null result becomes an INSTALL failure and "failed" becomes an error; any other string is
    // returned as the resolved value.
    val status = ApkInstallBridge.awaitFirst(60_000)
      ?: throw InstallerFailure("INSTALL", "O Android não respondeu ao pedido de instalação.")
    if (status == "failed") {
      throw InstallerFailure("INSTALL", "A instalação não foi concluída.")
    }
    return status
  }

  private fun connectHttps(start: String): HttpURLConnection {
    // Makes at most five requests. A 200 returns the still-open connection, which the caller must
    // disconnect; a 3xx follows the Location header; any other code, or five hops without a 200,
    // fails.
    var location = parseHttps(start)
    // Redirects are followed by hand so every hop is checked against the allowed host.
    repeat(5) {
      val connection = (location.openConnection() as HttpURLConnection).apply {
        instanceFollowRedirects = false
        connectTimeout = 20_000
        readTimeout = 30_000
        setRequestProperty("Accept", "*/*")
        setRequestProperty("User-Agent", "ZalviZo-Android-Updater")
      }
      val code = try {
        connection.connect()
        connection.responseCode
      } catch (error: Exception) {
        connection.disconnect()
        throw error
      }
      when (code) {
        HttpURLConnection.HTTP_OK -> return connection
        in 300..399 -> {
          val next = connection.getHeaderField("Location")
          connection.disconnect()
          if (next.isNullOrBlank()) {
            throw InstallerFailure("NETWORK", "Não foi possível baixar a atualização.")
          }
          location = parseHttps(URL(location, next).toString())
        }
        else -> {
          connection.disconnect()
          throw InstallerFailure("NETWORK", "Não foi possível baixar a atualização.")
        }
      }
    }
    throw InstallerFailure("NETWORK", "Não foi possível baixar a atualização.")
  }

  private fun parseHttps(raw: String): URL {
    val url = try {
      URL(raw)
    } catch (error: Exception) {
      throw InstallerFailure("UNSAFE_URL", "O endereço do APK não é HTTPS.")
    }
    // Rejects any protocol other than https, any user info in the URL and any host outside the
    // allowed domain, all with the UNSAFE_URL code.
    if (!url.protocol.equals("https", ignoreCase = true) ||
      !url.userInfo.isNullOrEmpty() || !isOfficialApkHost(url.host)
    ) {
      throw InstallerFailure("UNSAFE_URL", "O endereço do APK não é HTTPS.")
    }
    return url
  }

  private fun isOfficialApkHost(host: String?): Boolean {
    if (host.isNullOrBlank()) return false
    // Trims whitespace and a trailing dot and folds case. Subdomains must end with "." followed by
    // OFFICIAL_APK_HOST, so a host that only shares the trailing letters without the dot fails.
    val normalized = host.trim().trimEnd('.').lowercase(Locale.ROOT)
    return normalized == OFFICIAL_APK_HOST || normalized.endsWith(".$OFFICIAL_APK_HOST")
  }

  private fun updateDir(): File {
    // Lives under filesDir, which is app-private storage. Failing to create the directory is
    // reported as ENOSPC.
    val directory = File(context.filesDir, "apk-update")
    if (!directory.isDirectory && !directory.mkdirs()) {
      throw InstallerFailure("ENOSPC", "Sem espaço suficiente no aparelho.")
    }
    return directory
  }

  // Room for the download and the installer's copy, plus some headroom.
  private fun ensureSpace(directory: File, apkBytes: Long) {
    val available = StatFs(directory.absolutePath).availableBytes
    // For example, a 100 MiB APK needs 2 × 100 + 32 = 232 MiB free.
    if (available < apkBytes * 2 + INSTALL_HEADROOM) {
      throw InstallerFailure("ENOSPC", "Sem espaço suficiente no aparelho.")
    }
  }

  /**
   * A NameNotFoundException becomes null. On Android TIRAMISU and later the PackageInfoFlags
   * overload is used instead of the deprecated int version.
   */
  private fun packageInfo(packageName: String, flags: Int): PackageInfo? =
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.packageManager.getPackageInfo(
          packageName,
          PackageManager.PackageInfoFlags.of(flags.toLong()),
        )
      } else {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(packageName, flags)
      }
    } catch (error: PackageManager.NameNotFoundException) {
      null
    }

  /**
   * Returns null when the file cannot be parsed as a package.
   */
  private fun archiveInfo(path: String): PackageInfo? {
    val flags = signingFlags()
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.packageManager.getPackageArchiveInfo(
        path,
        PackageManager.PackageInfoFlags.of(flags.toLong()),
      )
    } else {
      @Suppress("DEPRECATION")
      context.packageManager.getPackageArchiveInfo(path, flags)
    }
  }

  private fun signingFlags(): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      PackageManager.GET_SIGNING_CERTIFICATES
    } else {
      @Suppress("DEPRECATION")
      PackageManager.GET_SIGNATURES
    }
  }

  private fun versionCodeOf(info: PackageInfo): Long {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      info.longVersionCode
    } else {
      @Suppress("DEPRECATION")
      info.versionCode.toLong()
    }
  }

  private fun currentCertificates(info: PackageInfo): List<Signature> {
    // With multiple signers, every content signer counts; otherwise only the last entry of the
    // history counts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      val signingInfo = info.signingInfo ?: return emptyList()
      return if (signingInfo.hasMultipleSigners()) {
        signingInfo.apkContentsSigners?.toList().orEmpty()
      } else {
        // With a rotated key only the newest certificate in the history counts.
        signingInfo.signingCertificateHistory?.lastOrNull()?.let { listOf(it) }.orEmpty()
      }
    }

    @Suppress("DEPRECATION")
    return info.signatures?.toList().orEmpty()
  }

  /**
   * Hashes each encoded certificate, so the two packages are compared by the set of their
   * certificate SHA-256 digests.
   */
  private fun certificateDigests(info: PackageInfo): Set<String> =
    currentCertificates(info)
      .map { signature -> sha256Hex(signature.toByteArray()) }
      .toSet()

  private fun sha256Hex(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    file.inputStream().use { input ->
      val buffer = ByteArray(64 * 1024)
      while (true) {
        val read = input.read(buffer)
        if (read < 0) break
        digest.update(buffer, 0, read)
      }
    }
    return digest.digest().hex()
  }

  private fun sha256Hex(bytes: ByteArray): String {
    return MessageDigest.getInstance("SHA-256").digest(bytes).hex()
  }

  /**
   * "%02x" formats a negative Byte as its unsigned value, so -1 becomes "ff" and every byte yields
   * exactly two characters.
   */
  private fun ByteArray.hex(): String {
    val builder = StringBuilder(size * 2)
    for (byte in this) {
      builder.append("%02x".format(byte))
    }
    return builder.toString()
  }

  private fun expectedByteSize(raw: Double): Long {
    // Rejects zero, negative values, anything above the cap and fractions; NaN also fails because
    // NaN != floor(NaN). For example, 1048576.0 becomes 1048576, while 12.5 is rejected.
    if (raw <= 0 || raw > MAX_APK_BYTES || raw != floor(raw)) {
      throw InstallerFailure("SIZE", "Tamanho do APK inválido.")
    }
    return raw.toLong()
  }

  private fun positiveVersion(raw: Double): Long {
    // The version is capped at Int.MAX_VALUE even though the result is a Long.
    if (raw <= 0 || raw > Int.MAX_VALUE.toDouble() || raw != floor(raw)) {
      throw InstallerFailure("VERSION", "A versão do arquivo não é a esperada.")
    }
    return raw.toLong()
  }

  private fun normalizeSha256(raw: String): String {
    // Accepts uppercase input and surrounding spaces, which are normalized to 64 lowercase hex
    // digits.
    val normalized = raw.trim().lowercase(Locale.ROOT)
    if (!SHA256.matches(normalized)) {
      throw InstallerFailure("SHA256", "O arquivo baixado não confere.")
    }
    return normalized
  }

  private fun isNoSpace(error: IOException): Boolean {
    // A null message counts as no out-of-space, so the error is reported as NETWORK.
    val message = error.message?.lowercase(Locale.ROOT) ?: return false
    return message.contains("enospc") || message.contains("no space")
  }

  companion object {
    const val EXPECTED_PACKAGE = "com.zalvizo.app"

    private const val REQUEST_INSTALL = "android.permission.REQUEST_INSTALL_PACKAGES"
    private const val FINAL_NAME = "zalvizo-update.apk"
    private const val PARTIAL_NAME = "zalvizo-update.apk.partial"
    /**
     * 32 MiB of headroom, added to twice the APK size in ensureSpace.
     */
    private const val INSTALL_HEADROOM = 32L * 1024L * 1024L
    /**
     * Kept as a Double because it is compared directly with the number received from JavaScript.
     */
    private const val MAX_APK_BYTES = 2_000_000_000.0
    private const val OFFICIAL_APK_HOST = "updates.example"
    private val SHA256 = Regex("^[a-f0-9]{64}$")
  }

  /**
   * code becomes the promise rejection code, and message is the text shown to the user.
   */
  private class InstallerFailure(
    val code: String,
    message: String,
  ) : Exception(message)
}
