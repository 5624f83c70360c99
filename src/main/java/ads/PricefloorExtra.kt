/*
 * Holds the raw "pricefloor" extra string and turns it into the floor a load uses, logging each
 * value it rejects.
 */
package ads

import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.internal.log.TagLogger
import java.util.concurrent.atomic.AtomicReference

/** Keeps the "pricefloor" extra so that load can check it. */
internal class PricefloorExtra(sdk: BidMachine) {
    private val logger = TagLogger("PricefloorExtra", sdk.logger)
    val pricefloor = AtomicReference<String?>(null)

    /** 0.0 without the extra, its number when that is at least 0, else null. */
    fun pricefloorFor(integrationType: IntegrationType?): Double? {
        val value = pricefloor.get() ?: return 0.0
        val number = value.toDoubleOrNull()
        // For example, "0.25" gives 0.25 and "0" gives 0.0. "-1" parses but fails the check, and
        // "abc" does not parse, so both log and give null.
        if (number != null && number >= 0) return number
        logger.d { "pricefloor: event=rejected value=$value integrationType=$integrationType" }
        return null
    }
}
