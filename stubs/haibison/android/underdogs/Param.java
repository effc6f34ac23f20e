// Replacement of the haibison.android.underdogs library, which no registry serves: documents an
// intent extra.
package haibison.android.underdogs;

public @interface Param {

    enum Type { INPUT }

    Type type();

    boolean required() default false;

    Class<?>[] dataTypes();
}
