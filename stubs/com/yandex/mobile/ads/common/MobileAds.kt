// Stand-in for the ad SDK (com.yandex.mobile.ads), which no registry here serves: only the members
// that MainActivity calls, no network.
package com.yandex.mobile.ads.common

import android.content.Context

fun interface InitializationListener {
  fun onInitializationCompleted()
}

object MobileAds {
  /**
   * Calls back at once, unlike the real SDK.
   */
  @JvmStatic
  fun initialize(context: Context, listener: InitializationListener) =
    listener.onInitializationCompleted()
}

class AdRequest {
  class Builder {
    fun build() = AdRequest()
  }
}

class AdRequestError

class ImpressionData
