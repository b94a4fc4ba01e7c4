/*
 * Contract for use cases that take one parameter and emit a single result.
 */
package com.renmenia.knok_doctors_domain.use_cases

import io.reactivex.Single

interface UseCase<P, R> {
    fun execute(params: P): Single<R>
}
