/*
 * Suspend helpers behind a banner's extras, load, destroy and loss calls, all working on the
 * view's lazily created ad object. Load creates the ad object if needed, loads it with the given
 * price and hands its view to the view's ViewAttacher. Destroy and loss act only on an ad object
 * that already exists, so they never create one.
 */
package ads

internal object BannerAdCoroutines {
    suspend fun AddExtraCoroutine(view: BannerAdView, key: String, value: String?) {
        // Extras added before SDK initialization are dropped, not queued.
        if (view.sdk.isInitialized) {
            view.adObject.getOrCreate().addExtra(key, value)
        }
    }

    suspend fun LoadCoroutine(price: Double, view: BannerAdView, bidPayload: String?) {
        view.logger.d { "load: event=started integrationType=${view.integrationType} bidPayload=$bidPayload" }
        val adObject = view.adObject.getOrCreate()
        adObject.load(bidPayload, price)
        view.viewAttacher.attach(adObject.view)
    }

    suspend fun DestroyCoroutine(view: BannerAdView) {
        // Nothing to destroy when no ad object was ever created.
        val adObject = view.adObject.current.get() ?: return
        view.logger.d { "destroy: event=started integrationType=${view.integrationType}" }
        adObject.destroy()
    }

    suspend fun LossCoroutine(price: Double, view: BannerAdView, reason: String?) {
        view.adObject.current.get()?.notifyLoss(price, reason)
    }
}
