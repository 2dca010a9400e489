/*
 * Field annotation for a parameter's wire name and its repetition and wrapping rules. Runtime
 * retention lets serializers read it through reflection. It applies to fields only.
 */
package ru.pelraro.toolkit.serialization.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name a field is sent (request parameters) or read (JSON replies) under.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedAlias {
    String value() default "";

    /** One parameter per element of a collection. */
    boolean multiple() default false;

    /** Same as multiple. */
    boolean repeated() default false;

    /** Name of the flag that stands for this parameter when it is absent. */
    String alternate() default "";

    /** The object's own parameters form one value. */
    boolean wrap() default false;
}
