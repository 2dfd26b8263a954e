/*
 * The two ways an order is fulfilled: picked up or delivered.
 */
package ca.lorsazo.dashboard.helpers

enum class OrderType {
    PICKUP,
    DELIVERY
}
