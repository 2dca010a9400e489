/*
 * Marks response classes whose JSON is flattened before reading. ResponseParser's
 * FieldMappingFactory looks it up by reflection, which the RUNTIME retention allows.
 */
package ru.pelraro.jproto.wim.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Paths of JSON sub-objects ("a->b" for nesting) whose members are read into the annotated class
 * as if they stood on the object itself.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FieldMapping {
    String[] value();
}
