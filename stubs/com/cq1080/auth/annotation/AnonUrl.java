/*
 * Stand-in for the shared framework's sign-in service marker, which is not to be had
 * and is not rebuilt: a plain annotation with no effect.
 */
package com.cq1080.auth.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AnonUrl {
}
