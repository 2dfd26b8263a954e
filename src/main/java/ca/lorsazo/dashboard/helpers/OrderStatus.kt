/*
 * Lifecycle states of an order, from not yet accepted through completion or cancellation.
 */
package ca.lorsazo.dashboard.helpers

enum class OrderStatus {

    NOT_ACCEPTED,
    IN_PROGRESS,
    COLLECTED,
    COMPLETED,
    CANCELLED
}
