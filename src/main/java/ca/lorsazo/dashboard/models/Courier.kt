/*
 * Builds courier, location and job models from React Native bridge maps. Courier.create reads the
 * top-level map, passes its optional location map to Location.create and each job entry to
 * Job.create, then assembles the result. Optional keys become nulls or empty lists, while required
 * keys or enum names that are missing or unknown throw during construction. Courier equality and
 * hashing are written by hand so that the short name, not the private full name, takes part in
 * comparisons.
 */
package ca.lorsazo.dashboard.models

import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.maps.model.LatLng

class Courier(
    val id: String,
    private val fullName: String,
    val orderNumber: Int?,
    val totalDeliveries: Int,
    val joinDate: Long,
    val location: Location?,
    val jobs: List<Job>) {

    data class Location(
        val latitude: Double,
        val longitude: Double
    ) {
        companion object {
            /**
             * A null map yields a null Location instead of throwing; both coordinate keys must be
             * present otherwise.
             */
            fun create(map: ReadableMap?): Location? {
                return map?.let {
                    Location(
                        map.getDouble("latitude"),
                        map.getDouble("longitude")
                    )
                }
            }
        }

        val latLng: LatLng
            get() = LatLng(latitude, longitude)
    }

    data class Job(
        val orderNumber: Int,
        val jobType: JobType,
        val status: Status,
        val updatedTime: Long,
        val address: Location
    ) {
        enum class JobType { COLLECT, DELIVER }

        enum class Status { ASSIGNED_PENDING_ACCEPTED, ASSIGNED, ACCEPTED, IN_TRANSIT, ARRIVED, COMPLETED }

        companion object {
            /**
             * Every key is required: a missing address, null enum text, or a name not matching a
             * constant (valueOf throws) aborts the whole job.
             */
            fun create(map: ReadableMap): Job {
                return Job(
                    map.getInt("orderNumber"),
                    JobType.valueOf(map.getString("jobType")!!),
                    Status.valueOf(map.getString("status")!!),
                    map.getDouble("updatedTime").toLong(),
                    Location.create(map.getMap("address"))!!
                )
            }
        }
    }

    // First word of the full name
    val name: String
        get() = fullName.split(Regex(" "))[0]

    companion object {

        const val ORDER_ASSIGNED_EVENT_NAME = "order_assigned"
        const val COURIER_JOBS_CHANGED_EVENT_NAME = "order_courier_jobs_changed"

        fun create(map: ReadableMap): Courier {
            // hasKey guards keep absent optional fields as null rather than failing the getter.
            val orderNumber = if (map.hasKey("orderNumber")) map.getInt("orderNumber") else null
            val courierLocation = if (map.hasKey("location")) Location.create(map.getMap("location")) else null
            val courierJobs = arrayListOf<Job>()
            // A missing jobs array gives an empty list, and null entries inside it are skipped, so
            // jobs may be shorter than the source array.
            map.getArray("jobs")?.let {
                for (i in 0 until it.size()) {
                    it.getMap(i)?.let { map ->
                        courierJobs.add(Job.create(map))
                    }
                }
            }
            // id and name are required; the !! throws if either is absent. joinDate arrives as a
            // double and is truncated to Long.
            return Courier(
                map.getString("id")!!,
                map.getString("name")!!,
                orderNumber,
                map.getInt("totalDeliveries"),
                map.getDouble("joinDate").toLong(),
                courierLocation,
                courierJobs
            )
        }
    }

    /**
     * Compares name, the first word, instead of fullName, so "Ann Lee" and "Ann Smith" with
     * otherwise equal fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Courier

        if (id != other.id) return false
        if (orderNumber != other.orderNumber) return false
        if (totalDeliveries != other.totalDeliveries) return false
        if (joinDate != other.joinDate) return false
        if (location != other.location) return false
        if (jobs != other.jobs) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // A null orderNumber contributes 0, matching how equals treats two nulls as equal.
        result = 31 * result + (orderNumber ?: 0)
        result = 31 * result + totalDeliveries
        result = 31 * result + joinDate.hashCode()
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + jobs.hashCode()
        // Uses the same first-word name as equals, keeping hashCode consistent with it.
        result = 31 * result + name.hashCode()
        return result
    }
}
