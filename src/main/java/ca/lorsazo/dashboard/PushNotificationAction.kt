/*
 * Maps the action strings carried in push message data to a fixed set of actions, with UNEXPECTED
 * as the fallback.
 */
package ca.lorsazo.dashboard

enum class PushNotificationAction(private val action: String) {
    NEW_ORDER("order"),
    ORDER_AUTO_ACCEPTED("order_auto_accepted"),
    SETTINGS_UPDATED("settings_change"),
    UPCOMING_PREORDER("upcoming_preorder"),
    ORDER_UPDATED("order_updated"),
    HELP_ACTION_CLOSED("order_help_action_closed"),
    OPEN_HOLIDAY_UPDATE("open_holiday_update"),
    COLLECTION_TIME_NOTIFICATION("collection_time_notification"),
    COLLECTION_TIME_CHANGE_CLOSE("collection_time_change_closed"),
    UNEXPECTED("unexpected");

    fun actionName(): String {
        return action
    }

    companion object {
        /**
         * Matching ignores case, so "ORDER" gives NEW_ORDER, and a null or unknown value gives
         * UNEXPECTED.
         */
        fun safeInitFrom(value: String?): PushNotificationAction =
            values().find { it.action.equals(value, true) } ?: UNEXPECTED
    }
}
