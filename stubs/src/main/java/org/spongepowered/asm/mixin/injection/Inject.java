// Stand-in for Mixin's @Inject annotation: the target method and injection point of a handler.
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
    String[] method();

    At[] at();

    boolean cancellable() default false;

    int require() default -1;
}
