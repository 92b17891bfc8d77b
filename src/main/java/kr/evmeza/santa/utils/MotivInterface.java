/*
 * Marks the library's public API: the classes and methods an app calls.
 */
package kr.evmeza.santa.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface MotivInterface {
}
