/*
 * A javax.inject scope annotation, kept at runtime, for scoped bindings.
 */
package com.renmenia.knok_doctors.di.scopes

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerActivity
