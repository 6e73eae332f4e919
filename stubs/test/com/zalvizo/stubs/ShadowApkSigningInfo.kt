// Stand-in for a part of Android that Robolectric lacks: a Robolectric shadow of SigningInfo.
// Robolectric's own shadow answers only what a test gave it with setSignatures; where nothing was
// given, as for a SigningInfo that Android's APK parser made from a signed file, this one runs
// Android's own code, which reads the signer certificates from the parsed signing details.
// Registered in robolectric.properties.
package com.zalvizo.stubs

import android.content.pm.Signature
import android.content.pm.SigningInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@Implements(SigningInfo::class)
class ShadowApkSigningInfo : ShadowSigningInfo() {
  @RealObject
  private lateinit var realSigningInfo: SigningInfo

  private val given: Boolean
    get() = super.getApkContentsSigners() != null

  private val android: SigningInfoReflector
    get() = reflector(SigningInfoReflector::class.java, realSigningInfo)

  @Implementation
  override fun hasMultipleSigners(): Boolean =
    if (given) super.hasMultipleSigners() else android.hasMultipleSigners()

  @Implementation
  override fun hasPastSigningCertificates(): Boolean =
    if (given) super.hasPastSigningCertificates() else android.hasPastSigningCertificates()

  @Implementation
  override fun getSigningCertificateHistory(): Array<Signature>? =
    if (given) super.getSigningCertificateHistory() else android.getSigningCertificateHistory()

  @Implementation
  override fun getApkContentsSigners(): Array<Signature>? =
    if (given) super.getApkContentsSigners() else android.getApkContentsSigners()

  @ForType(SigningInfo::class)
  interface SigningInfoReflector {
    @Direct
    fun hasMultipleSigners(): Boolean

    @Direct
    fun hasPastSigningCertificates(): Boolean

    @Direct
    fun getSigningCertificateHistory(): Array<Signature>?

    @Direct
    fun getApkContentsSigners(): Array<Signature>?
  }
}
