/*
 * Wraps a parsed URL so that two instances are equal when their scheme, authority, path and query
 * parameters match, whatever the order of the parameters.
 */
package com.pridalio.android.gamebase.webview

import android.net.Uri
import java.util.Objects

/**
 * A URL compared by value: scheme, host, path and query parameters, in any order.
 */
class CustomUri(url: String) {
    private val uri: Uri = Uri.parse(url)

    val scheme: String? = uri.scheme

    /**
     * Opaque URIs have no query to read, so they get an empty map. A repeated key keeps only the
     * first value that getQueryParameter returns, and a null value becomes an empty string.
     */
    val queryParameters: MutableMap<String, String> =
        if (uri.isHierarchical) {
            uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" }.toMutableMap()
        } else {
            mutableMapOf()
        }

    override fun equals(other: Any?): Boolean =
        other is CustomUri && scheme == other.scheme && uri.authority == other.uri.authority &&
            uri.path == other.uri.path && queryParameters == other.queryParameters

    override fun hashCode(): Int = Objects.hash(scheme, uri.authority, uri.path, queryParameters)
}
