/*
 * Orders resolved addresses for a hostname by splitting them into IPv6 and IPv4. Within each
 * family, the cached preferred address, stored as Base64 under the family key plus the hostname,
 * moves to the front. The two lists are then alternated starting with IPv4.
 */
package com.calverex.smart.android.network.http.dns.utils

import android.text.TextUtils
import android.util.Base64
import com.calverex.smart.android.network.http.dns.cache.CacheUtils
import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Alternates a and b, starting with a, and appends whatever remains of the longer one; for
 * example, [1,2,3] and [x] give [1,x,2,3].
 */
fun <T> interleave(a: Iterable<T>, b: Iterable<T>): List<T> {
    val iterA = a.iterator()
    val iterB = b.iterator()
    return buildList {
        while (iterA.hasNext() || iterB.hasNext()) {
            if (iterA.hasNext()) add(iterA.next())
            if (iterB.hasNext()) add(iterB.next())
        }
    }
}

/**
 * Moves only the first equal element to index 0 and keeps the rest in order; the list is unchanged
 * if the target is absent.
 */
fun moveMatchingInetAddressToFist(inetAddressList: MutableList<InetAddress>, targetInetAddress: InetAddress) {
    val targetIndex = inetAddressList.indexOf(targetInetAddress)
    if (targetIndex != -1){
        inetAddressList.add(0, inetAddressList.removeAt(targetIndex))
    }
}

const val V6KEY = "preferV6_"
const val V4KEY = "preferV4_"

@Throws(UnknownHostException::class)
fun reorderForOkhttp4(
    hostname: String,
    addresses: List<InetAddress>
): List<InetAddress> {
    if (addresses.size < 2) return addresses

    val (a6, a4) = addresses.partition { it is Inet6Address }

    if (a6.isNotEmpty()){
        val hex = CacheUtils.getString("$V6KEY$hostname", "")
        if (!TextUtils.isEmpty(hex)) {
            // getByAddress throws UnknownHostException when the decoded bytes are not 4 or 16
            // long.
            val preferredInetAddress = InetAddress.getByAddress(
                Base64.decode(
                    hex, Base64.DEFAULT
                )
            )
            moveMatchingInetAddressToFist(
                a6 as MutableList<InetAddress>,
                preferredInetAddress
            )
        }
    }

    if (a4.isNotEmpty()){
        val hex = CacheUtils.getString("$V4KEY$hostname", "")
        if (!TextUtils.isEmpty(hex)) {
            val preferredInetAddress = InetAddress.getByAddress(
                Base64.decode(
                    hex, Base64.DEFAULT
                )
            )
            moveMatchingInetAddressToFist(a4 as MutableList<InetAddress>, preferredInetAddress)
        }
    }

    // 交错分配
    return when {
        // If one family is empty, the other list is returned without interleaving; for example,
        // [v4a,v4b] with [v6a] becomes [v4a,v6a,v4b].
        a6.isEmpty() -> a4
        a4.isEmpty() -> a6
        else -> interleave(a4, a6)
    }
}
