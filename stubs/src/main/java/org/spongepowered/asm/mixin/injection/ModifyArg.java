// Stand-in for Mixin's @ModifyArg annotation: a handler that replaces one argument of a call in the target method.
package org.spongepowered.asm.mixin.injection;

public @interface ModifyArg {
    String[] method();

    At at();

    int index();
}
