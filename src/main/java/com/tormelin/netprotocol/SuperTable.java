/*
 * The annotation is kept at run time on types only, so the version can be read by reflection from
 * a result class whenever its cache files are checked.
 */
package com.tormelin.netprotocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Version of a cached result class; a new version leaves the older cache files unread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SuperTable
{
	int version();
}
