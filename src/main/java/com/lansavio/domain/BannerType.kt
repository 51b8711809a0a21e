/*
 * Maps banner kinds to integer codes: web is 1, native is 2.
 */
package com.lansavio.domain

enum class BannerType(val value: Int) {
    NATIVE_TYPE(2), WEB_TYPE(1)
}
