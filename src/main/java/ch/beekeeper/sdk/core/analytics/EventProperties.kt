/*
 * Builds the property map for one analytics event through chained calls, each writing into one
 * shared HashMap and returning the same instance. Most keys are EventProperty identifiers, but the
 * Total and Last keys are built from the content type and action names already stored. So
 * addContentType and addAction must run before addTotal or addLast. Otherwise the String cast of a
 * missing entry throws. export returns the map itself, so later adds also show up in what it
 * returned.
 */
package ch.beekeeper.sdk.core.analytics

import ch.beekeeper.sdk.core.utils.DateUtil
import ch.beekeeper.sdk.core.utils.StringFormatter
import java.util.Date
import java.util.HashMap

class EventProperties {
    companion object {
        private const val TOTAL_FORMAT = "Total [[0]] [[1]]"
        private const val LAST_FORMAT = "Last [[0]] [[1]]"
    }

    /**
     * A repeated key overwrites the earlier value, so the last add for a property wins.
     */
    private val map = HashMap<String, Any>()

    fun add(property: EventProperty, value: String): EventProperties {
        map[property.identifier] = value
        return this
    }

    fun add(property: EventProperty, value: Date): EventProperties {
        map[property.identifier] = value
        return this
    }

    fun add(property: EventProperty, value: Int): EventProperties {
        map[property.identifier] = value
        return this
    }

    fun add(property: EventProperty, value: Long): EventProperties {
        map[property.identifier] = value
        return this
    }

    fun add(property: EventProperty, value: Boolean): EventProperties {
        map[property.identifier] = value
        return this
    }

    fun addContentType(contentType: ContentType): EventProperties {
        map[EventProperty.CONTENT_TYPE.identifier] = contentType.identifier
        return this
    }

    fun addAction(action: EventAction): EventProperties {
        map[EventProperty.ACTION.identifier] = action.identifier
        return this
    }

    fun addLast(date: Date): EventProperties {
        // Stores the date as the text from DateUtil.formatDate, whereas add(Date) keeps the Date
        // object itself.
        map[getLastKeyName()] = DateUtil.formatDate(date)
        return this
    }

    fun addTotal(total: Int): EventProperties {
        // With content type Post and action Create stored, the key becomes "Total Post Create".
        map[getTotalKeyName()] = total
        return this
    }

    fun export(): Map<String, Any> = map

    private fun getTotalKeyName() = getFormattedKeyName(TOTAL_FORMAT)

    private fun getLastKeyName() = getFormattedKeyName(LAST_FORMAT)

    // Fills [[0]] with the content type name and [[1]] with the action name
    fun getFormattedKeyName(format: String): String {
        return StringFormatter.format(format, getContentTypeName(), getActionName()).toString()
    }

    fun getContentTypeName(): String {
        // Casting an absent entry to the non-null String type throws instead of returning null.
        return map[EventProperty.CONTENT_TYPE.identifier] as String
    }

    fun getActionName(): String {
        return map[EventProperty.ACTION.identifier] as String
    }
}
