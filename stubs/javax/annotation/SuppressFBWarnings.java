// Stand-in for the SpotBugs annotation SuppressFBWarnings in the package javax.annotation, where
// no served jar has it: it only documents a suppressed warning.
package javax.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.CLASS )
public @interface SuppressFBWarnings {

    String[] value() default {};

    String justification() default "";
}
