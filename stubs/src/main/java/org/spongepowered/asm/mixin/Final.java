// Stand-in for Mixin's @Final annotation: marks a shadowed field as final in the target class.
package org.spongepowered.asm.mixin;

public @interface Final {
}
