/*
 * Lists the two recommendation kinds, Brand and Youzi.
 */
package com.lansavio.domain

enum class RecommendType {
    Brand,
    Youzi,
}
